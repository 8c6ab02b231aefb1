/*
 * Turns meeting push messages into status-bar notifications. sendNotification handles a
 * meeting-start push and sendErrorNotification a failure push. Each builds a PendingIntent through
 * NotificationHelper and passes it to send. send builds the notification on the tel meeting
 * channel and applies the ring and vibrate choices loaded from NotificationPrefs.
 */
package im.yixin.b.qiye.module.telemeeting;

import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.NotificationPrefs;
import im.yixin.b.qiye.module.telemeeting.telbean.TelBtn;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.NotificationHelper;
import im.yixin.b.qiye.nim.NotifyChannel;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelFailureData;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelFailureMsg;
import im.yixin.b.qiye.nim.fnpush.msg.PushTelStartMsg;
import im.yixin.qiye.R;

import java.util.ArrayList;

public class TelConHelp {

    public static void sendNotification(PushTelStartMsg pushTelStartMsg) {
        ArrayList<TelBookConferenceResInfo> list = pushTelStartMsg.getData().getList();
        // A null or empty meeting list produces no notification.
        if (list == null || list.size() == 0) {
            return;
        }
        String tittle;
        Bundle bundle;
        // One meeting opens TelMainActivity with that meeting's detail bundle. With several
        // meetings the title carries the count (3 meetings pass 3 to the format), and the bundle
        // holds only from_notify set to true.
        if (list.size() == 1) {
            tittle = AppState.getStringRes(R.string.tel_meeting_will_start);
            bundle = TelDetailActivity.getBundle(list.get(0));
        } else {
            tittle = AppState.getFormattedString(R.string.tel_meeting_will_start2, list.size());
            bundle = new Bundle();
            bundle.putBoolean("from_notify", true);
        }
        PendingIntent pendingIntent = NotificationHelper.getPendingIntent(TelMainActivity.class, bundle);
        send(tittle, pendingIntent);
    }

    public static void sendErrorNotification(PushTelFailureMsg pushTelFailureMsg) {
        if (pushTelFailureMsg == null) {
            return;
        }
        PushTelFailureData data = pushTelFailureMsg.getData();
        TelBtn[] buttons = data.getButtons();
        if (buttons == null || buttons.length <= 0) {
            return;
        }
        // Only the first button's URL is used as the web page target; a null or empty button array
        // has already ended the method.
        String url = buttons[0].getUrl();
        String content = data.getContent();
        Bundle bundle = CommonWebView.getBundle(url, 0, false, null);
        // No notification is shown when CommonWebView cannot build a bundle for the URL.
        if (bundle == null) {
            return;
        }
        PendingIntent pendingIntent = NotificationHelper.getPendingIntent(CommonWebView.class, bundle);
        send(content, pendingIntent);
    }

    private static void send(String tittle, PendingIntent pendingIntent) {
        Context context = AppState.getContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotifyChannel.TEL_MEETING.id);
        builder.setAutoCancel(true).
                setContentTitle(context.getString(R.string.app_name)).
                setContentText(tittle).
                setTicker(AppState.getStringRes(R.string.tele_lable)).
                setSmallIcon(NimKit.getNotificationIcon());
        StatusBarNotificationConfig config = NotificationPrefs.loadConfig();
        // Sound is added only when ringing is enabled in the saved config.
        if (config.ring) {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131689480"));
        }

        // The vibration waits 1000 ms, vibrates 1000 ms, then pauses 1000 ms; the green light
        // blinks 1000 ms on and 2000 ms off.
        if (config.vibrate)
            builder.setVibrate(new long[]{1000, 1000, 1000}).setLights(0xFF00FF00, 1000, 2000);
        builder.setContentIntent(pendingIntent);
        // Start and failure notifications both use the same fixed id 34783.
        NotificationHelper.showNotification(34783, builder);
    }

}
