/*
 * Holds a long id, an int version and a string content. The numbers read 0 and content reads null
 * until set, and nothing here compares versions.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class ProtocolVersionResp implements Serializable {

    private long id;
    private int version;
    private String content;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
