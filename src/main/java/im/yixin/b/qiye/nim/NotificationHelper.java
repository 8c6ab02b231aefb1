/*
 * Creates Android notification channels and posts and cancels notifications through the system
 * NotificationManager. init registers one channel per NotifyChannel value. showNotification builds
 * the notification, makes sure its channel exists on Android O and later, then posts it under the
 * caller's id, so an id passed again replaces the earlier notification. getPendingIntent gives
 * notifications a tap target that opens with MainActivity beneath it in the back stack.
 */
package im.yixin.b.qiye.nim;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.main.activity.MainActivity;

public class NotificationHelper {

    /**
     * Repeated calls are harmless, because createNotificationChannel skips any channel id that
     * already exists.
     */
    public static final void init() {
        NotifyChannel[] channels = NotifyChannel.values();
        for (NotifyChannel channel : channels) {
            createNotificationChannel(channel);
        }
    }


    private static void createNotificationChannel(NotifyChannel channel) {
        // Below Android O there is no channel API. A null channel, which getById returns for an
        // unknown id, is also ignored.
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.O) && channel != null) {
            NotificationManager notificationManager
                    = (NotificationManager) AppState.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                //根据channelId查找已创建的channel
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channel.id);
                // An existing channel is never rebuilt, so later edits to a NotifyChannel's name
                // or importance do not reach a channel already created on the device.
                if (notificationChannel == null) {
                    notificationChannel = buildMessageChannel(channel);
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
        }
    }

    private static NotificationChannel buildMessageChannel(NotifyChannel notifyChannel) {
        // The upgrade channel gets minimum importance; every other channel gets high importance.
        NotificationChannel channel = new NotificationChannel(
                notifyChannel.id,
                notifyChannel.name,
                NotifyChannel.isUpgrade(notifyChannel.id) ? NotificationManager.IMPORTANCE_MIN : NotificationManager.IMPORTANCE_HIGH); //重要级别：高。作用：横幅，声音
        channel.setDescription(notifyChannel.desc);
        //设置桌面图标右上角的圆点
        channel.setShowBadge(true);
        return channel;
    }

    public static void showNotification(int id, NotificationCompat.Builder builder) {
        NotificationManager notificationManager = (NotificationManager) AppState.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // The channel check runs before notify, so a notification still has its channel even if
        // init was not called first.
        checkNotification(notification);
        notificationManager.notify(id, notification);
    }

    private static void checkNotification(Notification notification) {
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.O)) {
            // 确保通知所用的channel已创建
            NotifyChannel channel = NotifyChannel.getById(notification.getChannelId());
            createNotificationChannel(channel);
        }
    }

    public static void cancelById(int notificationId) {
        NotificationManager notificationManager = (NotificationManager) AppState.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    public static void cancelAll() {
        NotificationManager notificationManager = (NotificationManager) AppState.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    public static PendingIntent getPendingIntent(Class targetCls, Bundle bundle) {

        Context context = AppState.getContext();
        Intent intent = new Intent(context, targetCls);
        if (bundle != null)
            intent.putExtras(bundle);

        Intent backIntent = new Intent(context, MainActivity.class);
        backIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(context);
        // MainActivity is added first and the target on top, so pressing back from the target
        // lands on MainActivity.
        taskStackBuilder.addNextIntent(backIntent);
        taskStackBuilder.addNextIntent(intent);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.M)) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The request code is fixed at 1000, so with FLAG_UPDATE_CURRENT a later call for the same
        // target class replaces the extras of an earlier pending one. FLAG_IMMUTABLE is added only
        // from M upward, where the flag exists.
        return taskStackBuilder.getPendingIntent(1000, flags);
    }

}
