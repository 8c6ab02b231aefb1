/*
 * Request body for commenting on a task: the task's id and the comment text, both stored as set
 * with no checks; taskId is 0 until set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class AddTaskCommentReqInfo implements Serializable {

    private long taskId;
    private String commentContent;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }
}
