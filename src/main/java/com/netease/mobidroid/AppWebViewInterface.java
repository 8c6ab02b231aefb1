package com.netease.mobidroid;

import android.content.Context;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

/**
 * The bridge web pages use to record events with the app's tracker
 * (window.HubbleData_APP_JS_Bridge).
 */
public class AppWebViewInterface {
    private final Context context;
    private final JSONObject properties;

    public AppWebViewInterface(Context context, JSONObject properties) {
        this.context = context;
        this.properties = properties;
    }

    /** Records an event the page describes as JSON. */
    @JavascriptInterface
    public void trackEvent(String eventJson) {
        DATracker tracker = DATracker.getInstance();
        if (tracker != null) {
            tracker.trackH5Event(eventJson);
        }
    }

    /** The properties the app gives the page, as JSON ("{}" when none). */
    @JavascriptInterface
    public String getProperties() {
        return properties == null ? "{}" : properties.toString();
    }

    /** The device id events are recorded under. */
    @JavascriptInterface
    public String getDeviceId() {
        return DeviceIdUtil.getDeviceId(context);
    }
}
