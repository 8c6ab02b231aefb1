/*
 * Wraps the label text of a tracked event; value() and toString() both return it as given, null
 * included.
 */
package im.yixin.b.qiye.common.analytics.event;

/**
 * The label of a tracked event.
 */
public final class EventLabel {
    private final String value;

    public EventLabel(String value) {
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
