// Local stand-in for the IM SDK (StatusCode): the login status of the account.
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN(0),
    NET_BROKEN(1),
    CONNECTING(2),
    LOGINING(3),
    SYNCING(4),
    LOGINED(5),
    FORBIDDEN(6),
    PWD_ERROR(7);

    private final int value;

    StatusCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** States the SDK does not leave by logging in again on its own. */
    public boolean wontAutoLogin() {
        return this == FORBIDDEN || this == PWD_ERROR;
    }
}
