/*
 * Turns each queued message into stored analytics records and uploads them in batches.
 * handleMessage dispatches on msg.what; the first message of any kind loads the store, the saved
 * user, the super properties and the session start, and starts a repeating flush timer. Events
 * pass through record or recordH5, fillCommon adds app, user, device, session and location fields,
 * and store writes them and may trigger a flush once the stored count reaches the bulk size.
 * userId is volatile and the two maps are concurrent, so the getters may be called from other
 * threads.
 */
package com.netease.mobidroid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.mobidroid.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The tracker's worker: runs on the tracker thread and handles what DATracker queues. Every event
 * becomes a JSON record (with the session, user, super properties and location) kept in the
 * MobidroidStore on the device; batches are handed to the DAClient when automatic upload is on
 * (on Wi-Fi only if so set), and stay stored until it takes them.
 */
final class TrackHandler extends Handler {
    private static final String TAG = "DA.TrackHandler";
    /** A pause shorter than this continues the session. */
    private static final long SESSION_GAP = 30 * 1000L;
    /**
     * Timer message code, kept apart from the message codes handled below; flush and scheduleFlush
     * both use it.
     */
    private static final int MSG_FLUSH_TIMER = 100;

    private final Context context;
    private final String appId;
    private final String token;
    private final String appChannel;
    private final DAClient client;
    /**
     * Not final because message 16 changes it at run time.
     */
    private boolean sendOnWifiOnly;
    private final boolean closeWakeUp;
    /**
     * Set by message 15; while false, events are still stored but neither flush nor the bulk-size
     * check sends anything.
     */
    private boolean autoUpload = true;
    /**
     * True after client.send refused the pending batch; lets the next flush resend it even when no
     * new event was stored.
     */
    private boolean pendingUnsent;

    /**
     * Null until init runs; handleMessage calls init before any other message can use it.
     */
    private MobidroidStore store;
    /**
     * Volatile so getUserId on another thread sees the latest login or logout.
     */
    private volatile String userId;
    /**
     * Added to the attributes of every event built by record, and written back to the store by
     * saveSuperProperties after each change.
     */
    private final Map<String, String> superProperties = new ConcurrentHashMap<>();
    /**
     * Filled by message 19 and emptied entry by entry as record stores events with the same id.
     */
    private final Map<String, DATracker.EventTimer> timedEvents = new ConcurrentHashMap<>();
    /**
     * Set only by resumeSession; events recorded before the first resume carry 0.
     */
    private long sessionNum;
    private long sessionStart;
    /**
     * Time of the last pause (messages 2 and 21); reset to 0 on resume, so a later resume with no
     * pause in between starts a new session.
     */
    private long lastPause;
    /**
     * Both stay null until message 17 arrives while location access is enabled; fillCommon adds
     * them only as a pair.
     */
    private Double latitude;
    private Double longitude;

    TrackHandler(Context context, String appId, String token, String appChannel, Looper looper,
                 boolean sendOnWifiOnly, boolean closeWakeUp, DAClient client) {
        super(looper);
        // Keeps the application context when there is one, so the handler does not hold on to an
        // activity passed in.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
        this.token = token;
        this.appChannel = appChannel;
        this.sendOnWifiOnly = sendOnWifiOnly;
        this.closeWakeUp = closeWakeUp;
        this.client = client;
    }

    String getUserId() {
        return userId;
    }

    /**
     * Both getters return copies, so a caller can iterate or change them without touching the
     * handler's maps.
     */
    Map<String, DATracker.EventTimer> getTimedEvents() {
        return new HashMap<>(timedEvents);
    }

