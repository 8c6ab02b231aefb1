/*
 * Wraps DATracker behind static helpers that do nothing unless FeatureConfig.isSyncEnabled() is
 * true. The flag is checked on every call rather than once at startup. initTracker enables the
 * tracker with device and app details. The remaining methods forward events, timers, login state
 * and a user profile to the tracker's singleton. Events are identified by the string values from
 * Events.EventType or by raw ids.
 */
package im.yixin.b.qiye.common.tracking;

import android.content.Context;

import com.netease.mobidroid.DATracker;

import im.yixin.b.qiye.common.config.app.AppInfo;
import im.yixin.b.qiye.common.config.app.FeatureConfig;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.model.Contact;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
    public static final void initTracker() {
        if (FeatureConfig.isSyncEnabled()) {
            Context context = AppState.getContext();
            // The two trailing booleans are passed straight to DATracker; remote debugging and
            // logging are then switched off explicitly.
            DATracker.enableTracker(context, AppInfo.getMacId(), AppInfo.getVersion(), AppState.getLanguage(), true, false);
            DATracker.getInstance().enableRemoteDebug(false);
            DATracker.getInstance().enableLog(false);
        }
    }

    /**
     * Converts the enum to its string id and reuses the plain-string path, so both entry points
     * share the feature check.
     */
    public static void trackEvent2(Events.EventType eventType, Map<String, String> properties) {
        sendEvent(eventType.value(), properties);
    }

    public static void sendEvent(String eventId, Map<String, String> properties) {
        if (FeatureConfig.isSyncEnabled()) {
            DATracker.getInstance().trackEvent(eventId, properties);
        }
    }

    public static void login() {
        if (FeatureConfig.isSyncEnabled()) {
            DATracker.getInstance().loginUser(AppState.getAccount());
        }
    }

    public static void logout() {
        if (FeatureConfig.isSyncEnabled()) {
            DATracker.getInstance().logoutUser();
        }
    }

    /**
     * Starts a DATracker timer keyed by the event's string id.
     */
    public static final void startTimer(Events.EventType eventType) {
        if (FeatureConfig.isSyncEnabled()) {
            DATracker.getInstance().trackTimer(eventType.value());
        }
    }

    /**
     * Builds the profile from the current user name plus the contact's bound mobile, email and
     * real name. It then calls setOnce on the tracker's People object. The contact must be
     * non-null.
     */
    public static final void setUserProfile(Contact contact) {
        if (FeatureConfig.isSyncEnabled()) {
            DATracker.People people = DATracker.getInstance().getPeople();
            Map<String, String> profile = new HashMap<>();
            profile.put("app_account", AppState.getUserName());
            profile.put("phone", contact.getBindMobile());
            profile.put("email", contact.getEmail());
            profile.put("name", contact.getRealName());
            people.setOnce(profile);
        }
    }
}
