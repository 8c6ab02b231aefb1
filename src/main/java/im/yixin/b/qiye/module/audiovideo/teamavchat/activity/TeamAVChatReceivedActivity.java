/*
 * Supplies the receiver-side layout to the shared team video call screen, which does everything
 * else.
 */
package im.yixin.b.qiye.module.audiovideo.teamavchat.activity;

import im.yixin.qiye.R;

/**
 * 音视频通话界面
 * 接收者视图
 */
public class TeamAVChatReceivedActivity extends TeamAVChatActivity {
    @Override
    protected int getSettingLayoutResId() {
        return R.layout.view_team_avchat_received_surface_layout;
    }
}
