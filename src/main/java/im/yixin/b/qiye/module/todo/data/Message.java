package im.yixin.b.qiye.module.todo.data;

import java.io.Serializable;

/**
 * An unread task message: who (userId) did what (operate) to which task, kept in the task_message table.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    private long id;
    private String content;
    private long userId;
    private long time;
    private long taskId;
    private int operate;
    private int taskContentType;
    private int state;
    private int type;

    /** Message type sent with "set read": only the messages of one task. */
    public static final int MESSAGE_TYPE_TASK = 1;
    /** Message type sent with "set read": all unread task messages. */
    public static final int MESSAGE_TYPE_ALL = 2;

    /**
     * The message type for setting task messages read: all of them when checkAll, else only the task's.
     */
    public static int getMessageType(boolean checkAll) {
        return checkAll ? MESSAGE_TYPE_ALL : MESSAGE_TYPE_TASK;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getOperate() {
        return operate;
    }

    public void setOperate(int operate) {
        this.operate = operate;
    }

    public int getTaskContentType() {
        return taskContentType;
    }

    public void setTaskContentType(int taskContentType) {
        this.taskContentType = taskContentType;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
