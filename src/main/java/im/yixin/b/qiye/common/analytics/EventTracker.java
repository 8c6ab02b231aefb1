package im.yixin.b.qiye.common.analytics;

import java.util.Map;

import im.yixin.b.qiye.common.analytics.event.EventAction;
import im.yixin.b.qiye.common.analytics.event.EventCategory;
import im.yixin.b.qiye.common.analytics.event.EventLabel;

/**
 * Something that records usage events: a category (the screen), an action and a label.
 */
public interface EventTracker {
    void trackEvent(EventCategory category, EventAction action, EventLabel label, Map<String, String> extra);

    void trackEvent(String category, String action, String label, Map<String, String> extra);
}
