package im.yixin.b.qiye.module.teamsns.model;

import java.io.Serializable;

/**
 * 分享的网页链接：标题、描述、地址与图标
 */
public class UrlShare implements Serializable {

    private String title;

    private String desc;

    private String url;

    /**
     * 图标地址 (feed content key "icon")
     */
    private String icon;

    /**
     * 缩略图地址 (message and favourite key "img")
     */
    private String img;

    /**
     * 解析网页时取得的图标数据 (not sent)
     */
    private transient byte[] iconData;

    public static UrlShare create(String title, String iconUrl, String desc, String url) {
        UrlShare share = new UrlShare();
        share.title = title;
        share.icon = iconUrl;
        share.img = iconUrl;
        share.desc = desc;
        share.url = url;
        return share;
    }

    public static UrlShare create(String title, byte[] iconData, String desc, String url) {
        UrlShare share = new UrlShare();
        share.title = title;
        share.iconData = iconData;
        share.desc = desc;
        share.url = url;
        return share;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
