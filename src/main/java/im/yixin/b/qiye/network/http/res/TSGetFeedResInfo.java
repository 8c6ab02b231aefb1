/*
 * Holds a single TSFeed in a serializable bean with a plain getter and setter.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import java.io.Serializable;

public class TSGetFeedResInfo implements Serializable {

    private TSFeed feed;

    public TSFeed getFeed() {
        return feed;
    }

    public void setFeed(TSFeed feed) {
        this.feed = feed;
    }
}
