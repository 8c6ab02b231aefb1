/*
 * Reply-type message attachment holding one RepliedMsg, which parseData fills from the incoming
 * JSON object and packData turns back into JSON, both through fastjson.
 */
package im.yixin.b.qiye.module.session.teamMsgReply.attachment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.session.attachment.BaseAttachment;
import im.yixin.b.qiye.module.session.teamMsgReply.model.RepliedMsg;

public class ReplyAttachment extends BaseAttachment {

    private RepliedMsg repliedMsg;

    public ReplyAttachment() {
        super(15);
    }

    public void setRepliedMsg(RepliedMsg repliedMsg) {
        this.repliedMsg = repliedMsg;
    }

    public RepliedMsg getRepliedMsg() {
        return repliedMsg;
    }

    @Override
    protected void parseData(JSONObject data) {
        try {
            // A failed conversion is only printed, so repliedMsg keeps its earlier value, which is
            // null for a fresh instance.
            repliedMsg = JSON.toJavaObject(data, RepliedMsg.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JSONObject packData() {
        return (JSONObject) JSONObject.toJSON(repliedMsg);
    }
}
