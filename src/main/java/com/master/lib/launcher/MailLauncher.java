/*
 * Entry point for host code. launch turns a LaunchRequest into the matching transfer through
 * ActivityLauncher, and checkMailAppStatus reports whether the mail app's package is present and
 * new enough.
 */
package com.master.lib.launcher;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Mail App响应Request类
 */

public class MailLauncher {


    public void launch(Activity activity, LaunchRequest request) {
        if (activity == null || request == null) {
            return;
        }
        int actionType = request.getType();
        // An unknown type starts nothing and reports nothing.
        switch (actionType) {
            case LaunchRequest.LOGIN_OR_REGITER:
                ActivityLauncher.startTransferType1(activity, request.getAccount());
                break;
            case LaunchRequest.COMPOSE_CHOOSE_ACCOUNT:
                ActivityLauncher.startTransferType2(activity,request.getAccount());
                break;
            case LaunchRequest.LOGIN_ACTION:
                ActivityLauncher.startTransferType3(activity,request.getAccount());
                break;
        }

    }

    public int checkMailAppStatus(Activity activity) {
        if (activity == null) {
            return LaunchRequest.CHECK_APP_NOT_INSTALL;
        }
        try {
            PackageInfo packageInfo;
            PackageManager pm = activity.getPackageManager();
            if (pm != null) {
                packageInfo = pm.getPackageInfo(LaunchRequest.TARGET_APP_PACKAGE_NAME, 0);
            } else {
                return LaunchRequest.CHECK_APP_NOT_INSTALL;
            }
            if (packageInfo != null) {
                // Compares versionCode with the minimum of 88: 88 or higher gives
                // CHECK_APP_SUCCESS, while 87 gives CHECK_APP_UPDATE.
                if (packageInfo.versionCode >= LaunchRequest.TARGET_APP_MIN_VERSION_CODE) {
                    return LaunchRequest.CHECK_APP_SUCCESS;
                } else {
                    return LaunchRequest.CHECK_APP_UPDATE;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not found yields CHECK_APP_NEED_CHECK, while a null activity or
            // PackageManager yields CHECK_APP_NOT_INSTALL.
            return LaunchRequest.CHECK_APP_NEED_CHECK;
        }
        // Reached only when getPackageInfo returns null.
        return LaunchRequest.CHECK_APP_NOT_INSTALL;
    }


}
