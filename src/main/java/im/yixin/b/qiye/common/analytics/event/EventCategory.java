/*
 * Wraps the category text of a tracked event; value() and toString() both return it as given, null
 * included.
 */
package im.yixin.b.qiye.common.analytics.event;

/**
 * The category of a tracked event.
 */
public final class EventCategory {
    private final String value;

    public EventCategory(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
