/*
 * Keeps a local-only "system notice" conversation under a fixed session id. receiveNotice stores
 * each non-empty notice as an inbound, already-successful text message and raises a notification
 * for it. The shared static notifyEnabled flag decides whether that notification appears.
 * setCurrentSession clears the flag while that session is the current one, and enableNotify and
 * disableNotify set it directly. isSelfTargeted checks whether a team member-change event names
 * the logged-in account.
 */
package im.yixin.qiye.module.session.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.main.activity.WelcomeActivity;
import im.yixin.b.qiye.module.session.activity.P2PMessageActivity;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.NotificationConfigHelper;
import im.yixin.b.qiye.nim.NotificationHelper;
import im.yixin.qiye.R;
import im.yixin.qiye.module.session.SessionLauncher;

import java.util.ArrayList;

public class SystemNoticeHelper {

    /**
     * Resolved once when the class loads, so AppState must be able to return string resources
     * before this class is first used.
     */
    private static final String noticeTitle = AppState.getStringRes(R.string.auto_gen_stringid277);

    public static String getSessionId() {
        return "System_Notice_SessionID";
    }

    public static String getNoticeTitle() {
        return noticeTitle;
    }

    /**
     * A null session id gives false.
     */
    public static boolean isSystemNoticeSession(String sessionId) {
        return getSessionId().equals(sessionId);
    }

    public static void receiveNotice(String text) {

        if(TextUtils.isEmpty(text)) {
            return;
        }

        // The sender is set to the session id itself and the direction to In, so the notice shows
        // as received from the system session. Status success keeps it from looking unsent.
        IMMessage message = MessageBuilder.createTextMessage(getSessionId(), SessionTypeEnum.P2P, text);
        message.setFromAccount(getSessionId());
        message.setStatus(MsgStatusEnum.success);
        message.setDirect(MsgDirectionEnum.In);

        NIMClient.getService(MsgService.class).saveMessageToLocal(message, true);

        showNotification(message);
    }

    public static boolean notifyEnabled = true;

    public static void enableNotify() {
        notifyEnabled = true;
    }

    public static void disableNotify() {
        notifyEnabled = false;
    }

    public static void setCurrentSession(String sessionId) {
        // Notifications are off exactly while the system notice session is the current one. Any
        // other id, including null, turns them back on.
        notifyEnabled = !getSessionId().equals(sessionId);
    }

    public static void showNotification(IMMessage message) {
        if(message == null) return;

        Context context = AppState.getContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setContentText(message.getContent())
                .setContentTitle(AppState.getStringRes(R.string.auto_gen_stringid277))
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131689480"))
                .setSmallIcon(NimKit.getNotificationIcon())
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.system_notice_icon)) // 图标
                .setVibrate(new long[]{1000, 1000, 1000})
                .setLights(Color.GREEN, 1000, 2000);

        Intent intent = new Intent(context, WelcomeActivity.class);
        ArrayList<IMMessage> messages = new ArrayList<>(1);
        messages.add(message);
        intent.putExtra("com.netease.nim.EXTRA.NOTIFY_CONTENT", messages);
        builder.setContentIntent(NotificationHelper.getPendingIntent(P2PMessageActivity.class,
                P2PMessageActivity.buildLaunchExtras(message.getSessionId(), SessionLauncher.getRecentSessionOptions(), false)));

        // Both the global notification setting and notifyEnabled must be on; otherwise the message
        // stays saved but silent.
        if (NotificationConfigHelper.isNotificationOn() && notifyEnabled) {
            NotificationHelper2.showNotification(builder);
        }
    }

    /**
     * Returns false for a null attachment or when no account is logged in. Otherwise it returns
     * whether the attachment's targets contain the current account.
     */
    public static boolean isSelfTargeted(MemberChangeAttachment attachment) {
        if (attachment != null && !TextUtils.isEmpty(NimKit.getAccount())) {
            if (attachment.getTargets().contains(NimKit.getAccount())) {
                return true;
            }
        }
        return false;
    }
}