    Map<String, String> getSuperProperties() {
        return new HashMap<>(superProperties);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        try {
            // Opens the store lazily on the first message of any kind; message 0 calls init
            // itself, and init returns at once when the store already exists.
            if (store == null && msg.what != 0) {
                init();
            }
            switch (msg.what) {
                case 0:
                    init();
                    break;
                case 1:
                case 3:
                case MSG_FLUSH_TIMER:
                    flush();
                    break;
                case 2:
                    lastPause = System.currentTimeMillis();
                    store.setLastCloseEventJson(new JSONObject().put("time", lastPause).toString());
                    break;
                case 4:
                    record((TrackEvent) msg.obj);
                    break;
                case 5:
                case 20:
                    resumeSession();
                    break;
                case 8:
                    internal("da_campaign", null, null, null);
                    break;
                case 10:
                    // The id is set before the login event is recorded so that event carries the
                    // new user; a null id is stored as an empty string.
                    userId = (String) msg.obj;
                    store.setUserId(userId == null ? "" : userId);
                    internal("da_user_login", null, null, null);
                    break;
                case 11:
                    // The logout event is recorded first, so it still carries the user who is
                    // leaving.
                    internal("da_user_logout", null, null, null);
                    userId = null;
                    store.setUserId("");
                    break;
                case 12:
                    internal("da_mission_began", (String) msg.obj, null, null);
                    break;
                case 13:
                    internal("da_mission_accomplished", (String) msg.obj, null, null);
                    break;
                case 14: {
                    // The pair holds the mission id and the error text; the error goes into the
                    // event attributes under "error".
                    DATracker.Pair2<String, String> p = (DATracker.Pair2<String, String>) msg.obj;
                    Map<String, String> attrs = new HashMap<>();
                    attrs.put("error", p.second);
                    internal("da_mission_failed", p.first, null, attrs);
                    break;
                }
                case 15:
                    autoUpload = (Boolean) msg.obj;
                    break;
                case 16:
                    sendOnWifiOnly = (Boolean) msg.obj;
                    break;
                case 17: {
                    DATracker.Pair2<Double, Double> p = (DATracker.Pair2<Double, Double>) msg.obj;
                    // Coordinates that arrive while location access is off are dropped, and any
                    // earlier ones stay in use.
                    if (Settings2.getInstance().isLocationAccessEnabled()) {
                        latitude = p.first;
                        longitude = p.second;
                    }
                    break;
                }
                case 18:
                    internal("da_screen", (String) msg.obj, null, null);
                    break;
                case 19: {
                    DATracker.Pair2<String, TimeUnit> p = (DATracker.Pair2<String, TimeUnit>) msg.obj;
                    // Starting a timer under a name that is already timed replaces the earlier
                    // timer.
                    timedEvents.put(p.first, new DATracker.EventTimer(p.second));
                    break;
                }
                case 21:
                    // Unlike message 2, this pause is not written to the store; instead it
                    // triggers an upload right away.
                    lastPause = System.currentTimeMillis();
                    flush();
                    break;
                case 22:
                    timedEvents.clear();
                    break;
                case 23:
                    // Overwrites existing keys; entries with a null key or value are skipped,
                    // since a concurrent map rejects nulls.
                    for (Map.Entry<String, String> e : ((Map<String, String>) msg.obj).entrySet()) {
                        if (e.getKey() != null && e.getValue() != null) {
                            superProperties.put(e.getKey(), e.getValue());
                        }
                    }
                    saveSuperProperties();
                    break;
                case 24:
                    // Adds only keys not yet present, e.g. with {"plan":"free"} held,
                    // {"plan":"pro","city":"x"} adds just city.
                    for (Map.Entry<String, String> e : ((Map<String, String>) msg.obj).entrySet()) {
                        if (!superProperties.containsKey(e.getKey()) && e.getValue() != null) {
                            superProperties.put(e.getKey(), e.getValue());
                        }
                    }
                    saveSuperProperties();
                    break;
                case 25:
                    superProperties.remove((String) msg.obj);
                    saveSuperProperties();
                    break;
                case 26:
                    superProperties.clear();
                    saveSuperProperties();
                    break;
                case 28:
                    internal("da_user_profile", "set", null, (Map<String, String>) msg.obj);
                    break;
                case 29:
                    internal("da_user_profile", "set", null, pair((DATracker.Pair2<String, String>) msg.obj));
                    break;
                case 30:
                    internal("da_user_profile", "set_once", null, (Map<String, String>) msg.obj);
                    break;
                case 31:
                    internal("da_user_profile", "set_once", null, pair((DATracker.Pair2<String, String>) msg.obj));
                    break;
                case 32: {
                    Map<String, String> attrs = new HashMap<>();
                    attrs.put("key", (String) msg.obj);
                    internal("da_user_profile", "unset", null, attrs);
                    break;
                }
                case 33:
                    internal("da_user_profile", "delete", null, null);
                    break;
                case 34: {
                    DATracker.Pair2<Double, Map<String, String>> p = (DATracker.Pair2<Double, Map<String, String>>) msg.obj;
                    // Copies the caller's map before adding the amount so that map is left as it
                    // was; e.g. 9.9 is stored as "9.9" and 10 as "10.0".
                    Map<String, String> attrs = p.second == null ? new HashMap<String, String>() : new HashMap<>(p.second);
                    attrs.put("amount", String.valueOf(p.first));
                    internal("da_user_profile", "charge", null, attrs);
                    break;
                }
                case 35:
                    internal("da_user_profile", "clear_charges", null, null);
                    break;
                case 36:
                    // toMap turns every JSON value into a string before it becomes an attribute.
                    internal("da_user_profile", "set", null, toMap((JSONObject) msg.obj));
                    break;
                case 38:
                    recordH5((String) msg.obj);
                    break;
                default:
                    Logger.debug(TAG, "unknown message " + msg.what);
                    break;
            }
        } catch (JSONException | RuntimeException e) {
            Logger.error(TAG, "failed to handle message " + msg.what + ": " + e);
        }
    }

