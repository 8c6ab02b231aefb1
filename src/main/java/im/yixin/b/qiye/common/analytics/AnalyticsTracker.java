package im.yixin.b.qiye.common.analytics;

// SKELETON (being written)
public class AnalyticsTracker {
}
