/*
 * Carries one boxed message id, which stays null until setMsgId is called.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class TSDelMsgReqInfo implements Serializable {

    private Long msgId;

    public Long getMsgId() {
        return msgId;
    }

    public void setMsgId(Long msgId) {
        this.msgId = msgId;
    }
}
