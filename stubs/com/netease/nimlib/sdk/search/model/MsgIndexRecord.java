// Local stand-in for the IM SDK (MsgIndexRecord): a full-text search hit: the session, the matching message and how many matched.
package com.netease.nimlib.sdk.search.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.Serializable;

public interface MsgIndexRecord extends Serializable {
    String getSessionId();

    SessionTypeEnum getSessionType();

    IMMessage getMessage();

    String getText();

    String getQuery();

    int getCount();
}
