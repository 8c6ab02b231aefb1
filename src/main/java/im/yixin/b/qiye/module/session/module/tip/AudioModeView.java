/*
 * Drives a short-lived banner that shows whether audio plays through the earpiece or the speaker.
 * onToggleClick flips the stored UiKitPrefs mode and calls showMode. showMode updates the icon and
 * text, tells AudioPlayerManager which output to use, shows the banner and restarts a three-second
 * timer that fades it out. The handler, the running animator and a pending click runnable are
 * shared state, cleared by showMode, the close button and release. The most recently constructed
 * view stays in the static instance until release.
 */
package im.yixin.b.qiye.module.session.module.tip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Handler;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.b.qiye.common.prefs.UiKitPrefs;
import im.yixin.qiye.module.session.audio.AudioPlayerManager;
import im.yixin.qiye.R;

public class AudioModeView {

    // 当前正在显示模式提示的实例（供外部管理）
    public static AudioModeView instance;
    private View rootView;

    private TextView modeText;
    private ImageView modeIcon;

    private View closeButton;
    private Handler handler;

    private ViewPropertyAnimator animator = null;

    /**
     * Cancels any running fade, then fades to transparent over 400 ms; the end listener hides the
     * view and restores alpha 1 so the next show starts opaque.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (animator != null) {
                animator.cancel();
            }
            animator = rootView.animate().setDuration(400).alpha(0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    rootView.setVisibility(View.GONE);
                    rootView.setAlpha(1f);
                }
            });
            animator.start();
        }
    };

    private Runnable delayedClickRunnable = null;

    public AudioModeView(View rootView) {
        // With a null root, the object is left without a handler or views and is not stored in
        // instance.
        if(rootView == null){
            return;
        }
        this.handler = new Handler();
        this.rootView = rootView;
        modeText = this.rootView.findViewById(R.id.audio_mode_text);
        modeIcon = this.rootView.findViewById(R.id.audio_mode_icon);
        closeButton = this.rootView.findViewById(R.id.audio_mode_close_btn);
        setupCloseButton();

        instance = this;
    }

    /**
     * 设置关闭按钮点击事件
     */
    private void setupCloseButton() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 立即停止隐藏倒计时并隐藏界面
                handler.removeCallbacks(hideRunnable);
                rootView.setVisibility(View.GONE);
                rootView.setAlpha(1f);
            }
        });
    }

    public String getToggleText() {
        // Returns the label for the mode not in use: earphone mode gives toggle_audio_speaker,
        // otherwise toggle_audio_ear.
        if (UiKitPrefs.isEarphoneMode()) {
            return rootView.getContext().getString(R.string.toggle_audio_speaker);
        } else {
            return rootView.getContext().getString(R.string.toggle_audio_ear);
        }
    }

    public void stopAudioManager() {
        AudioPlayerManager.getInstance(rootView.getContext()).stop();
    }

    public void onToggleClick(final View view) {
        // The preference is written before showMode runs, so showMode and later reads agree on the
        // new mode.
        boolean newEar = !UiKitPrefs.isEarphoneMode();
        UiKitPrefs.setEarphoneMode(newEar);
        AudioModeView.this.showMode(view, newEar);
    }

    public void showMode(final View view, boolean earMode) {
        if (earMode) {
            modeIcon.setImageResource(R.drawable.audio_ear_icon);
            modeText.setText(R.string.audio_ear_play);
        } else {
            modeIcon.setImageResource(R.drawable.audio_speaker_icon);
            modeText.setText(R.string.audio_speaker_play);
        }

        AudioPlayerManager.getInstance(rootView.getContext()).setUseEarpiece(earMode);
        // The listener is removed before cancel because cancelling still fires onAnimationEnd,
        // which would hide the banner that is about to be shown.
        if (animator != null) {
            animator.setListener(null);
            animator.cancel();
            animator = null;
        }
        rootView.setVisibility(View.VISIBLE);
        rootView.setAlpha(1f);

        // 每次显示都重新开始3秒自动隐藏倒计时
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 3000L);

        // In earpiece mode the click on view is delayed 500 ms and any earlier pending one is
        // dropped, so quick repeated toggles fire one click; speaker mode clicks at once.
        if (earMode) {
            if (delayedClickRunnable != null) {
                handler.removeCallbacks(delayedClickRunnable);
            }
            delayedClickRunnable = new Runnable() {
                @Override
                public void run() {
                    view.performClick();
                }
            };
            handler.postDelayed(delayedClickRunnable, 500);
        } else {
            view.performClick();
        }
    }

    /**
     * 显示听筒模式相关提示
     */
    public void showEarMode() {
        // Shows the banner with a transparent icon and a text prompt only; unlike showMode, it
        // changes neither the player output nor the preference.
        modeIcon.setImageResource(android.R.color.transparent);
        modeText.setText(R.string.ear_to_audio_play);
        rootView.setVisibility(View.VISIBLE);
        rootView.setAlpha(1f);

        // 每次显示都重新开始3秒自动隐藏倒计时
        handler.removeCallbacks(hideRunnable);
        handler.postDelayed(hideRunnable, 3000L);
    }

    /**
     * 只停止音频播放，不改变偏好
     */
    public void stopAudioForEar() {
        AudioPlayerManager.getInstance(rootView.getContext()).stop();
    }

    /**
     * 只停止音频播放，不改变偏好
     */
    public void stopAudioForSpeaker() {
        AudioPlayerManager.getInstance(rootView.getContext()).stop();
    }

    /**
     * 释放资源，移除隐藏任务并清除单例引用
     */
    public void release() {
        if (handler != null) {
            // Removes only this object's runnables from the handler, then cancels the fade without
            // its listener so the view is left as it is.
            handler.removeCallbacks(hideRunnable);
            if (delayedClickRunnable != null) {
                handler.removeCallbacks(delayedClickRunnable);
                delayedClickRunnable = null;
            }
        }
        if (animator != null) {
            animator.setListener(null);
            animator.cancel();
            animator = null;
        }
        // The static reference is cleared even if a newer AudioModeView has since replaced it.
        instance = null;
    }
}
