package im.yixin.qiye.module.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

/**
 * What the chat rows hand to the app on taps of a message's avatar.
 */
public interface SessionListener {
    /**
     * A tap on the avatar of a message.
     */
    void onAvatarClick(Context context, IMMessage message);

    /**
     * A long press on the avatar of a message.
     */
    void onTeamAvatarClick(Context context, IMMessage message);
}
