/*
 * Serializable bean holding one long question id, which reads 0 until setQuestionId is called.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class DeleteQuestionReqInfo implements Serializable {

    private long questionId;

    public long getQuestionId() {
        return questionId;
    }

    public void setQuestionId(long questionId) {
        this.questionId = questionId;
    }
}
