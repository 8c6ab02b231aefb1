/*
 * Carries one boxed comment id; getCommentId returns null until setCommentId has been called.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSGetCommentsAfterCommentIdReqInfo implements Serializable {

    private Long commentId;

    public Long getCommentId() {
        return commentId;
    }

    public void setCommentId(Long commentId) {
        this.commentId = commentId;
    }
}
