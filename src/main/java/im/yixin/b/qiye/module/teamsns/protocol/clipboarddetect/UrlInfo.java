package im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect;

/**
 * 剪贴板中检测到的网址：解析出的标题、描述、图标，以及被检测到的次数
 */
public class UrlInfo {

    /**
     * 被检测到的次数
     */
    public int count;

    private String title;

    private String desc;

    private String iconUrl;

    private byte[] icon;

    public UrlInfo() {
    }

    public UrlInfo(String title, String desc, String iconUrl, byte[] icon) {
        setHtmlInfo(title, desc, iconUrl, icon);
    }

    public void setHtmlInfo(String title, String desc, String iconUrl, byte[] icon) {
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public byte[] getIcon() {
        return icon;
    }
}
