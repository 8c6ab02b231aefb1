/*
 * Serializable bean holding one array of long ids, read and written through plain accessors.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

public class DeleteCollectStickerReqInfo implements Serializable {

    /**
     * Stays null until setIds is called, and the setter keeps the caller's array reference as is.
     */
    private long[] ids;

    public long[] getIds() {
        return ids;
    }

    public void setIds(long[] ids) {
        this.ids = ids;
    }
}
