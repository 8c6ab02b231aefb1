/*
 * Serializable bean with two independent string fields, url and tid. Either may stay null, and
 * setting one does not touch the other.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

/**
 * 应用票据：web 应用带 url，群网盘预览带群 tid
 */
public class GetTicketReqInfo implements Serializable {

    private String url;
    private String tid;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }
}
