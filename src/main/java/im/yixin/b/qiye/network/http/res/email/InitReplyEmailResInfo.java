/*
 * Holds two strings, an id and a content body, in a serializable bean; both stay null until their
 * setters run.
 */
package im.yixin.b.qiye.network.http.res.email;

import java.io.Serializable;

public class InitReplyEmailResInfo implements Serializable {

    private String id;
    private String content;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
