package im.yixin.b.qiye.module.teamsns.model;

import java.io.Serializable;

/**
 * 与我相关的消息：type 2 评论，3 赞；object 为该评论或赞
 */
public class TSMessage implements Serializable {

    private int type;

    /**
     * Parsed as a comment, so a type 2 object can be used as one; a like only fills the base fields.
     */
    private TSComment object;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TSBaseFeed getObject() {
        return object;
    }

    public void setObject(TSComment object) {
        this.object = object;
    }
}
