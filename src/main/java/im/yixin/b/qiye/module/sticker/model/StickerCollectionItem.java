package im.yixin.b.qiye.module.sticker.model;

import android.text.TextUtils;

/**
 * A sticker of the user's collection (or a system emoji shown as one): its server id, picture
 * address, md5, size and times. Two items are the same sticker when their ids match, or else
 * their md5s. The collection is ordered newest update first, then oldest creation first. state 2
 * marks a sticker removed on the server. An item with neither id nor url is the [+] placeholder.
 */
public class StickerCollectionItem extends StickerItem implements Comparable<StickerCollectionItem> {

    private static final long serialVersionUID = 1L;

    private String id;
    private String url;
    private String md5;
    private String suffix;
    private int width;
    private int height;
    private long createTime;
    private long updateTime;
    private int state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Takes over what the server sent about this sticker. */
    public void update(StickerCollectionItem other) {
        if (other == null) {
            return;
        }
        if (!TextUtils.isEmpty(other.id)) {
            id = other.id;
        }
        if (!TextUtils.isEmpty(other.url)) {
            url = other.url;
        }
        if (!TextUtils.isEmpty(other.md5)) {
            md5 = other.md5;
        }
        if (!TextUtils.isEmpty(other.suffix)) {
            suffix = other.suffix;
        }
        if (!TextUtils.isEmpty(other.getName())) {
            setName(other.getName());
        }
        if (!TextUtils.isEmpty(other.getCategory())) {
            setCategory(other.getCategory());
        }
        if (other.width > 0) {
            width = other.width;
        }
        if (other.height > 0) {
            height = other.height;
        }
        if (other.createTime > 0) {
            createTime = other.createTime;
        }
        if (other.updateTime > 0) {
            updateTime = other.updateTime;
        }
        state = other.state;
    }

    @Override
    public int compareTo(StickerCollectionItem o) {
        if (updateTime != o.updateTime) {
            return updateTime > o.updateTime ? -1 : 1;
        }
        return Long.compare(createTime, o.createTime);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StickerCollectionItem)) {
            return false;
        }
        StickerCollectionItem other = (StickerCollectionItem) o;
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(other.id)) {
            return TextUtils.equals(id, other.id);
        }
        if (!TextUtils.isEmpty(md5) && !TextUtils.isEmpty(other.md5)) {
            return md5.equalsIgnoreCase(other.md5);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Items may match by id or else by md5, so no single field yields a hash consistent with equals.
        return 0;
    }
}
