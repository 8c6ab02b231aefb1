/*
 * Serializable bean holding one tid string, which stays null until setTid is called.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class QuestionReqInfo implements Serializable {

    private String tid;

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
