/*
 * Holds a single url string that is null until setUrl is called; nothing checks its form.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class FeedbackUrlResInfo implements Serializable {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
