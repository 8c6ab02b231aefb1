// Local stand-in for the IM SDK (LoginSyncStatus): how far the data sync after a login has come.
package com.netease.nimlib.sdk.auth.constant;

public enum LoginSyncStatus {
    NO_BEGIN,
    BEGIN_SYNC,
    SYNC_COMPLETED;
}
