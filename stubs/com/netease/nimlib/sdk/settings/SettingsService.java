// Local stand-in for the IM SDK (SettingsService): whether phones get pushes while a desktop client is online.
package com.netease.nimlib.sdk.settings;

import com.netease.nimlib.sdk.InvocationFuture;

public interface SettingsService {
    boolean isMultiportPushOpen();

    InvocationFuture<Void> updateMultiportPushConfig(boolean open);
}
