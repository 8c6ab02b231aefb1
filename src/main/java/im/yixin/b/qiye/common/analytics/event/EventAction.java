/*
 * Wraps the action text of a tracked event; value() and toString() both return it as given, null
 * included.
 */
package im.yixin.b.qiye.common.analytics.event;

/**
 * The action of a tracked event.
 */
public final class EventAction {
    private final String value;

    public EventAction(String value) {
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
