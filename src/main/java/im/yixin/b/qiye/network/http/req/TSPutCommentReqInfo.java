/*
 * Serializable bean holding a feed id, comment text and two boxed reply fields, all null until
 * set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSPutCommentReqInfo implements Serializable {

    private Long feedId;
    private String content;
    /**
     * reply and replyCommentId are separate boxed values, so a caller can fill neither, one or
     * both, and any left unset stays null.
     */
    private Long reply;
    private Long replyCommentId;

    public Long getFeedId() {
        return feedId;
    }

    public void setFeedId(Long feedId) {
        this.feedId = feedId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Long getReply() {
        return reply;
    }

    public void setReply(Long reply) {
        this.reply = reply;
    }

    public Long getReplyCommentId() {
        return replyCommentId;
    }

    public void setReplyCommentId(Long replyCommentId) {
        this.replyCommentId = replyCommentId;
    }
}
