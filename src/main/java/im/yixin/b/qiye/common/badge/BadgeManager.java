/*
 * Keeps the last unread count it was given and broadcasts a badge-count update intent to launchers
 * only when that count changes.
 */
package im.yixin.b.qiye.common.badge;

import android.content.Context;
import android.content.Intent;

import im.yixin.app.qiye.model.state.AppState;

/**
 * The unread count on the app's launcher icon, sent to launchers that show badges.
 */
public class BadgeManager {
    private static final BadgeManager INSTANCE = new BadgeManager();

    /**
     * Starts at -1, so the first call with any count of zero or more sends a broadcast.
     */
    private int count = -1;

    public static BadgeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void updateBadgeCount(int unread) {
        if (unread == count) {
            return;
        }
        // The count is stored before the context check, so a call made while there is no context
        // is not sent again later for the same count.
        count = unread;
        Context context = AppState.getContext();
        if (context == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        // Negative counts are sent as zero.
        intent.putExtra("badge_count", Math.max(0, unread));
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launcherClass(context));
        context.sendBroadcast(intent);
    }

    private static String launcherClass(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return launch == null || launch.getComponent() == null ? "" : launch.getComponent().getClassName();
    }
}
