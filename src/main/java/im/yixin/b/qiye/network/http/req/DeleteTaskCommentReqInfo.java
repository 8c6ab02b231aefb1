/*
 * Serializable bean pairing a task id with a comment id. Both are independent long fields that
 * read 0 until their setters are called.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class DeleteTaskCommentReqInfo implements Serializable {

    private long taskId;
    private long commentId;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }
}
