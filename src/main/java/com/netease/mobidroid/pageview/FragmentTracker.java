package com.netease.mobidroid.pageview;

// SKELETON (being written)
public class FragmentTracker {
}
