package im.yixin.qiye.module.session.helper;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.nim.NimKit;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the push payload of an outgoing message: the payload already set on it (such as a
 * reminder sound) plus the session the receiver's tap on the push opens.
 */
public class NotificationSender {

    private static final NotificationSender INSTANCE = new NotificationSender();

    public static NotificationSender getInstance() {
        return INSTANCE;
    }

    private NotificationSender() {
    }

    public Map<String, Object> buildPushPayload(IMMessage message) {
        Map<String, Object> payload = new HashMap<>();
        if (message.getPushPayload() != null) {
            payload.putAll(message.getPushPayload());
        }
        // For the receiver a one-to-one chat is the chat with the sender; a team chat is the team.
        if (message.getSessionType() == SessionTypeEnum.Team) {
            payload.put("sessionType", 1);
            payload.put("sessionID", message.getSessionId());
        } else {
            payload.put("sessionType", 0);
            payload.put("sessionID", NimKit.getAccount());
        }
        return payload;
    }
}
