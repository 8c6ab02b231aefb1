/*
 * Shows and cancels a single app notification through the system NotificationManager, using the
 * system notice icon's resource id as the notification id.
 */
package im.yixin.qiye.module.session.helper;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

public class NotificationHelper2 {

    public static void showNotification(NotificationCompat.Builder builder) {
        NotificationManager manager = (NotificationManager) AppState.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Reusing that id means each new notification replaces the previous one, and
        // cancelNotification removes whichever one is showing.
        manager.notify(R.drawable.system_notice_icon, builder.build());
    }

    public static void cancelNotification() {
        NotificationManager manager = (NotificationManager) AppState.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(R.drawable.system_notice_icon);
    }
}
