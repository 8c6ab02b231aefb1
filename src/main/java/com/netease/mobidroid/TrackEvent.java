package com.netease.mobidroid;

// SKELETON (being written)
public class TrackEvent {
}
