/*
 * Serializable bean combining two int counters, newFeed and related, with a single TSMessage named
 * myLastMsg and a list of TSComment. No counter is range-checked, and the list is returned by
 * reference, not copied.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.teamsns.model.TSComment;
import im.yixin.b.qiye.module.teamsns.model.TSMessage;
import java.io.Serializable;
import java.util.List;

public class TSCountResInfo implements Serializable {

    private int newFeed;
    private int related;
    private TSMessage myLastMsg;
    /**
     * Holds TSComment items even though the field is named feeds.
     */
    private List<TSComment> feeds;

    public int getNewFeed() {
        return newFeed;
    }

    public void setNewFeed(int newFeed) {
        this.newFeed = newFeed;
    }

    public int getRelated() {
        return related;
    }

    public void setRelated(int related) {
        this.related = related;
    }

    public TSMessage getMyLastMsg() {
        return myLastMsg;
    }

    public void setMyLastMsg(TSMessage myLastMsg) {
        this.myLastMsg = myLastMsg;
    }

    public List<TSComment> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<TSComment> feeds) {
        this.feeds = feeds;
    }
}
