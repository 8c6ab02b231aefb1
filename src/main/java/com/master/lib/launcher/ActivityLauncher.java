/*
 * Builds the explicit intents for both hops of the relay. The three startTransferType methods
 * start TransferActivity from the host with an action type, an account token and a matching
 * request code. TransferActivity then calls startLoginActivity or startComposeActivity to reach
 * the mail app screens named in Constants. Every launch goes through startActivityForResult, so
 * results flow back to the activity passed in.
 */
package com.master.lib.launcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.master.lib.activity.TransferActivity;

public class ActivityLauncher {

    /**
     * Type 1 pairs with request code 1001, and the caller's onActivityResult then sees the result
     * codes 200 to 205 that TransferActivity maps.
     */
    public static void startTransferType1(Activity activity, String token) {
        Intent intent = new Intent(activity, TransferActivity.class);
        intent.putExtra(Constants.REQUEST_ACTION_TYPE, 1);
        intent.putExtra(Constants.REQUEST_BUNDLE_DATA_ACCOUNT, token);
        activity.startActivityForResult(intent, Constants.ACTIVITY_REQUEST_CODE_START_LOGIN);
    }

    public static void startTransferType3(Activity activity, String token) {
        Intent intent = new Intent(activity, TransferActivity.class);
        intent.putExtra(Constants.REQUEST_ACTION_TYPE, 3);
        intent.putExtra(Constants.REQUEST_BUNDLE_DATA_ACCOUNT, token);
        activity.startActivityForResult(intent, Constants.ACTIVITY_REQUEST_CODE_START_LOGIN_ACTION);
    }

    public static void startTransferType2(Activity activity, String token) {
        Intent intent = new Intent(activity, TransferActivity.class);
        intent.putExtra(Constants.REQUEST_ACTION_TYPE, 2);
        intent.putExtra(Constants.REQUEST_BUNDLE_DATA_ACCOUNT, token);
        activity.startActivityForResult(intent, Constants.ACTIVITY_REQUEST_CODE_START_COMPOSE_ACTION);
    }

    public static void startLoginActivity(Activity activity,String token, int actionType, int requestType) {
        // The explicit component targets a class in another package, so startActivityForResult
        // throws ActivityNotFoundException when that app is not installed.
        ComponentName mailLoginComponentName = new ComponentName(Constants.MAIL_APP_PACKAGE,
                Constants.MAIL_APP_LOGIN_CLASS);
        Intent intent = new Intent();
        intent.putExtra(Constants.REQUEST_BUNDLE_DATA_ACCOUNT, token);
        intent.putExtra(Constants.REQUEST_ACTION_TYPE, actionType);
        intent.setComponent(mailLoginComponentName);
        activity.startActivityForResult(intent, requestType);
    }

    public static void startComposeActivity(Activity activity,String token) {
        ComponentName mailLoginComponentName = new ComponentName(Constants.MAIL_APP_PACKAGE,
                Constants.MAIL_APP_COMPOSE_CLASS);
        Intent intent = new Intent();
        // Unlike the login path, no action type is sent to the compose screen.
        intent.putExtra(Constants.REQUEST_BUNDLE_DATA_ACCOUNT, token);
        intent.setComponent(mailLoginComponentName);
        activity.startActivityForResult(intent, Constants.ACTIVITY_REQUEST_CODE_START_COMPOSE_ACTION);
    }

}
