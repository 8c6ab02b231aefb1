/*
 * Holds post text, a list of topic ids and an int draft id.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;
import java.util.ArrayList;

public class TSPutFeedReqInfo implements Serializable {

    private String content;
    /**
     * The setter stores this exact ArrayList reference and the getter returns it, so later changes
     * made by either side show through the bean.
     */
    private ArrayList<Long> topics;
    private int draftId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<Long> getTopics() {
        return topics;
    }

    public void setTopics(ArrayList<Long> topics) {
        this.topics = topics;
    }

    public int getDraftId() {
        return draftId;
    }

    public void setDraftId(int draftId) {
        this.draftId = draftId;
    }
}
