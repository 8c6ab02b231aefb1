/*
 * Serializable description of one sticker panel tab: its name, title, two kind flags and its
 * sticker list, held as plain fields behind setters that store exactly what they are given, with
 * no checks or copies.
 */
package im.yixin.b.qiye.module.sticker.model;

import java.io.Serializable;
import java.util.List;

/**
 * A tab of the sticker panel: a shipped pack (system), a server emoji category (systemEmoji) or
 * the user's collection, with its stickers.
 */
public class StickerCategory implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable as long as the fields remain
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    private String title;
    private boolean system;
    private boolean systemEmoji;
    /**
     * Holds the caller's list by reference; it stays null until setStickers is called.
     */
    private List<StickerItem> stickers;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSystem() {
        return system;
    }

    public void setSystem(boolean system) {
        this.system = system;
    }

    public boolean isSystemEmoji() {
        return systemEmoji;
    }

    public void setSystemEmoji(boolean systemEmoji) {
        this.systemEmoji = systemEmoji;
    }

    public List<StickerItem> getStickers() {
        return stickers;
    }

    public void setStickers(List<StickerItem> stickers) {
        this.stickers = stickers;
    }
}
