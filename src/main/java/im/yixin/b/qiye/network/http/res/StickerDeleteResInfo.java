/*
 * Wraps one long array in a serializable bean; the getter hands back the stored array itself, not
 * a copy.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

/**
 * 删除成功的收藏贴图id
 */
public class StickerDeleteResInfo implements Serializable {

    private long[] list;

    public long[] getList() {
        return list;
    }

    public void setList(long[] list) {
        this.list = list;
    }
}
