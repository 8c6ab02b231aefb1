/*
 * Serializable bean holding an int isVisible flag. Any int is accepted, and it reads 0 until set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class IsMobileVisibleReqInfo implements Serializable {

    private int isVisible;

    public int getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(int isVisible) {
        this.isVisible = isVisible;
    }
}
