package im.yixin.b.qiye.module.session.teamMsgReply.model;

import java.io.Serializable;

/**
 * The message a team reply refers to: its id, its sender, its text as quoted (source) and the
 * brief of the reply itself.
 */
public class RepliedMsg implements Serializable {
    private String msgId;
    private String uid;
    private String source;
    private String brief;

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }
}
