/*
 * Shows an urgent-message banner over the current activity by adding an inflated layout to the
 * window's decor view. All urge state (the active flag, session id, message and remaining time) is
 * read from the UrgeManager singleton. attachView inflates the view once, places it below the
 * status bar and calls bindViews. bindViews wires the tap, ignore and swipe handlers and fills the
 * text through refreshContent. handleRemote maps remote actions to an animated attach, a text
 * refresh or removal. Ignoring or swiping calls hide, which removes the view and also ends the
 * urge, whereas removeView alone leaves the urge active.
 */
package im.yixin.b.qiye.module.session.urge;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.ActivityTracker;
import im.yixin.b.qiye.common.ui.views.SwipeHRelativeLayout;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.audiovideo.activity.AVChatActivity;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.session.activity.P2PMessageActivity;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 紧急通知（Urge）的悬浮通知View
 */
public class UrgeNotificationView {

    private Activity activity;
    /**
     * Null whenever the banner is detached; removeView resets it, so the next attachView inflates
     * a fresh layout.
     */
    private View rootView;
    private SwipeHRelativeLayout urgePanel; // 滑动即关闭
    private HeadImageView headIcon;
    private TextView contentText;
    private TextView countDownText;
    private View ignorePanel;
    private View contentPanel;

    public UrgeNotificationView(Activity activity) {
        this.activity = activity;
    }

    public static UrgeNotificationView create(Activity activity) {
        return new UrgeNotificationView(activity);
    }

    /**
     * Attaches without the slide-in animation; only the remote show action animates.
     */
    public void show() {
        if (activity == null) {
            return;
        }
        attachView(false);
    }

