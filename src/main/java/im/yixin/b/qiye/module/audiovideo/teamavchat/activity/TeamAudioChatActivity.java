/*
 * Makes the shared team call screen audio-only for the inviting side by turning video off and
 * choosing the admin audio layout.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat.activity;

import im.yixin.qiye.R;

/**
 * 音频通话界面
 * 邀请端视图
 */
public class TeamAudioChatActivity extends TeamAVChatActivity {
    @Override
    public boolean enableVideo() {
        return false;
    }

    @Override
    protected int getSettingLayoutResId() {
        return R.layout.view_team_audiochat_admin_surface_layout;
    }
}
