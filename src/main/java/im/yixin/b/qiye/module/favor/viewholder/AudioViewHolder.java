/*
 * Binds a favorited voice message. The shared header comes from the base class. Then the
 * attachment's duration is shown as whole seconds and the voice icon's frame animation is reset.
 * refresh calls stopVoice after setting the time on every bind, so a recycled row does not keep an
 * animation started for an earlier item.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;

import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.R;

/**
 * (收藏夹)收藏 - 音频viewholder
 */
public class AudioViewHolder extends BaseViewHolder {

    private ImageView ivVoice;
    private TextView tvVoiceTime;

    @Override
    protected void inflate() {
        super.inflate();
        ivVoice = findView(R.id.icon_voice);
        tvVoiceTime = findView(R.id.voice_time);
    }

    @Override
    protected void refresh(Object item) {
        super.refresh(item);
        AudioAttachment audioAttachment = getAttach(item);
        setVoiceTime(audioAttachment.getDuration());
        stopVoice();
    }

    /**
     * The raw duration goes through DateUtils.toRoundedSeconds. A non-negative result is shown
     * followed by a double quote, so a rounded value of 5 displays as 5". A negative result clears
     * the label.
     */
    private void setVoiceTime(long duration) {
        long second = DateUtils.toRoundedSeconds(duration);
        if (second >= 0) {
            tvVoiceTime.setText(second + "\"");
        } else {
            tvVoiceTime.setText("");
        }
    }

    // 播放音频效果
    private void playVoice() {
        // Starts the background frame animation only when the background is an AnimationDrawable.
        // Any other background is left untouched.
        if (ivVoice.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) ivVoice.getBackground();
            animationDrawable.start();
        }
    }

    // 停止播放音频动画效果
    private void stopVoice() {
        // Acts only on an AnimationDrawable background. selectDrawable(0) returns it to its first
        // frame, so a stopped icon does not stay on whatever frame it stopped on.
        if (ivVoice.getBackground() instanceof AnimationDrawable) {
            AnimationDrawable animationDrawable = (AnimationDrawable) ivVoice.getBackground();
            animationDrawable.stop();
            animationDrawable.selectDrawable(0);
        }
    }

    @Override
    protected int getResId() {
        return R.layout.item_audio_favor;
    }
}
