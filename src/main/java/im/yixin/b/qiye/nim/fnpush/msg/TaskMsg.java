/*
 * Holds a task push as a flat bean: type and action as raw ints, the task and user ids, and a
 * content string, each with a plain getter and setter.
 */
package im.yixin.b.qiye.nim.fnpush.msg;

import java.io.Serializable;

/**
 * Push carried in a custom notification (see FNParser); its fields come from the push's data.
 */
public class TaskMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    private int type;
    private int action;
    /**
     * taskId and uid are primitive longs, so an unset id reads as 0, while content stays null
     * until set.
     */
    private long taskId;
    private long uid;
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
