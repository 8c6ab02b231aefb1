/*
 * Serializable bean for one sticker entry whose info is kept as a raw string for callers to parse,
 * while the id and both times are longs that stay 0 until set.
 */
package im.yixin.b.qiye.network.http.res;

import java.io.Serializable;

/**
 * 一个收藏贴图：id，贴图信息 json，创建与更新时间
 */
public class StickerItemResInfo implements Serializable {

    private long id;
    /**
     * Stored as given; nothing in this bean parses or validates the string.
     */
    private String info;
    private long createTime;
    private long updateTime;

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

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
