// Local stand-in for the IM SDK (NIMClient): hands out the services, all kept by one in-process store (NimStore).
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;

public class NIMClient {

    /** Sets the context and options; with a login info the account is logged in at once. */
    public static void init(Context context, LoginInfo info, SDKOptions options) {
        NimStore.get().init(context, options);
        if (info != null) {
            NimStore.get().login(info);
        }
    }

    public static <T> T getService(Class<T> clazz) {
        NimStore store = NimStore.get();
        if (!clazz.isInstance(store)) {
            throw new IllegalArgumentException("no such service: " + clazz.getName());
        }
        return clazz.cast(store);
    }

    public static String getSdkStorageDirPath() {
        return NimStore.get().getStorageDir().getPath();
    }

    public static void toggleNotification(boolean on) {
        NimStore.get().setNotificationOn(on);
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        NimStore.get().setNotificationConfig(config);
    }
}
