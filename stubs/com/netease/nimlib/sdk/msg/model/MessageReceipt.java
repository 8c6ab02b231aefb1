// Local stand-in for the IM SDK (MessageReceipt): a peer has read the messages of a one-to-one session up to a time.
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public interface MessageReceipt extends Serializable {
    String getSessionId();

    long getTime();
}
