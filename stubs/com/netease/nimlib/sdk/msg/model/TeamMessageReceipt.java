// Local stand-in for the IM SDK (TeamMessageReceipt): a change of a team message's read count.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public interface TeamMessageReceipt extends Serializable {
    String getMsgId();

    int getAckCount();

    int getUnAckCount();
}
