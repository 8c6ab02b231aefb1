// Local stand-in for the IM SDK (MsgAttachment): an attachment serialises itself to the text kept with its message.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