    /**
     * Returns at once after the first call. Loads the saved user (empty means none) and the super
     * properties, and restores the session start. It records da_activate only when the store is
     * not yet activated, marking the store first. Then it starts the flush timer.
     */
    private void init() {
        if (store != null) {
            return;
        }
        store = MobidroidStore.getInstance(context);
        store.setAppKey(appId);
        String storedUser = store.getUserId();
        userId = TextUtils.isEmpty(storedUser) ? null : storedUser;
        superProperties.putAll(toMap(parse(store.getSuperProperties())));
        sessionStart = store.getLastSessionStart();
        if (!store.isActivated()) {
            store.setActivated();
            internal("da_activate", null, null, null);
        }
        scheduleFlush();
    }

    /**
     * A new session starts on the first resume, on a resume with no recorded pause, or after a
     * pause longer than SESSION_GAP. E.g. paused at 100000 ms and resumed at 120000: 20000 ≤
     * 30000, so the session goes on; resumed at 140001 instead: 40001 > 30000, so the session
     * number is bumped and da_session_start is recorded.
     */
    private void resumeSession() {
        long now = System.currentTimeMillis();
        if (sessionStart == 0 || lastPause == 0 || now - lastPause > SESSION_GAP) {
            sessionNum = store.incrementLastSessionNum();
            sessionStart = now;
            store.setLastSessionStart(now);
            internal("da_session_start", null, null, null);
        }
        lastPause = 0;
    }

    /**
     * Internal events have type "ie", no duration and no values; page and section carry a name or
     * an action.
     */
    private void internal(String id, String page, String section, Map<String, String> attrs) {
        record(new TrackEvent("ie", id, 0, 0, 0, page, section, attrs, true));
    }

    private void record(TrackEvent event) {
        try {
            JSONObject json = new JSONObject();
            json.put("type", event.type == null ? "e" : event.type);
            json.put("id", event.id);
            int duration = event.duration;
            // Any timer for this id is removed whether or not it is used; its elapsed time fills
            // the duration only when the event's own duration is 0.
            DATracker.EventTimer timer = timedEvents.remove(event.id);
            if (timer != null && duration == 0) {
                duration = (int) timer.getElapsedDuration();
            }
            json.put("duration", duration);
            json.put("value1", event.value1);
            json.put("value2", event.value2);
            json.put("page", event.page == null ? "" : event.page);
            json.put("section", event.section == null ? "" : event.section);
            json.put("time", event.time);
            json.put("internal", event.isInternal);
            fillCommon(json);
            // Super properties go in first and the event's own attributes override them, e.g.
            // super {"plan":"free"} with attribute {"plan":"pro"} stores "pro"; an attribute with
            // a null value removes that key, as JSONObject.put does for null.
            JSONObject attrs = new JSONObject(superProperties);
            if (event.attribution != null) {
                for (Map.Entry<String, String> e : event.attribution.entrySet()) {
                    if (e.getKey() != null) {
                        attrs.put(e.getKey(), e.getValue());
                    }
                }
            }
            json.put("attributes", attrs);
            store(json);
        } catch (JSONException e) {
            Logger.error(TAG, "event " + event.id + " dropped: " + e);
        }
    }

    /**
     * Keeps the page's JSON as it is, forces type h5 and adds the time only if the page gave none;
     * super properties are not added here. Malformed JSON throws up to handleMessage, which drops
     * it.
     */
    private void recordH5(String eventJson) throws JSONException {
        JSONObject json = new JSONObject(eventJson);
        json.put("type", "h5");
        if (!json.has("time")) {
            json.put("time", System.currentTimeMillis());
        }
        fillCommon(json);
        store(json);
    }

