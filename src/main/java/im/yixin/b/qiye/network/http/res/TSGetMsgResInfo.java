/*
 * Carries two independent lists, TSFeed feeds and TSMessage myMsgs, in one serializable bean;
 * nothing ties their sizes or order together, and either stays null until set.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.model.TSMessage;
import java.io.Serializable;
import java.util.List;

public class TSGetMsgResInfo implements Serializable {

    private List<TSFeed> feeds;
    private List<TSMessage> myMsgs;

    public List<TSFeed> getFeeds() {
        return feeds;
    }

    public void setFeeds(List<TSFeed> feeds) {
        this.feeds = feeds;
    }

    public List<TSMessage> getMyMsgs() {
        return myMsgs;
    }

    public void setMyMsgs(List<TSMessage> myMsgs) {
        this.myMsgs = myMsgs;
    }
}
