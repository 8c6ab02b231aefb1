package im.yixin.b.qiye.module.session.message;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;

import im.yixin.b.qiye.common.media.audio.AudioMessage;
import im.yixin.b.qiye.common.media.audio.BaseAudioPlayer;
import im.yixin.qiye.R;
import im.yixin.qiye.module.session.audio.AudioPlayerManager;

/**
 * Row of a voice message: the length in seconds, a bar that grows with the length, the playing
 * animation and the unread dot of incoming voices not yet heard. A tap plays or stops it.
 */
public class AudioViewHolder extends MessageItemBase {
    private static final int MIN_BAR_DP = 60;
    private static final int MAX_BAR_DP = 200;
    private static final int MAX_SECONDS = 60;

    private View container;
    private TextView durationLabel;
    private ImageView animationView;
    private View unreadIndicator;

    private final BaseAudioPlayer.PlaybackCallback callback = new BaseAudioPlayer.PlaybackCallback() {
        @Override
        public void onStart(AudioMessage playing) {
            if (isThisMessage()) {
                play(true);
            }
        }

        @Override
        public void onProgress(AudioMessage playing, long currPosition) {
        }

        @Override
        public void onStop(AudioMessage playing) {
            if (isThisMessage()) {
                play(false);
            }
        }
    };

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_audio;
    }

    @Override
    protected void initBodyViews() {
        container = findChildView(R.id.message_item_audio_container);
        durationLabel = findChildView(R.id.message_item_audio_duration);
        animationView = findChildView(R.id.message_item_audio_playing_animation);
        unreadIndicator = findChildView(R.id.message_item_audio_unread_indicator);
    }

    @Override
    protected void bindBody() {
        AudioAttachment attachment = (AudioAttachment) message.getAttachment();
        long seconds = Math.max(1, Math.round(attachment.getDuration() / 1000.0));
        durationLabel.setText(seconds + "\"");

        float density = context.getResources().getDisplayMetrics().density;
        int width = (int) ((MIN_BAR_DP + (MAX_BAR_DP - MIN_BAR_DP) * Math.min(seconds, MAX_SECONDS) / (float) MAX_SECONDS) * density);
        container.getLayoutParams().width = width;
        container.requestLayout();

        boolean incoming = isIncoming();
        ((android.widget.LinearLayout) container).setGravity((incoming ? Gravity.LEFT : Gravity.RIGHT) | Gravity.CENTER_VERTICAL);
        animationView.setImageResource(incoming ? R.drawable.nim_audio_animation_list_left : R.drawable.nim_audio_animation_list_right);

        boolean unread = incoming && message.getAttachStatus() == AttachStatusEnum.transferred
                && message.getStatus() != MsgStatusEnum.read;
        unreadIndicator.setVisibility(unread ? View.VISIBLE : View.GONE);

        AudioPlayerManager player = AudioPlayerManager.getInstance(context);
        play(player.getPlayingAudioMessage() != null && player.getPlayingAudioMessage().isTheSame(message));
        if (isThisMessage()) {
            player.setCallback(callback);
        }
    }

    private boolean isThisMessage() {
        AudioPlayerManager player = AudioPlayerManager.getInstance(context);
        return player.getRequestedMessage() != null && message != null && player.getRequestedMessage().isTheSame(message);
    }

    private void play(boolean playing) {
        Drawable drawable = animationView.getDrawable();
        if (drawable instanceof AnimationDrawable) {
            if (playing) {
                ((AnimationDrawable) drawable).start();
            } else {
                ((AnimationDrawable) drawable).stop();
                ((AnimationDrawable) drawable).selectDrawable(0);
            }
        }
    }

    @Override
    protected void onContentClick() {
        AudioPlayerManager player = AudioPlayerManager.getInstance(context);
        if (isThisMessage() && player.getPlayingAudioMessage() != null) {
            player.stop();
            return;
        }
        if (message.getAttachStatus() != AttachStatusEnum.transferred) {
            downloadAttachment(false);
            return;
        }
        unreadIndicator.setVisibility(View.GONE);
        player.setContinuePlay(isIncoming(), getMessageAdapter(), message);
        player.play(0, message, callback, player.getPlayPosition());
    }
}
