// Local stand-in for the IM SDK (MsgDirectionEnum): sent or received, seen from the logged-in account.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out,
    In;
}
