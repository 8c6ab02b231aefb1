package im.yixin.qiye.module.main.boss;

/**
 * One card of the boss workspace's app grid. The type picks the card's look (1 with unread
 * content, 2 with a subtitle, 3 title only, 4 small); the app id says what a click opens.
 */
public class AppCard {

    private final int type;
    private final String appId;
    private final String title;
    private final String subtitle;
    private final String content;

    public AppCard(int type, String appId, String title) {
        this(type, appId, title, null, null);
    }

    public AppCard(int type, String appId, String title, String subtitle) {
        this(type, appId, title, subtitle, null);
    }

    public AppCard(int type, String appId, String title, String subtitle, String content) {
        this.type = type;
        this.appId = appId;
        this.title = title;
        this.subtitle = subtitle;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getAppId() {
        return appId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getContent() {
        return content;
    }
}
