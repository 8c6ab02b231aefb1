/*
 * Describes one sticker picture by category, name, url, suffix and a size w by h. The fields are
 * filled either one at a time through the setters or all together by init, which copies them from
 * a StickerCollectionItem.
 */
package im.yixin.b.qiye.network.http.res;

import im.yixin.b.qiye.module.sticker.model.StickerCollectionItem;
import java.io.Serializable;

/**
 * 自定义表情消息里的贴图
 */
public class EmojiInfo implements Serializable {

    private String category;
    private String name;
    private String url;
    private String suffix;
    private int w;
    private int h;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    /**
     * Takes the picture of a collected sticker.
     */
    public void init(StickerCollectionItem item) {
        // init overwrites every field, so any earlier setter values are lost. item must not be
        // null, or this first getter call throws NullPointerException.
        this.category = item.getCategory();
        this.name = item.getName();
        this.url = item.getUrl();
        this.suffix = item.getSuffix();
        // w and h take the item's width and height unchanged, so an item of width 120 and height
        // 80 gives w=120 and h=80.
        this.w = item.getWidth();
        this.h = item.getHeight();
    }
}
