/*
 * Makes the shared team call screen audio-only for the receiving side by turning video off and
 * choosing the receiver audio layout.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat.activity;

import im.yixin.qiye.R;

/**
 * 音频通话界面
 * 接收者视图
 */
public class TeamAudioChatReceivedActivity extends TeamAVChatActivity {
    @Override
    public boolean enableVideo() {
        return false;
    }

    @Override
    protected int getSettingLayoutResId() {
        return R.layout.view_team_audiochat_received_surface_layout;
    }
}
