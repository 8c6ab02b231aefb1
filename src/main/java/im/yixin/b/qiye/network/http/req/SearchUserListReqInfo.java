/*
 * Serializable bean holding one keyword string, which its accessors store and return unchanged.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class SearchUserListReqInfo implements Serializable {

    private String keyword;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
