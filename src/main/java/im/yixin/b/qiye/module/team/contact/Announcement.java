/*
 * Immutable team announcement: id, team, creator, title, publish time and content, all set once by
 * the constructor and only read afterwards.
 */
package im.yixin.b.qiye.module.team.contact;

import java.io.Serializable;

/**
 * 群公告 (one entry of the team's announcement JSON array)
 */
public class Announcement implements Serializable {

    private final String id;

    private final String teamId;

    private final String creator;

    private final String title;

    /**
     * 发布时间，秒
     */
    private final long time;

    private final String content;

    /**
     * Each argument is stored as given, with no null checks or conversion of the time value.
     */
    public Announcement(String id, String teamId, String creator, String title, long time, String content) {
        this.id = id;
        this.teamId = teamId;
        this.creator = creator;
        this.title = title;
        this.time = time;
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public String getTeamId() {
        return teamId;
    }

    public String getCreator() {
        return creator;
    }

    public String getTitle() {
        return title;
    }

    public long getTime() {
        return time;
    }

    public String getContent() {
        return content;
    }
}
