/*
 * Feedback request body: the text, a picture, an int type, the client, OS and version strings, an
 * extra feedExtends string and a log url. Nothing here requires any field, so strings stay null
 * and feedType stays 0 until set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class CreateFeedbackReqInfo implements Serializable {

    private String feedContent;
    private String feedPic;
    private int feedType;
    private String feedClient;
    /**
     * feedClient, feedOS and feedVersion are free strings; nothing here fills them from the
     * device, so each must be set by the caller.
     */
    private String feedOS;
    private String feedVersion;
    /**
     * feedExtends is an opaque string, and this class gives it no structure.
     */
    private String feedExtends;
    private String logUrl;

    public String getFeedContent() {
        return feedContent;
    }

    public void setFeedContent(String feedContent) {
        this.feedContent = feedContent;
    }

    public String getFeedPic() {
        return feedPic;
    }

    public void setFeedPic(String feedPic) {
        this.feedPic = feedPic;
    }

    public int getFeedType() {
        return feedType;
    }

    public void setFeedType(int feedType) {
        this.feedType = feedType;
    }

    public String getFeedClient() {
        return feedClient;
    }

    public void setFeedClient(String feedClient) {
        this.feedClient = feedClient;
    }

    public String getFeedOS() {
        return feedOS;
    }

    public void setFeedOS(String feedOS) {
        this.feedOS = feedOS;
    }

    public String getFeedVersion() {
        return feedVersion;
    }

    public void setFeedVersion(String feedVersion) {
        this.feedVersion = feedVersion;
    }

    public String getFeedExtends() {
        return feedExtends;
    }

    public void setFeedExtends(String feedExtends) {
        this.feedExtends = feedExtends;
    }

    public String getLogUrl() {
        return logUrl;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }
}
