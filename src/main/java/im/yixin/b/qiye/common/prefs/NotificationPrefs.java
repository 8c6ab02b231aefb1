package im.yixin.b.qiye.common.prefs;

// SKELETON (being written)
public class NotificationPrefs {
}
