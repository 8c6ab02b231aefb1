// Local stand-in for the IM SDK (NotificationAttachment): a team event kept as a message in the team's session.
package com.netease.nimlib.sdk.msg.attachment;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.constant.NotificationType;

public class NotificationAttachment implements MsgAttachment {
    private final NotificationType type;

    public NotificationAttachment(NotificationType type) {
        this.type = type;
    }

    public NotificationType getType() {
        return type;
    }

    protected JSONObject save() {
        JSONObject json = new JSONObject();
        json.put("type", type.name());
        return json;
    }

    @Override
    public String toJson(boolean send) {
        return save().toJSONString();
    }
}
