/*
 * A plain serializable bean in which each field has a getter and a setter, through which fastjson
 * fills it when the info string is parsed.
 */
package im.yixin.b.qiye.module.sticker.model;

import java.io.Serializable;

/**
 * What the server keeps about a collected sticker (inside CollectStickerInfo): its id, picture
 * address, md5, size, format, name and category. state 2 marks one removed.
 */
public class CollectStickerInfoJsonModel implements Serializable {

    /**
     * A fixed serialVersionUID keeps Java serialization from rejecting stored objects when the
     * class changes compatibly.
     */
    private static final long serialVersionUID = 1L;

    private String id;
    private String url;
    /**
     * For a picture of the user's own the md5 is of the file, and for a chat sticker it is of its
     * address.
     */
    private String md5;
    /**
     * Width and height come from the chat emoji's info or, for a picture of the user's own, from
     * its decoded bounds.
     */
    private int w;
    private int h;
    private String suffix;
    private String name;
    private String category;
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

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
