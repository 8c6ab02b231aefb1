/*
 * Carries one audio/video call or meeting notification as a Serializable bean. type names the
 * event (TYPE_*) and client names the sending terminal (CLIENT_*). The other fields hold the room,
 * team, callee, member lists and per-member states. The private fields are set only through
 * setters, apart from opt in the constructor. Nothing checks that a stored value belongs to the
 * constant group declared for it.
 */
package im.yixin.qiye.module.audiovideo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 音视频通话相关通知
 */

public class AVChatNotifyData implements Serializable {

    /**
     * Event codes stored in type; they run from 0 to 15 without gaps, so each value maps to
     * exactly one event.
     */
    public static final int TYPE_CALLIN = 0;            //呼叫
    public static final int TYPE_INVENT_MEMBER = 1;     //邀请入会
    public static final int TYPE_REJECT = 2;            //拒绝
    public static final int TYPE_BUSY = 3;              //占线
    public static final int TYPE_KICKOUT = 4;           //踢人
    public static final int TYPE_SET_ADMIN = 5;         //授权管理员
    public static final int TYPE_ALL_MUTE = 6;          //全体禁言
    public static final int TYPE_CANCEL_ALL_MUTE = 7;   //撤销全体禁言
    public static final int TYPE_RESPONSE = 8;          //入会回执
    public static final int TYPE_ALLOW_JOIN = 9;        //允许入会
    public static final int TYPE_MEET_CANCEL = 10;      //会议取消
    public static final int TYPE_OTHER_HANGUP = 11;     //其他端已挂断
    public static final int TYPE_OTHER_AGREE = 12;      //其他端已接听
    public static final int TYPE_OTHER_REJECT = 13;     //其他端拒绝
    public static final int TYPE_SYNC = 14;             //多端同步
    public static final int TYPE_OTHER_BUSY = 15;       //其他端占线

    /**
     * Terminal codes stored in client; CallStartChecker also compares its call state against
     * CLIENT_AOS and CLIENT_IOS.
     */
    public static final int CLIENT_AOS = 1;
    public static final int CLIENT_IOS = 2;
    public static final int CLIENT_PC = 3;
    public static final int CLIENT_MAC = 4;
    public static final int CLIENT_WEBIM = 7;
    public static final int CLIENT_MANAGE = 8;

    /**
     * Values stored in mediaType.
     */
    public static final int MEDIA_TYPE_AUDIO = 1;        //1  音频
    public static final int MEDIA_TYPE_VIDEO = 2;        //2 视频

    /**
     * Values stored in allMute.
     */
    public static final int ALL_MUTE_NO = 0;//全体未禁言
    public static final int ALL_MUTE_YES = 1;//全体禁言

    public static final int MUTE_CLOSE = 0;//禁言
    public static final int MUTE_OPEN = 1;//取消禁言

    public static final int OPT_CAMERA_CLOSE = 3;//摄像头关闭
    public static final int OPT_CAMERA_OPEN = 2;//摄像头打开

    public static final int OPT_NOSLIENT = 0;//不静音
    public static final int OPT_SLIENT = 1;//静音

    /**
     * Sending terminal, one of the CLIENT_* codes.
     */
    private int client;

    /**
     * Event kind, one of the TYPE_* codes.
     */
    private int type;

    private int id;

    public int getOpt() {
        return opt;
    }

    public void setOpt(int opt) {
        this.opt = opt;
    }

    /**
     * Operation code. The OPT_* constants take 0 to 3 without overlap, and the constructor's -1
     * lies outside them.
     */
    private int opt;

    private int allMute;

    private String roomName;

    private String callee;

    /**
     * Declared as ArrayList rather than List, so any list stored here is a type that is itself
     * Serializable.
     */
    private ArrayList<String> members;

    private boolean received;

    private int mediaType;

    private String teamId;

    private String teamName;

    private String creatorId;

    private int duration;

    public List<MemberState> getStateMembers() {
        return stateMembers;
    }

    public void setStateMembers(List<MemberState> stateMembers) {
        this.stateMembers = stateMembers;
    }

    /**
     * Typed as List, so serializing the enclosing object succeeds only when the list actually
     * assigned is serializable; the MemberState elements are.
     */
    private List<MemberState> stateMembers;

    /**
     * Starts opt at -1 so an unset operation is not confused with OPT_NOSLIENT, which is 0. Every
     * other int field keeps Java's default of 0, which for type reads as TYPE_CALLIN.
     */
    public AVChatNotifyData() {
        opt = -1;
    }
    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ArrayList<String> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<String> members) {
        this.members = members;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getCallee() {
        return callee;
    }

    public void setCallee(String callee) {
        this.callee = callee;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAllMute() {
        return allMute;
    }

    public void setAllMute(int allMute) {
        this.allMute = allMute;
    }

    public boolean isReceived() {
        return received;
    }

    public void setReceived(boolean received) {
        this.received = received;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public String getTeamName() {
        return teamName;
    }

    public void setTeamName(String teamName) {
        this.teamName = teamName;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(String creatorId) {
        this.creatorId = creatorId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Per-member status held in stateMembers; it is Serializable so the list can travel with the
     * enclosing notification.
     */
    public static class MemberState implements Serializable{

        private String user;

        private int mute;

        private int video;

        public String getUser() {
            return user;
        }

        public void setUser(String user) {
            this.user = user;
        }

        public int getMute() {
            return mute;
        }

        public void setMute(int mute) {
            this.mute = mute;
        }

        public int getVideo() {
            return video;
        }

        public void setVideo(int video) {
            this.video = video;
        }
    }
}
