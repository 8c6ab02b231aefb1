/*
 * Holds one call member's account, shown name and mute flag. Only the mute flag can change after
 * construction, so a list can toggle it in place while the account and name stay fixed.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat.module;

/**
 * One member row of the team call's voice-mute list.
 */
public class TeamAVChatVoiceMuteItem {

    private String account;
    private String displayName;
    private boolean mute;

    public TeamAVChatVoiceMuteItem(String account, String displayName, boolean mute) {
        this.account = account;
        this.displayName = displayName;
        this.mute = mute;
    }

    public String getAccount() {
        return account;
    }

    public String getDisplayName() {
        return displayName;
    }

    public boolean isMute() {
        return mute;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
