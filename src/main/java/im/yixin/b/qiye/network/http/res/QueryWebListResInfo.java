/*
 * Holds two string lists, alist and blist, kept apart with no check for overlap. Each getter
 * returns the list its setter received.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;
import java.util.List;

public class QueryWebListResInfo implements Serializable {

    private List<String> alist;
    private List<String> blist;

    public List<String> getAlist() {
        return alist;
    }

    public void setAlist(List<String> alist) {
        this.alist = alist;
    }

    public List<String> getBlist() {
        return blist;
    }

    public void setBlist(List<String> blist) {
        this.blist = blist;
    }
}
