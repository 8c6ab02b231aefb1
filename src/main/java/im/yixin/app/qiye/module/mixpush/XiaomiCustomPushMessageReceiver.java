/*
 * Handles Xiaomi push callbacks. A tap on a notification that has a title brings the app's launch
 * screen forward. A successful "register" result stores the first returned argument as the push
 * token in MixPushConfig2, sets the push type to 2, and then calls FNHttpClient.registerMixPush.
 * The pass-through, arrival and general command callbacks do nothing.
 */
package im.yixin.app.qiye.module.mixpush;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.nimlib.sdk.mixpush.MiPushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import im.yixin.b.qiye.network.http.FNHttpClient;

import java.util.List;

public class XiaomiCustomPushMessageReceiver extends MiPushMessageReceiver {
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    @Override
    public void onNotificationMessageClicked(final Context context, MiPushMessage message) {
        // A message with a null or empty title starts nothing.
        if (message == null || TextUtils.isEmpty(message.getTitle())) {
            return;
        }
        Intent i = new Intent();
        i.setComponent(MixPushLaunchHelper.getLaunchComponent(context));
        // CLEAR_TOP with SINGLE_TOP brings an existing launch activity forward instead of stacking
        // a new copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        i.setAction("android.intent.action.VIEW");
        // A receiver context is not an activity, and starting an activity from it requires
        // NEW_TASK.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        if (message != null) {
            String command = message.getCommand();
            if ("register".equals(command)) {
                List<String> arg = message.getCommandArguments();
                if (arg != null && arg.size() > 0) {
                    // The token and type are written before registerMixPush runs, so both are set
                    // when it is called. A null or empty argument list leaves them untouched and
                    // skips the call.
                    MixPushConfig2.pushToken = arg.get(0);
                    MixPushConfig2.pushType = 2;
                    FNHttpClient.registerMixPush();
                }
            }
        }
    }
}