    private static int getStatusBarHeight(Activity activity) {
        int result = 0;
        // The status bar height is looked up as a system dimension by name; if the resource is not
        // found, the top margin falls back to 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    private void bindViews(boolean fromRemote) {
        if (!UrgeManager.getInstance().hasActiveUrge() || rootView == null) {
            return;
        }

        // Views are looked up again on every attach, so a fresh inflate after removeView gets new
        // references.
        urgePanel = (SwipeHRelativeLayout) rootView.findViewById(R.id.urge_panel);
        headIcon = (HeadImageView) rootView.findViewById(R.id.urge_head_icon);
        contentText = (TextView) rootView.findViewById(R.id.urge_content);
        countDownText = (TextView) rootView.findViewById(R.id.count_down_text);
        ignorePanel = rootView.findViewById(R.id.ignore_pannel);
        contentPanel = rootView.findViewById(R.id.content_panel);

        if (contentPanel != null) {
            contentPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing while the banner sits over the call screen; elsewhere they
                    // open the urging session.
                    if (activity instanceof AVChatActivity) {
                        return;
                    }

                    //启动会话
                    SessionLauncher.openSessionWithMessage(activity, UrgeManager.getInstance().urgingSessionId, null);
                }
            });
        }
        if (ignorePanel != null) {
            ignorePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored ignore counter starts at 0. Only the first ignore shows a confirm
                    // dialog, and the banner is hidden when its button is pressed; later ignores
                    // hide at once. The counter is incremented on every tap, including the first,
                    // before the dialog is answered.
                    long ignoreTimes = FNPreferences.URGE_IGNORE_TIMES.getLong(0L);
                    if (ignoreTimes == 0) {
                        // 第一次忽略紧急通知，提示一下
                        ConfirmDialog.show(activity, AppState.getStringRes(R.string.login_kickout_title), AppState.getStringRes(R.string.auto_gen_stringid788), activity.getString(R.string.i_know), false, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                hide();
                            }
                        });
                    } else {
                        hide();
                    }
                    FNPreferences.URGE_IGNORE_TIMES.put(ignoreTimes + 1);
                }
            });
        }
        if (urgePanel != null) {
            urgePanel.setOnSwipeListener(new SwipeHRelativeLayout.OnSwipeListener() {
                @Override
                public void onSwiped(View v) {
                    // A swipe ends the urge just as ignoring does, but without touching the
                    // counter or showing a dialog.
                    hide();
                }
            });
        }

        refreshContent();

        // Only attaches triggered by a remote action animate; show() makes the banner appear at
        // once.
        if (fromRemote) {
            animateIn();
        }
    }

    /**
     * 渐显+向下滚动过程
     */
    private void animateIn() {
        if (urgePanel == null) {
            return;
        }
        if (!UrgeManager.getInstance().hasActiveUrge()) {
            return;
        }

        // The set shares one interpolator (true) and runs a fade from 0 to 1 together with a slide
        // from one panel height above down to its place, both over 250 ms.
        AnimationSet panelAnim = new AnimationSet(true);
        //第一个参数为动画开始时的透明度，第二个参数为动画结束时的透明度
        Animation alphaAnim = new AlphaAnimation(0f, 1.0f);
        // 从自身高度的上方滑入到原位置
        Animation transAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1.f,
                Animation.RELATIVE_TO_SELF, 0
        );
        panelAnim.addAnimation(alphaAnim);
        panelAnim.addAnimation(transAnim);
        panelAnim.setDuration(250);

        urgePanel.startAnimation(panelAnim);
    }

    /**
     * 刷新view上展示的文字内容
     */
    private void refreshContent() {
        if (rootView == null) {
            return;
        }

        if (!UrgeManager.getInstance().hasActiveUrge()) {
            return;
        }

        if (headIcon != null) {
            headIcon.loadAvatar(UrgeManager.getInstance().urgingSessionId);
        }

        if (contentText != null) {
            String sender = SessionNames.getSessionDisplayName(UrgeManager.getInstance().urgingSessionId, SessionTypeEnum.P2P);
            contentText.setText(sender + ":" + UrgeMessageHelper.getMessageSummary(UrgeManager.getInstance().urgeMessage));
        }
        if (countDownText != null) {
            // The shown seconds are the whole seconds left minus one, clamped at 0: 5400 ms gives
            // 5 - 1 = 4, and 500 ms gives -1, shown as 0.
            int s = (int) (UrgeManager.getInstance().remainingMillis / 1000) - 1; // 剩余秒数减1
            countDownText.setText(activity.getString(R.string.urge_count_down, s < 0 ? 0 : (s + "")));
        }
    }

    /**
     * 关闭自己，2个作用：
     * 1 移除自己
     * 2 取消Urge状态
     */
    private void hide() {
        // Unlike removeView on its own, this also tells UrgeManager to stop the urge, passing
        // false.
        removeView();

        // 结束Urge状态
        UrgeManager.getInstance().stopUrge(false);
    }

    public void removeView() {
        if (rootView == null || activity == null) {
            return;
        }
        // After hiding the view, removing it and invalidating the decor view, rootView is cleared
        // so that bindViews and refreshContent stop at their null check.
        rootView.setVisibility(View.GONE);
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        decorView.removeView(rootView);
        decorView.invalidate();
        rootView = null;
    }

    public void attachView(boolean fromRemote) {
        if (activity == null) {
            return;
        }
        if (!UrgeManager.getInstance().hasActiveUrge()) {
            return;
        }

        // 检查当前会话是否需要忽略展示
        if (UrgeManager.getInstance().isSuppressed(UrgeManager.getInstance().urgingSessionId)) {
            return;
        }

        // 当前正处于前台的该会话界面时不再展示
        boolean applied = false;
        // The banner is skipped only when the activity is a P2P chat that is the topmost tracked
        // activity, is resumed, and has its session accepted by dismissUrge. If any of these
        // fails, the banner is shown even over a chat screen.
        if (activity instanceof P2PMessageActivity) {
            P2PMessageActivity p2pActivity = (P2PMessageActivity) activity;
            List activities = ActivityTracker.getInstance().getActivities();
            if (activities.size() > 0 && activities.get(activities.size() - 1) == p2pActivity
                    && p2pActivity.resumed && UrgeManager.getInstance().dismissUrge(p2pActivity.getSessionId(), true)) {
                applied = true;
            }
        }

        if (applied) {
            return;
        }

        // Any exception while inflating or laying out is caught and printed, and the banner stays
        // in whatever state was reached.
        try {
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            if (rootView == null) {
                rootView = LayoutInflater.from(activity).inflate(R.layout.view_urge_notification, decorView, false);
            }
            // Removing before adding lets a repeat attach reuse the same view without giving it a
            // second parent, and puts it on top of the decor view's other children.
            decorView.removeView(rootView);
            decorView.addView(rootView);
            rootView.setVisibility(View.VISIBLE);
            // 显示
            rootView.findViewById(R.id.urge_panel).setVisibility(View.VISIBLE);
            // 布局出状态栏
            int offset = DensityUtils.dip2px(18.0f);
            // Margins are 18 dp on the left, right and bottom, and the status bar height on top.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rootView.getLayoutParams();
            params.setMargins(offset, getStatusBarHeight(activity), offset, offset);
            rootView.setLayoutParams(params);

            bindViews(fromRemote);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null remote is ignored and unlisted actions do nothing. Action 3026 attaches with
     * animation, 3027 only refreshes the text, and 3030 removes the view without ending the urge.
     */
    public void handleRemote(Remote remote) {
        if (remote == null) {
            return;
        }
        switch (remote.getAction()) {
            case 3026:
                // 显示
                attachView(true);
                break;

            case 3027:
                // 刷新
                refreshContent();
                break;

            case 3030:
                // 隐藏
                removeView();
                break;
        }
    }
}
