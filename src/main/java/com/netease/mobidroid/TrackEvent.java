/*
 * Holds one event's fields unchanged until the worker turns them into a stored JSON record.
 */
package com.netease.mobidroid;

import java.util.Map;

/**
 * One tracked event as handed to the worker thread.
 */
final class TrackEvent {
    final String type;
    final String id;
    final int duration;
    final double value1;
    final double value2;
    final String page;
    final String section;
    final Map<String, String> attribution;
    /**
     * Marks events the tracker creates itself rather than ones the app reports.
     */
    final boolean isInternal;
    final long time;

    TrackEvent(String type, String id, int duration, double value1, double value2, String page, String section,
               Map<String, String> attribution, boolean isInternal) {
        this.type = type;
        this.id = id;
        this.duration = duration;
        this.value1 = value1;
        this.value2 = value2;
        this.page = page;
        this.section = section;
        this.attribution = attribution;
        this.isInternal = isInternal;
        // Taken at construction, so time the event spends waiting in the queue does not shift it.
        this.time = System.currentTimeMillis();
    }
}
