package im.yixin.b.qiye.common.analytics;

import android.app.Activity;

import com.netease.mobidroid.DATracker;

import java.util.Map;

import im.yixin.b.qiye.common.analytics.event.EventAction;
import im.yixin.b.qiye.common.analytics.event.EventCategory;
import im.yixin.b.qiye.common.analytics.event.EventLabel;
import im.yixin.b.qiye.common.config.app.FeatureConfig;
import im.yixin.b.qiye.common.tracking.Analytics;

/**
 * A screen's events for the analytics tracker: the event is the action, recorded with the
 * category as its page and the label as its section; the screen's pauses and resumes are passed
 * on so the tracker knows when the app is in use.
 */
public class AnalyticsTracker implements EventTracker {

    /** Starts the tracker if it is not running yet. */
    public static void init(Activity activity) {
        if (FeatureConfig.isSyncEnabled() && DATracker.getInstance() == null) {
            Analytics.initTracker();
        }
    }

    private static DATracker tracker() {
        return FeatureConfig.isSyncEnabled() ? DATracker.getInstance() : null;
    }

    public void onResume() {
        DATracker tracker = tracker();
        if (tracker != null) {
            tracker.resume();
        }
    }

    public void onPause() {
        DATracker tracker = tracker();
        if (tracker != null) {
            tracker.close();
        }
    }

    @Override
    public void trackEvent(EventCategory category, EventAction action, EventLabel label, Map<String, String> extra) {
        trackEvent(category == null ? null : category.value(), action == null ? null : action.value(),
                label == null ? null : label.value(), extra);
    }

    @Override
    public void trackEvent(String category, String action, String label, Map<String, String> extra) {
        DATracker tracker = tracker();
        if (tracker != null && action != null) {
            tracker.trackEvent(action, category, label, extra);
        }
    }
}
