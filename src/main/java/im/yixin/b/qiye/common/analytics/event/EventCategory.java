package im.yixin.b.qiye.common.analytics.event;

// SKELETON (being written)
public class EventCategory {
}
