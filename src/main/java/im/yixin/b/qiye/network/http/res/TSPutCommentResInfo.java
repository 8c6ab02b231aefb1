/*
 * Holds one TSComment in a serializable bean; the getter returns whatever reference the setter
 * last stored.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.teamsns.model.TSComment;
import java.io.Serializable;

public class TSPutCommentResInfo implements Serializable {

    private TSComment comment;

    public TSComment getComment() {
        return comment;
    }

    public void setComment(TSComment comment) {
        this.comment = comment;
    }
}
