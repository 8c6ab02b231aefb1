package com.netease.mobidroid.log;

// SKELETON (being written)
public class Logger {
}
