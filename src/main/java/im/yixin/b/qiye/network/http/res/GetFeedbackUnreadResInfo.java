/*
 * Holds one int, unread, which reads 0 when never set; negative values are not rejected.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

public class GetFeedbackUnreadResInfo implements Serializable {

    private int unread;

    public int getUnread() {
        return unread;
    }

    public void setUnread(int unread) {
        this.unread = unread;
    }
}
