/*
 * Wraps an ArrayList of TSComment named texts; the field has the concrete ArrayList type, so the
 * setter accepts only an ArrayList, not any List.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.teamsns.model.TSComment;
import java.io.Serializable;
import java.util.ArrayList;

public class TSGetCommentListResInfo implements Serializable {

    private ArrayList<TSComment> texts;

    public ArrayList<TSComment> getTexts() {
        return texts;
    }

    public void setTexts(ArrayList<TSComment> texts) {
        this.texts = texts;
    }
}
