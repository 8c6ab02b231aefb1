/*
 * Serializable bean for one comment: its own id, the id of the task it belongs to, a uid, the text
 * and a creation time, each set and read through plain accessors with no checks.
 */
package im.yixin.b.qiye.module.todo.data;

import java.io.Serializable;

/**
 * One comment on a task, as the task comment calls send it.
 */
public class Comment implements Serializable {

    /**
     * Pinned at 1 so Java serialization reads older stored instances back as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private long id;
    private long taskId;
    private long uid;
    private String content;
    private long createTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

}
