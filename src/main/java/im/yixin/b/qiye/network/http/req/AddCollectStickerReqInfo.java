/*
 * Serializable request holding a long id and an info string; both are stored as set, and id is 0
 * until set.
 */
package im.yixin.b.qiye.network.http.req;

import java.io.Serializable;

/**
 * 收藏贴图：id 为已有贴图的 id，info 为贴图信息 json
 */
public class AddCollectStickerReqInfo implements Serializable {

    private long id;
    private String info;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
