/*
 * Serializable bean for a team audio/video call record: which members took part, media type,
 * outcome type, duration and an AVChatNotifyData. Fastjson fills and reads it through its getters
 * and setters, so renaming a property changes the JSON key that TeamAVChatAttachment writes and
 * reads.
 */
package im.yixin.b.qiye.module.audiovideo.teamchat;

import im.yixin.qiye.module.audiovideo.AVChatNotifyData;

import java.io.Serializable;
import java.util.List;

/**
 * 类描述：多人视频聊天数据
 */
public class TeamAVChatData implements Serializable {

    /**
     * 媒体类型 : 音频
     */
    public static final int MEDIA_TYPE_AUDIO = 1;
    /**
     * 媒体类型 : 视频
     */
    public static final int MEDIA_TYPE_VIDEO = 2;


    /**
     * 类型 : 拒绝
     */
    public static final int TYPE_REJECT = 1;
    /**
     * 类型 : 无应答
     */
    public static final int TYPE_NORESP = 2;
    /**
     * 类型 : 结束
     */
    public static final int TYPE_FINISHED = 3;

    // 聊天时长
    private long totalTime;
    /**
     * Accounts of the call's participants, kept as the list that was passed in; it may be null if
     * the JSON had no such key.
     */
    private List<String> accounts;
    // 媒体类型
    private int mediaType;
    // 类型
    private int type;
    // 音视频实体对象
    private AVChatNotifyData teamAVChatBean;

    /**
     * Getters and setters are plain; mediaType takes the MEDIA_TYPE_ values and type the TYPE_
     * values, though nothing here rejects other ints.
     */
    public long getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(long totalTime) {
        this.totalTime = totalTime;
    }

    public List<String> getAccounts() {
        return accounts;
    }

    public void setAccounts(List<String> accounts) {
        this.accounts = accounts;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AVChatNotifyData getTeamAVChatBean() {
        return teamAVChatBean;
    }

    /**
     * Holds the notify data by reference, so it must also be Serializable for this bean to
     * serialize.
     */
    public void setTeamAVChatBean(AVChatNotifyData teamAVChatBean) {
        this.teamAVChatBean = teamAVChatBean;
    }
}
