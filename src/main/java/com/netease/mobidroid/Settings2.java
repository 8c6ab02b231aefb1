package com.netease.mobidroid;

import com.netease.mobidroid.log.Logger;

/**
 * The tracker's settings, changed from any thread and read by the worker: how often and in what
 * batches events are uploaded, whether pages are tracked, logging, location, remote debugging.
 */
public final class Settings2 {
    private static final Settings2 INSTANCE = new Settings2();

    private volatile long flushInterval = 60 * 1000L;
    private volatile int flushBulkSize = 50;
    private volatile boolean pageTrackEnabled = true;
    private volatile boolean logEnabled = false;
    private volatile boolean locationAccessEnabled = false;
    private volatile boolean remoteDebugEnabled = false;
    private volatile String remoteDebugToken;

    public static Settings2 getInstance() {
        return INSTANCE;
    }

    /** Milliseconds between automatic uploads. */
    public long getFlushInterval() {
        return flushInterval;
    }

    public void setFlushInterval(long flushInterval) {
        this.flushInterval = Math.max(1000L, flushInterval);
    }

    /** Stored events that trigger an upload. */
    public int getFlushBulkSize() {
        return flushBulkSize;
    }

    public void setFlushBulkSize(int flushBulkSize) {
        this.flushBulkSize = Math.max(1, flushBulkSize);
    }

    public boolean isPageTrackEnabled() {
        return pageTrackEnabled;
    }

    public void setPageTrackEnabled(boolean pageTrackEnabled) {
        this.pageTrackEnabled = pageTrackEnabled;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public boolean isLocationAccessEnabled() {
        return locationAccessEnabled;
    }

    public void setLocationAccessEnabled(boolean locationAccessEnabled) {
        this.locationAccessEnabled = locationAccessEnabled;
    }

    public boolean isRemoteDebugEnabled() {
        return remoteDebugEnabled;
    }

    public void setRemoteDebugEnabled(boolean remoteDebugEnabled) {
        this.remoteDebugEnabled = remoteDebugEnabled;
        if (!remoteDebugEnabled) {
            remoteDebugToken = null;
        }
    }

    /**
     * Starts a remote debug session under the token: every event is also written to the log
     * until remote debugging is turned off.
     */
    public void startRemoteDebug(String token) {
        remoteDebugToken = token;
        Logger.error("DA.RemoteDebug", "remote debug started, token " + token);
    }

    /** The token of the running remote debug session, null when none runs. */
    public String getRemoteDebugToken() {
        return remoteDebugEnabled ? remoteDebugToken : null;
    }
}
