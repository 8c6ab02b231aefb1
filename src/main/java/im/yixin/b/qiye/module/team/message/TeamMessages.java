/*
 * Builds tip messages whose meaning is carried in the remote extension: a map with a "type" code
 * from TeamMessageType and, for revoke and add-team tips, a JSON "body". Revoke and urge tips are
 * returned already marked successful for the caller to handle. The add-team tip is sent straight
 * into the team session through IMMessageHelper. None of these tips adds to the unread count.
 */
package im.yixin.b.qiye.module.team.message;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.module.session.helper.IMMessageHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeamMessages {

    /**
     * Returns null for a null message. The body records who revoked the message, whether the
     * revoker was its sender, and whether the revoke was local only. The tip goes into the
     * original message's session with the same session type.
     */
    public static IMMessage createRevokeMessage(IMMessage message, String operator, boolean isLocalOnly) {
        if (message == null) {
            return null;
        }
        JSONObject body = new JSONObject();
        body.put("revoke_account", operator);
        body.put("revoke_session_id", message.getSessionId());
        body.put("revoke_do_self", TextUtils.equals(operator, message.getFromAccount()));
        body.put("revoke_from_local",isLocalOnly);
        // Only text messages keep their content, along with any mentions listed under team_refer.
        // The mentions are copied as uid and location pairs and stored as a JSON string, not a
        // JSON array.
        if (message.getMsgType() == MsgTypeEnum.text) {
            body.put("revoke_msg_content", message.getContent());
            if (message.getRemoteExtension() != null && message.getRemoteExtension().get("team_refer") != null && message.getRemoteExtension().get("team_refer") instanceof List) {
                JSONArray atList = new JSONArray();
                List<Map<String, Object>> referInfoList = (List<Map<String, Object>>) message.getRemoteExtension().get("team_refer");
                for (Map<String, Object> referInfo : referInfoList) {
                    String uid = (String) referInfo.get("uid");
                    // Each refer entry must carry an Integer location, since the value is unboxed
                    // directly.
                    int location = (Integer) referInfo.get("location");
                    JSONObject json = new JSONObject();
                    json.put("uid", uid);
                    json.put("location", location);
                    atList.add(json);
                }
                body.put("revoke_msg_at_uids", atList.toJSONString());
            }
        }
        return createTipMessage(message.getSessionId(), TeamMessageType.REVOKE.getId(), message.getSessionType(), body);
    }

    public static void sendAddTeamTip(String teamId, String addUId, String byInvitId) {
        JSONObject body = new JSONObject();
        body.put("addUid", addUId);
        body.put("fromUid", byInvitId);
        sendTipMessage(teamId, TeamMessageType.BARCODE_ADD_TEAM.getId(), body);
    }

    /**
     * Tips sent this way also have push turned off, which createTipMessage and createUrgeMessage
     * do not do.
     */
    private static void sendTipMessage(String sessionID, int type, JSONObject body) {
        Map<String, Object> messageBody = new HashMap<String, Object>(2);
        messageBody.put("type", type);
        messageBody.put("body", body);
        IMMessage customMessage = MessageBuilder.createTipMessage(sessionID, SessionTypeEnum.Team);
        customMessage.setRemoteExtension(messageBody);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        config.enablePush = false;
        customMessage.setConfig(config);
        IMMessageHelper.sendMessage2(customMessage,false);
    }


    /**
     * Returns null for an empty session id. The tip goes into a one-to-one session and carries
     * only the accept or refuse code, with no body.
     */
    public static IMMessage createUrgeMessage(String sessionId, boolean isAccept) {
        if (TextUtils.isEmpty(sessionId)) {
            return null;
        }
        Map<String, Object> messageBody = new HashMap<>();
        messageBody.put("type", isAccept ? TeamMessageType.URGE_ACCEPT.getId() : TeamMessageType.URGE_REFUSED.getId());
        IMMessage customMessage = MessageBuilder.createTipMessage(sessionId, SessionTypeEnum.P2P);
        customMessage.setRemoteExtension(messageBody);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        customMessage.setConfig(config);
        customMessage.setStatus(MsgStatusEnum.success);
        return customMessage;
    }

    /**
     * Builds the tip for the given session type and sets its status to success without sending it.
     */
    private static IMMessage createTipMessage(String sessionID, int type, SessionTypeEnum sessionType, JSONObject body) {
        Map<String, Object> messageBody = new HashMap<String, Object>();
        messageBody.put("type", type);
        messageBody.put("body", body);
        IMMessage customMessage = MessageBuilder.createTipMessage(sessionID, sessionType);
        customMessage.setRemoteExtension(messageBody);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        customMessage.setConfig(config);
        customMessage.setStatus(MsgStatusEnum.success);
        return customMessage;
    }


}
