/*
 * Lists the notification channels the app registers, each with an id plus a name and description.
 * Names and descriptions are read from string resources when the enum class is first loaded, so
 * AppState's context must be available by then. getById maps a notification's channel id back to
 * an entry, and isUpgrade picks out the channel that NotificationHelper gives minimum importance.
 */
package im.yixin.b.qiye.nim;

import android.text.TextUtils;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

/**
 * Notification Channel Id enum
 */
public enum NotifyChannel {
    /**
     * 音视频提醒
     */
    AUDIO_VIDEO("avchat_tip_channel",
            AppState.getStringRes(R.string.auto_gen_stringid396),
            AppState.getStringRes(R.string.auto_gen_stringid397)),
    /**
     * 语音会议
     */
    TEL_MEETING("tel_meeting_channel",
            AppState.getStringRes(R.string.auto_gen_stringid398),
            AppState.getStringRes(R.string.auto_gen_stringid399)),
    /**
     * 待办提醒
     */
    TODO("todo_channel",
            AppState.getStringRes(R.string.auto_gen_stringid400),
            AppState.getStringRes(R.string.auto_gen_stringid401)),
    /**
     * 重要提醒
     */
    IMPORTANT_NOTICE("important_notice_channel",
            AppState.getStringRes(R.string.auto_gen_stringid402),
            AppState.getStringRes(R.string.auto_gen_stringid403)),
    /**
     * 升级提示
     */
    UPGRADE_APP("upgrade_app",
            AppState.getFormattedString(R.string.auto_gen_stringid404, AppState.getContext().getString(R.string.app_name)),
            AppState.getFormattedString(R.string.auto_gen_stringid405, AppState.getContext().getString(R.string.app_name)))
    ;

    /**
     * Fields are public and not final. Name and desc are fixed at class load, so a later locale
     * change does not update them.
     */
    public String id;
    public String name;
    public String desc;

    NotifyChannel(String id, String name, String desc) {
        this.id = id;
        this.name = name;
        this.desc = desc;
    }


    /**
     * Linear scan over all values. A null or unknown id returns null, which NotificationHelper
     * treats as "create nothing".
     */
    public static final NotifyChannel getById(String channelId) {
        for (NotifyChannel channel : values()) {
            if (TextUtils.equals(channel.id, channelId)) {
                return channel;
            }
        }
        return null;
    }

    public static boolean isUpgrade(String channelId) {
        // Calling equals on the constant's id makes a null channelId return false instead of
        // throwing.
        return UPGRADE_APP.id.equals(channelId);
    }
}
