package im.yixin.b.qiye.module.audiovideo.teamavchat.module;

/**
 * One member tile of a team call.
 */
public class TeamAVChatItem {

    /**
     * Invited, not answered yet.
     */
    public static final int STATE_WAITING = 0;
    /**
     * In the call.
     */
    public static final int STATE_JOINED = 1;
    /**
     * Left the call.
     */
    public static final int STATE_HANGUP = 2;
    /**
     * Declined the invitation.
     */
    public static final int STATE_REJECTED = 3;
    /**
     * In another call.
     */
    public static final int STATE_BUSY = 4;
    /**
     * Did not answer in time.
     */
    public static final int STATE_TIMEOUT = 5;
    /**
     * Removed by the admin.
     */
    public static final int STATE_REMOVED = 6;

    public String account;

    public int state = STATE_WAITING;

    public boolean videoLive;

    public boolean audioLive = true;

    public int volume;

    /**
     * The local user runs this call and may remove members.
     */
    public boolean isAdmin;

    public TeamAVChatItem(String account) {
        this.account = account;
    }
}
