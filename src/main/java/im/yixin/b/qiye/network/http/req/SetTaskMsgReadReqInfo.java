/*
 * Serializable bean carrying a long task id, two int codes (messageType and type), a mac string
 * and a byClickAction flag. The flag reads false until set. The two int codes are stored raw with
 * no range check.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class SetTaskMsgReadReqInfo implements Serializable {

    private long taskId;
    /**
     * messageType and type are separate codes, and setting one never changes the other.
     */
    private int messageType;
    private int type;
    private String mac;
    private boolean byClickAction;

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public boolean isByClickAction() {
        return byClickAction;
    }

    public void setByClickAction(boolean byClickAction) {
        this.byClickAction = byClickAction;
    }
}
