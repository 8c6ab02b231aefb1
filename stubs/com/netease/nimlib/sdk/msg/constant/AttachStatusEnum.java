// Local stand-in for the IM SDK (AttachStatusEnum): the transfer state of a message attachment.
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def,
    transferring,
    transferred,
    fail;
}
