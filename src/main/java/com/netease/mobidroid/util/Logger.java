package com.netease.mobidroid.util;

// SKELETON (being written)
public class Logger {
}