    private void fillCommon(JSONObject json) throws JSONException {
        json.put("appKey", appId);
        json.put("channel", appChannel == null ? "" : appChannel);
        json.put("userId", userId == null ? "" : userId);
        // The device id is looked up again for every event.
        json.put("deviceId", DeviceIdUtil.getDeviceId(context));
        json.put("session", sessionNum);
        json.put("sessionStart", sessionStart);
        if (latitude != null && longitude != null) {
            json.put("lat", latitude);
            json.put("lng", longitude);
        }
    }

    /**
     * Writes the event and echoes it to the log while a remote debug session runs; Logger.error
     * prints whatever the log switch says. With upload on, it flushes once the store's count
     * reaches the bulk size, e.g. on the 50th event with the default of 50.
     */
    private void store(JSONObject json) {
        store.insertEvent(json.toString());
        if (Settings2.getInstance().getRemoteDebugToken() != null) {
            Logger.error("DA.RemoteDebug", json.toString());
        }
        Logger.debug(TAG, "stored event " + json.optString("id"));
        if (autoUpload && store.countEventsWithoutMetrics() >= Settings2.getInstance().getFlushBulkSize()) {
            flush();
        }
    }

    /** Hands the stored events to the client as one batch; they stay stored if it refuses. */
    private void flush() {
        // Rescheduled before any early return so the timer keeps running; a flush from any trigger
        // pushes the next timed one a full interval away.
        scheduleFlush();
        // Sends nothing without a client, with upload off, without an allowed network, or when
        // there is neither a new event nor a refused batch to resend.
        if (client == null || !autoUpload || !networkAllows()
                || (store.countEventsWithoutMetrics() == 0 && !pendingUnsent)) {
            return;
        }
        try {
            // New events get one head record with the next upload number and are linked to it;
            // when only a refused batch is pending, no new head is made.
            if (store.countEventsWithoutMetrics() > 0) {
                long uploadNum = store.incrementLastUploadNum();
                JSONObject head = new JSONObject();
                head.put("appKey", appId);
                head.put("token", token == null ? "" : token);
                head.put("uploadNum", uploadNum);
                head.put("os", "Android " + Build.VERSION.RELEASE);
                head.put("model", Build.MODEL);
                head.put("time", System.currentTimeMillis());
                head.put("closeWakeUp", closeWakeUp);
                long metricsId = store.insertHeadMetrics(head.toString(), uploadNum);
                store.linkEventsToMetrics(metricsId);
            }
            // Everything the store reports as pending goes in one send; on refusal it all stays
            // stored and pendingUnsent forces a retry.
            pendingUnsent = !client.send(store.getPendingJson());
            if (!pendingUnsent) {
                store.clearEventsAndHeadMetrics();
            }
        } catch (JSONException e) {
            Logger.error(TAG, "upload skipped: " + e);
        }
    }

    private void scheduleFlush() {
        // Removing first keeps at most one timer pending; the interval is read anew, so a changed
        // setting applies from the next schedule.
        removeMessages(MSG_FLUSH_TIMER);
        sendEmptyMessageDelayed(MSG_FLUSH_TIMER, Settings2.getInstance().getFlushInterval());
    }

    @SuppressWarnings("deprecation")
    private boolean networkAllows() {
        // No connectivity service, no active network and a disconnected network all count as no
        // network; with Wi-Fi only set, any other network type refuses.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return !sendOnWifiOnly || info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    private void saveSuperProperties() {
        store.setSuperProperties(new JSONObject(superProperties).toString());
    }

    /**
     * Wraps one key and value as a map; a null key gives an empty map, so the event gets no extra
     * attribute.
     */
    private static Map<String, String> pair(DATracker.Pair2<String, String> p) {
        Map<String, String> map = new HashMap<>();
        if (p.first != null) {
            map.put(p.first, p.second);
        }
        return map;
    }

    /**
     * An empty or unreadable stored string yields an empty object, so init can still finish.
     */
    private static JSONObject parse(String json) {
        try {
            return TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Flattens a JSON object with optString, e.g. {"age":30} gives "30"; a null object gives an
     * empty map.
     */
    private static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return map;
    }
}
