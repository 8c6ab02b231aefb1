/*
 * Finds the activity a tapped push notification opens: the component of the package's launch
 * intent, or WelcomeActivity when there is no launch intent or it names no component.
 */
package im.yixin.app.qiye.module.mixpush;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import im.yixin.b.qiye.module.main.activity.WelcomeActivity;

/**
 * Where a tapped push notification opens the app: the app's launch activity.
 */
public class MixPushLaunchHelper {

    public static ComponentName getLaunchComponent(Context context) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            return launch.getComponent();
        }
        return new ComponentName(context, WelcomeActivity.class);
    }
}
