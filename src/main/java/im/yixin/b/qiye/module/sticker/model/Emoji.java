/*
 * Holds one system emoji entry with its id, two logo URLs, update time, sort key and state.
 * convertEmojiToSticker maps it to a sticker item of fixed 230x230 size with a "jpg" suffix.
 * compareTo orders entries by sort, ascending.
 */
package im.yixin.b.qiye.module.sticker.model;

import im.yixin.b.qiye.common.util.hash.HashUtils;

import java.io.Serializable;

/**
 * Emoji单个表情配置
 */

public class Emoji implements Serializable, Comparable<Emoji> {

    private static final int IMAGE_SIZE = 230;
    public static final int STATE_NORMAL = 1;
    public static final int STATE_DELETE = 2;

    /** 系统表情图片ID */
    private long eid;
    private String slogo;
    private String blogo;
    /** 系统表情图片最后修改时间 */
    private long updateTime;
    /** 表情排序 */
    private int sort;

    private int state;

    /**
     * The result always has state STATE_NORMAL, whatever this entry's own state is. The id and the
     * name are both the eid as text, and both the create and update times are set to updateTime.
     */
    public StickerCollectionItem convertEmojiToSticker(String category) {
        StickerCollectionItem item = new StickerCollectionItem();
        item.setId(String.valueOf(eid));
        item.setState(STATE_NORMAL);
        item.setUpdateTime(updateTime);
        item.setCreateTime(updateTime);
        item.setUrl(blogo);
        // The hash is taken over the bytes of the blogo URL string in the default charset, not
        // over the image content.
        item.setMd5(HashUtils.md5(blogo.getBytes()));
        item.setWidth(IMAGE_SIZE);
        item.setHeight(IMAGE_SIZE);
        item.setSuffix("jpg");
        item.setName(String.valueOf(eid));
        item.setCategory(category);
        item.setSystemEmoji(true);
        return item;
    }

    public long getEid() {
        return eid;
    }

    public void setEid(long eid) {
        this.eid = eid;
    }

    public String getSlogo() {
        return slogo;
    }

    public void setSlogo(String slogo) {
        this.slogo = slogo;
    }

    public String getBlogo() {
        return blogo;
    }

    public void setBlogo(String blogo) {
        this.blogo = blogo;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getSort() {
        return sort;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public int compareTo(Emoji o) {
        // Example: sort 3 against sort 5 gives -2, so 3 comes first.
        return this.sort - o.sort;
    }
}
