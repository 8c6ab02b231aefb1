package im.yixin.b.qiye.module.sticker.model;

import java.io.Serializable;

/**
 * A sticker: the category (pack) it belongs to and its name in it, with an optional caption.
 * System emoji stickers are marked as such.
 */
public class StickerItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String category;
    private String name;
    private String desc;
    private boolean systemEmoji;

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

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isSystemEmoji() {
        return systemEmoji;
    }

    public void setSystemEmoji(boolean systemEmoji) {
        this.systemEmoji = systemEmoji;
    }
}
