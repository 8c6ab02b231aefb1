/*
 * Message attachment that carries TeamAVChatData, turning it into JSON and back with fastjson
 * through BaseAttachment's packData and parseData.
 */
package im.yixin.b.qiye.module.audiovideo.teamchat;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.session.attachment.BaseAttachment;

/**
 * 类描述：多人音视频聊天附件
 */
public class TeamAVChatAttachment extends BaseAttachment {

    // 数据|Data
    private TeamAVChatData mTeamAVChat;

    /**
     * Fixes this attachment's code at 102 for BaseAttachment.
     */
    public TeamAVChatAttachment() {
        super(102);
    }

    public void setData(TeamAVChatData avChat) {
        mTeamAVChat = avChat;
    }

    /**
     * If conversion throws, the stack trace is printed and mTeamAVChat keeps its earlier value,
     * possibly null.
     */
    @Override
    protected void parseData(JSONObject data) {
        try {
            mTeamAVChat = JSON.toJavaObject(data, TeamAVChatData.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TeamAVChatData getData() {
        return mTeamAVChat;
    }

    /**
     * The cast relies on fastjson turning a bean into a JSONObject; the field names become the
     * JSON keys.
     */
    @Override
    protected JSONObject packData() {
        return (JSONObject) JSONObject.toJSON(mTeamAVChat);
    }

}
