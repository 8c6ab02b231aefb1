package com.netease.mobidroid;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.netease.mobidroid.log.Logger;
import com.netease.mobidroid.pageview.FragmentTracker;
import com.netease.mobidroid.pageview.PageViewHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public final class DATracker {
    /* package */
    static final class Pair2<F, S> {
        /**
         * Immutable carrier for two values passed as Message.obj to the worker thread.
         */
        public final F first;
        public final S second;
        public Pair2(F _first, S _second) {
            this.first = _first;
            this.second = _second;
        }
    }

    /**
     * Timing state for one event started by trackTimer. occurTime and startTime are both taken at
     * construction, in epoch milliseconds.
     */
    public static class EventTimer {
        @Override
        public String toString() {
            return "\"EventTimer\":{" +
                "\"timeUnit\":" + unit +
                ", \"occurTime\":" + occurTime +
                ", \"startTime\":" + startTime +
                ", \"eventAccumulatedDuration\":" + accumulatedDuration +
                '}';
        }

        private final TimeUnit unit;

        private long startTime;
        private long occurTime;
        private long accumulatedDuration;

        EventTimer(TimeUnit _unit) {
            this.occurTime = System.currentTimeMillis();
            this.startTime = System.currentTimeMillis();
            this.unit = _unit;
            this.accumulatedDuration = 0;
        }

        long getElapsedDuration() {
            // Wall-clock milliseconds since startTime plus accumulatedDuration, which must
            // therefore also be in milliseconds. convert() truncates toward zero in the target
            // unit. Example: started 2500 ms ago with 1000 accumulated gives 3500 ms, which is 3
            // in SECONDS.
            long duration = System.currentTimeMillis() - startTime + accumulatedDuration;
            duration = this.unit.convert(duration, TimeUnit.MILLISECONDS);
            // A clock set backwards can make the difference negative, so the result is clamped to
            // 0.
            return duration < 0 ? 0 : duration;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getOccurTime() {
            return occurTime;
        }

        public long getEventAccumulatedDuration() {
            return accumulatedDuration;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public void setEventAccumulatedDuration(long accumulatedDuration) {
            this.accumulatedDuration = accumulatedDuration;
        }
    }

    /**
     * Reports a crash as an internal "da_crash" event with the exception text, thread id, thread
     * name and full stack trace. Everything is wrapped in catch Throwable so a failure while
     * reporting never propagates out of the handler. The event is only queued to the worker thread
     * here.
     */
    public static class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            try {
                Map<String, String> properties = new HashMap<String, String>();
                properties.put("name", ex.toString());
                properties.put("threadId", String.valueOf(thread.getId()));
                properties.put("threadName", thread.getName());

                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter, true);
                ex.printStackTrace(printWriter);
                printWriter.flush();
                stringWriter.flush();
                properties.put("callstack", stringWriter.toString());

                // getInstance returns null if the tracker was never enabled, and the crash report
                // is then dropped.
                final DATracker instance = DATracker.getInstance();
                if (instance != null) {
                    // Sent with type "ie" and isInternal false, through the same enqueueEvent path
                    // as every other event.
                    instance.addInternalEvent("da_crash", 0, 0.0, 0.0, "", "", properties, false);
                }
            } catch(Throwable e) {
                Logger.debug(TAG_TRACKER, "Error occured during track uncaught exception");
            }
        }
    }

    /* package */ static HandlerThread createHandlerThread(final String name) {
        // Started before returning so that getLooper() can hand back its looper. It runs at
        // background priority.
        final HandlerThread handlerThread = new HandlerThread(name, Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        return handlerThread;
    }

    /**
     * One background worker thread for the whole process, created and started when the class
     * loads, even before any tracker exists. Every handler message is processed on it in order.
     */
    private static final HandlerThread workerThread = createHandlerThread(TrackHandler.class.getSimpleName());
    private static final String TAG_THREAD_EXCEPTION = "DA.ThreadException";

    private Handler handler;
    People people;
    private static final String TAG_TRACKER = "DA.DATracker";

    private static volatile DATracker instance = null;

    private Context context = null;
    private final HashSet<String> disabledActivities = new HashSet<String>();

    private class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

        /**
         * Counts activities between onStart and onStop. Going from 0 to 1 marks the app entering
         * the foreground (message 20), and going from 1 to 0 marks the background (message 21).
         * Lifecycle callbacks arrive on the main thread, so the plain int needs no locking.
         */
        private int activityCount = 0;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            activityCount++;
            if (activityCount == 1) {
                // The app comes to the foreground.
                handler.sendMessage(handler.obtainMessage(20));
                Logger.debug(TAG_TRACKER, "The app comes to the foreground");
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // Every activity resume and pause reaches resume() and close(). These callbacks run on
            // the main thread, so the main-thread check in those methods passes.
            resume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            close();
        }

        @Override
        public void onActivityStopped(Activity activity) {
            activityCount--;
            if (activityCount == 0) {
                // The app does not have any activity-state running.
                handler.sendMessage(handler.obtainMessage(21));
                Logger.debug(TAG_TRACKER, "The app enters into the background");
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * If context is null, or appId is null or empty, the constructor returns early. handler and
     * people then stay null, and enableTracker still stores and returns this instance.
     */
    private DATracker(Context context, String appId, String token, String appChannel, boolean isSend, boolean isClose, DAClient client) {
        if (context == null) {
            return;
        }
        this.context = context;
        if (appId == null || appId.length() == 0) {
            return;
        }
        this.handler = new TrackHandler(context, appId, token, appChannel, workerThread.getLooper(), isSend, isClose, client);
        // Message 0 is queued before the lifecycle callbacks are registered. The worker therefore
        // handles it ahead of any foreground message (20) or resume message (5) that those
        // callbacks send. All messages run on the single worker thread in the order they are sent.
        handler.sendMessage(handler.obtainMessage(0));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // Lifecycle tracking and page-view setup need API 14. On older devices, messages 20
            // and 21 and the automatic resume/close calls are never sent.
            final Application application = (Application) context.getApplicationContext();
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
            PageViewHelper.init(context);
        }
        // people is assigned last, after handler, so it is only non-null when the handler exists.
        people = new PeopleImpl();
    }

    /**
     * Enable Hubble Data Analytics SDK.
     *
     * @param activity The current activity or the main activity.
     * @param appId The unique app id.
     * @param token The unique app token.
     * @param appChannel App channel by which you distribute your app.
     * @return DATracker an instance of Hubble analytics tracker.
     */
    public static DATracker enableTracker(final Activity activity, final String appId, final String token, final String appChannel) {
        return enableTracker(activity, appId, token, appChannel, new DefaultClient());
    }

    public static DATracker enableTracker(final Activity activity, final String appId, final String token, final String appChannel, DAClient client) {
        return enableTracker(activity, appId, token, appChannel, true, false, client);
    }

    /**
     * Enable Hubble Data analytics SDK.
     *
     * @param context The main activity or the main service.
     * @param appId The unique app id.
     * @param token The unique app token.
     * @param appChannel App channel by which you distribute your app.
     * @return DATracker an instance of Hubble analytics tracker.
     */
    public static DATracker enableTracker(final Context context, final String appId, final String token, final String appChannel) {
        return enableTracker(context, appId, token, appChannel, new DefaultClient());
    }

    public static DATracker enableTracker(final Context context, String appId, String token, String appChannel, DAClient client) {
        return enableTracker(context, appId, token, appChannel, true, false, client);
    }

    /**
     * Enable Hubble Data Analytics SDK, and set up send on wifi check and close wake up config.
     *
     * @param activity The current activity or the main activity.
     * @param appId The unique app id.
     * @param token The unique app token.
     * @param appChannel App channel by which you distribute your app.
     * @param isSendOnWifi The send on Wi-Fi flag.
     * @param isCloseWakeUp The close wake up flag.
     * @return DATracker An instance of Hubble analytics tracker.
     */
    public synchronized static DATracker enableTracker(final Activity activity, final String appId, final String token, final String appChannel, final boolean isSendOnWifi, final boolean isCloseWakeUp) {
        return enableTracker(activity, appId, token, appChannel, isSendOnWifi, isCloseWakeUp, new DefaultClient());
    }

    /**
     * Enable Hubble Data Analytics SDK, and set up send on wifi check and close wake up config.
     *
     * @param activity The current activity or the main activity.
     * @param appId The unique app id.
     * @param token The unique app token.
     * @param appChannel App channel by which you distribute your app.
     * @param isSendOnWifi The send on Wi-Fi flag.
     * @param isCloseWakeUp The close wake up flag.
     * @return DATracker An instance of Hubble analytics tracker.
     */
    public static DATracker enableTracker(final Activity activity, final String appId, final String token, final String appChannel, final boolean isSendOnWifi, final boolean isCloseWakeUp,
            DAClient client) {
        // Double-checked locking on the volatile instance. The first successful call fixes appId,
        // token, channel, flags and client, and later calls return that instance with their
        // arguments ignored. A null activity leaves instance null, so null is returned.
        if (DATracker.instance == null) {
            synchronized (DATracker.class) {
                if (DATracker.instance == null && activity != null) {
                    DATracker.instance = new DATracker(activity.getApplicationContext(), appId, token, appChannel, isSendOnWifi, isCloseWakeUp, client);
                }
            }
        }
        return DATracker.instance;
    }

    public synchronized static DATracker enableTracker(final Context context, final String appId, final String token, final String appChannel, final boolean isSendOnWifi, final boolean isCloseWakeUp) {
        return enableTracker(context, appId, token, appChannel, isSendOnWifi, isCloseWakeUp, new DefaultClient());
    }

    public static DATracker enableTracker(final Context context, final String appId, final String token, final String appChannel, final boolean isSendOnWifi, final boolean isCloseWakeUp, DAClient client) {
        if (DATracker.instance == null) {
            synchronized (DATracker.class) {
                if (DATracker.instance == null && context != null) {
                    DATracker.instance = new DATracker(context.getApplicationContext(), appId, token, appChannel, isSendOnWifi, isCloseWakeUp, client);
                }
            }
        }
        return DATracker.instance;
    }

    /**
     * Set up auto upload config.
     *
     * @param isAutoUploadOn The flag decides whether SDK sets upload automatically.
     */
    public void setAutoUploadOn(boolean isAutoUploadOn) {
        if (this.handler == null) {
            return;
        }
        this.handler.sendMessage(this.handler.obtainMessage(15, Boolean.valueOf(isAutoUploadOn)));
    }

    /**
     * Enable send SDK upload requests only on a Wi-Fi connection.
     *
     * @param isSendOnWifiAllowed The flag decides whether SDK uploads cached analytics data only on a Wi-Fi connection.
     */
    public void setSendOnWifiOn(boolean isSendOnWifiAllowed) {
        if (this.handler == null) {
            return;
        }
        this.handler.sendMessage(this.handler.obtainMessage(16, Boolean.valueOf(isSendOnWifiAllowed)));
    }

    @Deprecated
    public void enableCampaign() {
        Logger.debug(TAG_TRACKER, "Enable mobile campaign feature");
        if (this.handler == null) {
            return;
        }
        handler.sendMessage(this.handler.obtainMessage(8));
    }

    public synchronized static DATracker getInstance() {
        if (instance == null) {
            String errorMsg = "DATracker is not enabled, please call enableTracker first";
            Logger.debug(TAG_TRACKER, errorMsg);
        }
        return instance;
    }

    private void sendFlush() {
        handler.sendMessage(handler.obtainMessage(1));
    }

    /**
     * Notify SDK that current activity is resumed from background.
     *
     */
    public void resume() {
        // Must run on the main thread; from any other thread the call is logged and dropped.
        if (!isMainThread()) {
            Logger.error(TAG_THREAD_EXCEPTION
                , "resume cannot be called outside main thread.");
            return;
        }
        if (this.handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(5));
    }

    /**
     * Notify SDK that current activity is enterred into background.
     *
     */
    public void close() {
        if (!isMainThread()) {
            Logger.error(TAG_THREAD_EXCEPTION
                , "close cannot be called outside main thread.");
            return;
        }
        if (this.handler == null) {
            return;
        }
        handler.sendMessage(handler.obtainMessage(2));
    }

    /**
     * Track a user event.
     *
     * @param id The event name which you define as a string.
     */
    public void trackEvent(final String id) {
        this.addEvent(id, 0, 0.0d, 0.0d, "", "", null, false);
    }

    /**
     * Track an attributive user event.
     *
     * @param id The event name which you define as a string.
     * @param attribution An attribution key-value pair as a map object.
     */
    public void trackEvent(final String id, final Map<String, String> attribution) {
        this.addEvent(id, 0, 0.0d, 0.0d, "", "", attribution, false);
    }

    /**
     * Track a user event.
     *
     * @param id The event name which you define as a string.
     * @param duration An integer which is set as the duration of the event.
     */
    public void trackEvent(final String id, final int duration) {
        this.addEvent(id, duration, 0.0d, 0.0d, "", "", null, false);
    }

    /**
     * Track an attributive user event.
     *
     * @param id The event name which you define as a string.
     * @param attribution An attribution key-value pair as a map object.
     */
    public void trackEvent(final String id, final int duration, final Map<String, String> attribution) {
        this.addEvent(id, duration, 0.0d, 0.0d, "", "", attribution, false);
    }

    /**
     * Track a user event.
     *
     * @param id The event name which you define as a string.
     * @param value1 A double value which you supply as parameter in tracking the event.
     * @param value2 A double value which you supply as parameter in tracking the event.
     */
    public void trackEvent(final String id, final double value1, final double value2) {
        this.addEvent(id, 0, value1, value2, "", "", null, false);
    }

    /**
     * Track an attributive user event.
     *
     * @param id The event name which you define as a string.
     * @param value1 A double value which you supply as parameter in tracking the event.
     * @param value2 A double value which you supply as parameter in tracking the event.
     * @param attribution An attribution key-value pair as a map object.
     */
    public void trackEvent(final String id, final double value1, final double value2, final Map<String, String> attribution) {
        this.addEvent(id, 0, value1, value2, "", "", attribution, false);
    }

    /**
     * Track an attributive user event.
     *
     * @param id The event name which you define as a string.
     * @param duration The integer which is set as the duration of the event.
     * @param value1 A double value which you supply as parameter in tracking the event.
     * @param value2 A double value which you supply as parameter in tracking the event.
     * @param attribution An attribution key-value pair as a map object.
     */
    public void trackEvent(final String id, final int duration, final double value1, final double value2, final Map<String, String> attribution) {
        this.addEvent(id, duration, value1, value2, "", "", attribution, false);
    }

    /**
     * Track an attributive user event.
     *
     * @param id The event name which you define as a string.
     * @param duration The integer which is set as the duration of the event.
     * @param value1 A double value which you supply as parameter in tracking the event.
     * @param value2 A double value which you supply as parameter in tracking the event.
     * @param attribution An attribution key-value pair as a map object.
     */
    public void trackEvent(final String type, final String id, final int duration, final double value1, final double value2, final Map<String, String> attribution) {
        // Passes the caller's type through unchanged, with isInternal false and empty page and
        // section.
        this.enqueueEvent(type, id, duration, value1, value2, "", "", attribution, false);
    }

    /**
     * Track a user event.
     *
     * @param id The event name which you define as a string.
     * @param page The page on which the event happens.
     * @param section The section of the page on which the event happens.
     */
    @Deprecated
    public void trackEvent(final String id, final String page, final String section) {
        this.trackEvent(id, 0, page, section, null);
    }

    /**
     * Track an attributive user event.
     *
     * @param id The event name which you define as a string.
     * @param page The page on which the event happens.
     * @param section The section of the page on which the event happens.
     * @param attribution An attribution key-value pair as a map object.
     */
    @Deprecated
    public void trackEvent(final String id, final String page, final String section, final Map<String, String> attribution) {
        this.trackEvent(id, 0, page, section, attribution);
    }

    /**
     * Track an attributive user event.
     *
     * @param id The event name which you define as a string.
     * @param duration The integer which is set as the duration of the event.
     * @param page The page on which the event happens.
     * @param section The section of the page on which the event happens.
     */
    @Deprecated
    public void trackEvent(final String id, final int duration, final String page, final String section) {
        this.trackEvent(id, duration, page, section, null);
    }

    /**
     * Track an attributive user event.
     *
     * @param id The event name which you define as a string.
     * @param duration The integer which is set as the duration of the event.
     * @param page The page on which the event happens.
     * @param section The section of the page on which the event happens.
     * @param attribution An attribution key-value pair as a map object.
     */
    @Deprecated
    public void trackEvent(final String id, final int duration, final String page, final String section, final Map<String, String> attribution) {
        this.addEvent(id, duration, 0.0d, 0.0d, page, section, attribution, false);
    }

    /**
     * Track an attributive user event.
     *
     * @param id The event name which you define as a string.
     * @param duration The integer which is set as the duration of the event.
     * @param value1 A double value which you supply as parameter in tracking the event.
     * @param value2 A double value which you supply as parameter in tracking the event.
     * @param page The page on which the event happens.
     * @param section The section of the page on which the event happens.
     * @param attribution An attribution key-value pair as a map object.
     */
    @Deprecated
    public void trackEvent(final String id, final int duration, final double value1, final double value2, final String page, final String section, final Map<String, String> attribution) {
        this.addEvent(id, duration, value1, value2, page, section, attribution, false);
    }

    private void addEvent(final String id, final int duration, final double value1, final double value2, final String page, final String section, final Map<String, String> attribution, final boolean isInternal) {
        // User events are sent with type "e"; internal ones from addInternalEvent use "ie".
        String event_tag = "e";
        this.enqueueEvent(event_tag, id, duration, value1, value2, page, section, attribution, isInternal);
    }

    @Deprecated
    public void trackEvent(final String type, final String id, final int duration, final double value1, final double value2, final String page, final String section, final Map<String, String> attribution) {
        // This deprecated overload marks the event as internal, unlike the typed overload without
        // page and section.
        boolean isInternal = true;
        this.enqueueEvent(type, id, duration, value1, value2, page, section, attribution, isInternal);
    }


    private void enqueueEvent(final String type, final String id, final int duration, final double value1, final double value2, final String page, final String section, final Map<String, String> attribution, final boolean isInternal) {
        // Events with a null or empty id are dropped before anything is queued. Negative durations
        // are clamped to 0.
        if (id == null || id.length() == 0) {
            Logger.debug(TAG_TRACKER, "Invalid event id");
            return;
        }
        if (this.handler == null) {
            return;
        }
        int actualDuration = duration;
        if (duration < 0) {
            actualDuration = 0;
        }
        final TrackEvent event = new TrackEvent(type, id, actualDuration, value1, value2, page, section, attribution, isInternal);
        this.handler.sendMessage(this.handler.obtainMessage(4, event));
    }

    private void addInternalEvent(final String id, final int duration, final double value1, final double value2, final String page, final String section, final Map<String, String> attribution, final boolean isInternal) {
        final String eventType = "ie";
        this.enqueueEvent(eventType, id, duration, value1, value2, page, section, attribution, isInternal);
    }

    /**
     * Track H5 event.
     *
     * @param event The event which you want to track as a string.
     */
    public void trackH5Event(String event) {
        if (this.handler == null) {
            return;
        }
        this.handler.sendMessage(this.handler.obtainMessage(38, event));
    }

    /**
     * Track an exception.
     *
     * @param exception The exception you catch.
     */
    public void trackException(final Exception exception) {
        final Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("name", exception.toString());
        // getLocalizedMessage may return null, and the HashMap keeps a null value as is.
        attrs.put("reason", exception.getLocalizedMessage());
        this.addInternalEvent("da_except", 0, 0.0d, 0.0d, "", "", attrs, false);
    }

    /**
     * Track an exception with the full call stack.
     *
     * @param exception The exception you catch.
     */
    public void trackExceptionWithCallstack(final Exception exception) {
        try {
            final Map<String, String> attrs = new HashMap<String, String>();
            attrs.put("name", exception.toString());
            attrs.put("reason", exception.getLocalizedMessage());

            final StringWriter stringWriter = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(stringWriter, true);
            // The stack trace is printed into a string so it can travel as an ordinary attribute
            // value.
            exception.printStackTrace(printWriter);
            printWriter.flush();
            stringWriter.flush();
            attrs.put("callstack", stringWriter.toString());
            this.addInternalEvent("da_except", 0, 0.0d, 0.0d, "", "", attrs, false);
        } catch (Throwable e) {
            Logger.debug(TAG_TRACKER, "Error occured during track exception with callstack");
        }
    }

    /**
     * Track a search.
     *
     * @param keyword The search keyword.
     * @param searchType The search type.
     */
    public void trackSearch(final String keyword, final String searchType) {
        final Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("keyword", keyword);
        attrs.put("searchType", searchType);
        this.addInternalEvent("da_search", 0, 0.0d, 0.0d, "", "", attrs, false);
    }

    /**
     * Track a share.
     *
     * @param content The share content.
     * @param from The share initiator.
     * @param to The share target.
     */
    public void trackShare(final String content, final String from, final String to) {
        final Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("content", content);
        attrs.put("from", from);
        attrs.put("to", to);
        this.addInternalEvent("da_share", 0, 0.0d, 0.0d, "", "", attrs, false);
    }

    /**
     * Get the device id.
     *
     * @return String The device id.
     */
    public String getDeviceId() {
        return DeviceIdUtil.getDeviceId(context);
    }

    /**
     * Track a comment.
     *
     * @param content The comment content.
     * @param from The comment initiator.
     */
    public void trackComment(final String content, final String from) {
        final Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("content", content);
        attrs.put("from", from);
        this.addInternalEvent("da_comment", 0, 0.0d, 0.0d, "", "", attrs, false);
    }

    /**
     * Track a favorite.
     *
     * @param from The favorite initiator.
     */
    public void trackFavorite(final String from) {
        final Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("from", from);
        this.addInternalEvent("da_favorite", 0, 0.0d, 0.0d, "", "", attrs, false);
    }

    /**
     * Manually upload the cached analytics data.
     */
    public void upload() {
        if (this.handler == null) {
            return;
        }
        this.handler.sendMessage(this.handler.obtainMessage(3));
    }

    /**
     * Set login user.
     *
     * @param userId User ID.
     */
    public void loginUser(final String userId) {
        if (this.handler == null) {
            return;
        }
        this.handler.sendMessage(this.handler.obtainMessage(10, userId));
    }

    /**
     * Set logout user.
     */
    public void logoutUser() {
        if (this.handler == null) {
            return;
        }
        this.handler.sendMessage(this.handler.obtainMessage(11));
    }

    /**
     * Set location info.
     * @param lat Latitude.
     * @param lng Longitude.
     */
    public void setLocation(double lat, double lng) {
        // The coordinates are boxed into a Pair2 and queued; nothing here checks their range.
        if (this.handler == null) {
            return;
        }
        this.handler.sendMessage(this.handler.obtainMessage(
            17, new Pair2<Double, Double>(lat, lng)));
    }

    public DATracker enableLocationAccess(boolean isLocationEnabled) {
        // Applied immediately through Settings2, while the coordinates from setLocation travel
        // through the queue as message 17.
        final Settings2 settings2 = Settings2.getInstance();
        settings2.setLocationAccessEnabled(isLocationEnabled);
        return this;
    }

    /**
     * Track screen.
     *
     * @param screenName Screen name.
     */
    public void trackScreen(final String screenName) {
        if (this.handler == null) {
            return;
        }
        this.handler.sendMessage(this.handler.obtainMessage(18, screenName));
    }

    /**
     * Track an on mission began event.
     *
     * @param missionId The global id of the mission.
     */
    public void trackOnMissionBegan(final String missionId) {
        if (this.handler == null) {
            return;
        }
        this.handler.sendMessage(this.handler.obtainMessage(12, missionId));
    }

    /**
     * Track an on mission accomplished event.
     *
     * @param missionId The global id of the mission.
     */
    public void trackOnMissionAccomplished(final String missionId) {
        if (this.handler == null) {
            return;
        }
        this.handler.sendMessage(this.handler.obtainMessage(13, missionId));
    }

    /**
     * Track an on mission failed event.
     *
     * @param missionId The global id of the mission.
     * @param error The reason of the failure.
     */
    public void trackOnMissionFailed(final String missionId, final String error) {
        if (this.handler == null) {
            return;
        }
        this.handler.sendMessage(this.handler.obtainMessage(14, new Pair2<String, String>(missionId, error)));
    }

    /**
     * Track a timing event, the event listen will count the duration.
     *
     * @param event The event name which you define as a string.
     */
    public void trackTimer(String event) {
        trackTimer(event, TimeUnit.MILLISECONDS);
    }

    /**
     * Track a timing event, the event listen will count the duration.
     *
     * @param event the event name
     * @param timeUnit the time unit of the event, e.g., seconds, minutes, hours and others.
     */
    public void trackTimer(String event, TimeUnit timeUnit) {
        // A null event or unit is ignored. The one-argument form uses milliseconds.
        if (event == null || timeUnit == null) {
            return;
        }
        if (this.handler == null) {
            return;
        }
        this.handler.sendMessage(this.handler.obtainMessage(19, new Pair2<String, TimeUnit>(event, timeUnit)));
    }

    /**
     * Clear all the timing event information.
     */
    public void clearTimedEvents() {
        if (this.handler == null) {
            return;
        }
        this.handler.sendMessage(this.handler.obtainMessage(22));
    }

    /**
     * Get current timer.
     */
    public Map<String, EventTimer> currentTrackTimer() {
        // Reads handler state directly on the calling thread instead of going through the queue.
        // Messages still waiting, such as a trackTimer just sent, may not be reflected yet.
        if (this.handler == null) {
            return null;
        }
        return ((TrackHandler) handler).getTimedEvents();
    }

    /**
     * Register new super properties.
     * @param superProperties Super properties.
     */
    public void registerSuperProperties(Map<String, String> superProperties) {
        if (!this.sanitizeProperties(superProperties)) {
            return;
        }
        if (this.handler == null) {
            return;
        }
        // A copy of the caller's map is queued, and the worker reads it later on its own thread.
        this.handler.sendMessage(this.handler.obtainMessage(23, new HashMap<String, String>(superProperties)));
    }

    /**
     * Register new super properties once.
     * @param superProperties Super properties.
     */
    public void registerSuperPropertiesOnce(Map<String, String> superProperties) {
        if (!this.sanitizeProperties(superProperties)) {
            return;
        }
        if (this.handler == null) {
            return;
        }
        this.handler.sendMessage(this.handler.obtainMessage(24, new HashMap<String, String>(superProperties)));
    }

    /**
     * Unregister super properties by key.
     * @param key Super properties key.
     */
    public void unregisterSuperProperty(String key) {
        if (key == null) {
            return;
        }
        if (this.handler == null) {
            return;
        }
        this.handler.sendMessage(this.handler.obtainMessage(25, key));
    }

    /**
     * Clear all super properties.
     */
    public void clearSuperProperties() {
        if (this.handler == null) {
            return;
        }
        this.handler.sendMessage(this.handler.obtainMessage(26));
    }

    /**
     * Get super properties.
     */
    public Map<String, String> currentSuperProperties() {
        // Like currentTrackTimer, this bypasses the queue, so super properties registered moments
        // earlier may not appear yet.
        if (this.handler == null) {
            return null;
        }
        return ((TrackHandler) handler).getSuperProperties();
    }

    public People getPeople() {
        return people;
    }

    public static interface People {

        /**
         * Set user properties.
         * @param staticProperties Static properties.
         */
        void set(Map<String, String> staticProperties);

        /**
         * Set a user property.
         * @param key Key of a property.
         * @param value Value of a property.
         */
        void set(String key, String value);

        /**
         * Set user properties once.
         * @param staticProperties Static properties.
         */
        void setOnce(Map<String, String> staticProperties);

        /**
         * Set a user property once.
         * @param key Key of a property.
         * @param value Value of a property.
         */
        void setOnce(String key, String value);

        /**
         * Unset a property.
         * @param key Key of a property.
         */
        void unset(final String key);

        /**
         * Delete user.
         */
        void deleteUser();

        /**
         * Track a charge.
         * @param amount The charge amount.
         */
        void trackCharge(double amount);

        /**
         * Track a charge.
         * @param amount The charge amount.
         * @param transaction The related transaction information of the charge.
         */
        void trackCharge(double amount, Map<String, String> transaction);

        /**
         * Clear all related charge records.
         */
        void clearCharges();

        /**
         * Set real name for user.
         * @param realName The real name of the user.
         */
        People setRealName(String realName);

        /**
         * Set account for user.
         * @param account The account of the user.
         */
        People setAccount(String account);

        /**
         * Set gender for user.
         * @param gender The gender of the user.
         */
        People setGender(int gender);

        /**
         * Set birthday for user.
         * @param birthday The birthday of the user.
         */
        People setBirthday(Date birthday);

        /**
         * Set location for user.
         * @param country The session country of the user.
         * @param region The session region of the user.
         * @param city The session city of the user.
         */
        void setLocation(String country, String region, String city);

        /**
         * Set population attributes for user.
         * @param account The account of the user.
         * @param realName The real name of the user.
         * @param birthday The birthday of the user.
         * @param gender The gender of the user.
         */
        void setPopulationAttributes(String account, String realName, Date birthday, int gender);
    }

    private class PeopleImpl implements People {

        private static final String TAG_PEOPLE = "DA.PeopleImpl";

        PeopleImpl() {
        }

        @Override
        public void set(Map<String, String> staticProperties) {
            if (!sanitizeProperties(staticProperties)) {
                return;
            }
            DATracker.this.handler.sendMessage(DATracker.this.handler.obtainMessage(28, staticProperties));
        }

        /**
         * A null key or value makes the call do nothing.
         */
        @Override
        public void set(String key, String value) {
            if (key == null || value == null) {
                return;
            }
            DATracker.this.handler.sendMessage(DATracker.this.handler.obtainMessage(
                29, new Pair2<String, String>(key, value)));
        }

        @Override
        public void setOnce(Map<String, String> staticProperties) {
            if (!sanitizeProperties(staticProperties)) {
                return;
            }
            DATracker.this.handler.sendMessage(DATracker.this.handler.obtainMessage(30, staticProperties));
        }

        @Override
        public void setOnce(String key, String value) {
            if (key == null || value == null) {
                return;
            }
            DATracker.this.handler.sendMessage(DATracker.this.handler.obtainMessage(
                31, new Pair2<String, String>(key, value)));
        }

        @Override
        public void unset(final String key) {
            if (key == null) {
                return;
            }
            DATracker.this.handler.sendMessage(DATracker.this.handler.obtainMessage(32, key));
        }

        @Override
        public void deleteUser() {
            DATracker.this.handler.sendMessage(DATracker.this.handler.obtainMessage(33));
        }

        @Override
        public void trackCharge(double amount) {
            // An empty map passes sanitizeProperties, so a charge without transaction details is
            // still sent.
            trackCharge(amount, new HashMap<String, String>());
        }

        @Override
        public void trackCharge(double amount, Map<String, String> transaction) {
            // A null transaction map drops the charge.
            if (!sanitizeProperties(transaction)) {
                return;
            }
            DATracker.this.handler.sendMessage(DATracker.this.handler.obtainMessage(34, new Pair2<Double, Map<String, String>>(amount, transaction)));
        }

        @Override
        public void clearCharges() {
            DATracker.this.handler.sendMessage(DATracker.this.handler.obtainMessage(35));
        }

        @Override
        public People setRealName(String realName) {
            if (realName == null) {
                return this;
            }
            try {
                // Each People setter sends its own partial JSON object as message 36.
                // setPopulationAttributes sends all four fields in one message.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("$realName", realName);
                DATracker.this.handler.sendMessage(DATracker.this.handler.obtainMessage(36, jsonObject));
            } catch (JSONException e) {
                Logger.debug(TAG_PEOPLE,
                    "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        @Override
        public People setAccount(String account) {
            if (account == null) {
                return this;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("$account", account);
                DATracker.this.handler.sendMessage(DATracker.this.handler.obtainMessage(36, jsonObject));
            } catch (JSONException e) {
                Logger.debug(TAG_PEOPLE,
                    "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        @Override
        public People setGender(int gender) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("$gender", gender);
                DATracker.this.handler.sendMessage(DATracker.this.handler.obtainMessage(36, jsonObject));
            } catch (JSONException e) {
                Logger.debug(TAG_PEOPLE,
                    "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        @Override
        public People setBirthday(Date birthday) {
            if (birthday == null) {
                return this;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                // A new SimpleDateFormat is created per call because the class is not thread-safe.
                // The date uses the pattern yyyy-MM-dd in the device's default time zone, so the
                // day written can differ from the day in another zone.
                SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
                jsonObject.put("$birthday", dataFormat.format(birthday));
                DATracker.this.handler.sendMessage(DATracker.this.handler.obtainMessage(36, jsonObject));
            } catch (JSONException e) {
                Logger.debug(TAG_PEOPLE,
                    "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
            return this;
        }

        @Override
        public void setLocation(String country, String region, String city) {
            // Nothing is sent unless all three location parts are non-null.
            if (country == null || region == null || city == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("$country", country);
                jsonObject.put("$region", region);
                jsonObject.put("$city", city);
                DATracker.this.handler.sendMessage(DATracker.this.handler.obtainMessage(36, jsonObject));
            } catch (JSONException e) {
                Logger.debug(TAG_PEOPLE,
                    "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
        }

        @Override
        public void setPopulationAttributes(String account, String realName, Date birthday, int gender) {
            // account, realName and birthday are all required; if any of them is null, nothing is
            // sent. gender is an int and is always included.
            if (account == null || realName == null || birthday == null) {
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("$account", account);
                jsonObject.put("$realName", realName);
                SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
                jsonObject.put("$birthday", dataFormat.format(birthday));
                jsonObject.put("$gender", gender);
                DATracker.this.handler.sendMessage(DATracker.this.handler.obtainMessage(36, jsonObject));
            } catch (JSONException e) {
                Logger.debug(TAG_PEOPLE,
                    "Exception happens when put a pair into JSONObject: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Returns false for a null map, so the caller sends nothing. A null key is removed from the
     * caller's own map, which is changed in place. Other keys and null values pass through
     * unchanged.
     */
    private boolean sanitizeProperties(Map<String, String> properties) {
        if (properties == null) {
            return false;
        }
        if (properties.containsKey(null)) {
            properties.remove(null);
        }
        return true;
    }

    /**
     * Add activities to the activity blacklist. After adding, this activity will be disabled for automatic track.
     *
     * @param activities The list of activities which you want to disable
     */
    public void filterAutoTrackActivities(final HashSet<String> activities) {
        if (activities == null) {
            return;
        }

        // Null names are skipped. Names are only ever added; nothing here removes one.
        for (String activityName : activities) {
            if (activityName == null) {
                continue;
            }
            disabledActivities.add(activityName);
        }
    }

    /**
     * Returns the live set, not a copy.
     */
    public HashSet<String> getDisabledActivity() {
        return disabledActivities;
    }

    /**
     * Compares the current thread's id with that of the main looper's thread.
     */
    private boolean isMainThread() {
        return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
    }

    /**
     * Fragment callbacks must come from the main thread; calls from other threads are logged and
     * ignored.
     */
    public void onFragmentResume(Fragment fragment) {
        if (!isMainThread()) {
            Logger.error(TAG_THREAD_EXCEPTION, "onFragmentResume cannot be called outside main thread.");
            return;
        }
        FragmentTracker.onFragmentResume(fragment);
    }

    public void onFragmentResume(androidx.fragment.app.Fragment fragment) {
        if (!isMainThread()) {
            Logger.error(TAG_THREAD_EXCEPTION, "onFragmentResume cannot be called outside main thread.");
            return;
        }
        FragmentTracker.onFragmentResume(fragment);
    }

    public void onFragmentPause(Fragment fragment) {
        if (!isMainThread()) {
            Logger.error(TAG_THREAD_EXCEPTION, "onFragmentPause cannot be called outside main thread.");
            return;
        }
        FragmentTracker.onFragmentPause(fragment);
    }

    public void onFragmentPause(androidx.fragment.app.Fragment fragment) {
        if (!isMainThread()) {
            Logger.error(TAG_THREAD_EXCEPTION, "onFragmentPause cannot be called outside main thread.");
            return;
        }
        FragmentTracker.onFragmentPause(fragment);
    }

    public void setFragmentUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        if (!isMainThread()) {
            Logger.error(TAG_THREAD_EXCEPTION, "setFragmentUserVisibleHint cannot be called outside main thread.");
            return;
        }
        FragmentTracker.setUserVisibleHint(fragment, isVisibleToUser);
    }

    public void onFragmentHiddenChanged(Object fragment, boolean hidden) {
        if (!isMainThread()) {
            Logger.error(TAG_THREAD_EXCEPTION, "onFragmentHiddenChanged cannot be called outside main thread.");
            return;
        }
        FragmentTracker.onHiddenChanged(fragment, hidden);
    }

    /**
     *
     * @param webView The WebView component which you want to show up.
     */
    public void showUpWebView(WebView webView, boolean isSupported) {
        showUpWebView(webView, isSupported, null);
    }

    /**
     *
     * @param webView The WebView component which you want to show up.
     */
    public void showUpWebView(WebView webView, boolean isSupported, JSONObject properties) {
        // Below API 17 page script can reach any exposed object by reflection, so there the
        // bridge is never added, whatever isSupported says: the method logs and returns.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Logger.warn(TAG_TRACKER, "For applications targeted to API level JELLY_BEAN or below, " + "this feature NOT SUPPORTED");
            return;
        }
        if (webView != null) {
            WebSettings webSettings = webView.getSettings();
            // JavaScript is turned on for the WebView as part of this call. The interface is
            // exposed to page script under the global name HubbleData_APP_JS_Bridge, so renaming
            // it changes what pages must call.
            webSettings.setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new AppWebViewInterface(context, properties), "HubbleData_APP_JS_Bridge");
        }
    }

    /**
     * Return current login user ID.
     *
     * @return User ID if you set, null if not.
     */
    public String getUserId() {
        // Also read on the calling thread, so a loginUser message still in the queue may not be
        // visible yet.
        final TrackHandler trackHandler = (TrackHandler) this.handler;
        if (trackHandler == null) {
            return null;
        }

        return trackHandler.getUserId();
    }

    public DATracker setFlushInterval(long interval) {
        // Settings2 changes apply immediately on the calling thread rather than through the
        // message queue. Each setter returns this so calls can be chained.
        final Settings2 settings2 = Settings2.getInstance();
        settings2.setFlushInterval(interval);
        return this;
    }

    public DATracker setFlushBulkSize(int bulkSize) {
        final Settings2 settings2 = Settings2.getInstance();
        settings2.setFlushBulkSize(bulkSize);
        return this;
    }

    public DATracker enablePageTrack(boolean isPageTrackEnabled) {
        final Settings2 settings2 = Settings2.getInstance();
        settings2.setPageTrackEnabled(isPageTrackEnabled);
        return this;
    }

    @Deprecated
    public DATracker setDebugMode(boolean isDebug) {
        final Settings2 settings2 = Settings2.getInstance();
        settings2.setLogEnabled(isDebug);
        return this;
    }

    public DATracker enableLog(boolean isLogEnabled) {
        final Settings2 settings2 = Settings2.getInstance();
        settings2.setLogEnabled(isLogEnabled);
        return this;
    }

    public DATracker enableRemoteDebug(boolean isRemoteDebugEnabled) {
        final Settings2 settings2 = Settings2.getInstance();
        settings2.setRemoteDebugEnabled(isRemoteDebugEnabled);
        return this;
    }

    /**
     * Remote debug starts only when three conditions hold: the intent's data URI has host
     * hubble.sdk, it carries a non-empty token query parameter, and enableRemoteDebug(true) was
     * called earlier. An intent without a data URI is ignored without any log.
     */
    public void startRemoteDebug(Intent intent) {
        if (intent == null) {
            Logger.error("DA.RemoteDebug", "Cannot start remote debug; because intent is empty.");
            return;
        }
        Uri uri = intent.getData();
        if (uri != null) {
            String host = uri.getHost();
            if (host != null && "hubble.sdk".equals(host)) {
                String token = uri.getQueryParameter("token");
                if (!TextUtils.isEmpty(token)) {
                    Settings2 set = Settings2.getInstance();
                    if (set.isRemoteDebugEnabled()) {
                        set.startRemoteDebug(token);
                    } else {
                        Logger.error("DA.RemoteDebug",
                            "Cannot start remote debug; because remote debug is not enabled. Please call \"DATracker.getInstance().enableRemoteDebug(true)\" first.");
                    }
                } else {
                    Logger.error("DA.RemoteDebug", "Cannot start remote debug; because token is empty.");
                }
            } else {
                Logger.error("DA.RemoteDebug", "Cannot start remote debug; because host is not matching \"hubble.sdk\".");
            }
        }
    }
}
