package com.netease.mobidroid;

/**
 * Sends a batch of stored events (a JSON text) to the analytics server.
 */
public interface DAClient {
    /** True when the server took the batch; the events are then dropped from the store. */
    boolean send(String json);
}
