/*
 * Shows a panel of recent conversations for one session type, which slides up over a transparent
 * window with a fading background. start passes the type as an intent extra and turns off the
 * system transition. onCreate must run initViews, initData and initFragment before
 * animateContent(true): initData writes into titleView, initFragment needs sessionType, and the
 * animation needs fullHeight and minTopMargin. Back, the cancel button and touches on the backdrop
 * all call animateContent(false), whose last frame calls finish().
 */
package im.yixin.b.qiye.module.main.boss.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.module.main.boss.fragment.BossRecentContactsFragment;
import im.yixin.b.qiye.module.main.fragment.RecentContactsCallback;
import im.yixin.qiye.R;

public class BossRecentMsgActivity extends TActionBarActivity implements View.OnClickListener {
    private SessionTypeEnum sessionType;
    private View backgroundView;
    private View touchView;
    private View contentView;
    private ViewGroup.MarginLayoutParams contentMargin;
    private TextView titleView;
    private BossRecentContactsFragment contentFragment;
    private int fullHeight;
    private int minTopMargin;
    private String TAG = "BossRecentMsgActivity";
    /**
     * Set true when an animator starts and false when it ends. Only the backdrop touch listener
     * checks it, so back and cancel can start a new animation while one is running.
     */
    boolean animating = false;

    public static void start(Activity activity, SessionTypeEnum sessionType) {
        Intent intent = new Intent(activity, BossRecentMsgActivity.class);
        intent.putExtra("EXTRA_SESSION_TYPE", sessionType);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.activity_boss_recent_msg);

        initViews();
        initData();
        initFragment();
        animateContent(true);
    }

    private void initViews() {
        backgroundView = findView(R.id.background);

        contentView = findView(im.yixin.aacex.R.id.content);
        contentMargin = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
        titleView = (TextView) findView(R.id.boss_msg_title);
        findView(R.id.btn_boss_cancel).setOnClickListener(this);
        findView(R.id.btn_ignore_all).setOnClickListener(this);
        touchView = findView(R.id.bg_touch_finish);
        touchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch event unconsumed.
                if ( !animating )
                    animateContent(false);
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back plays the slide-out, which finishes the activity on its
        // final frame.
        animateContent(false);
    }

    private void initData() {
        // If the extra is missing, sessionType is null. null is not P2P, so the team title is
        // shown.
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra("EXTRA_SESSION_TYPE");
        titleView.setText(getString(sessionType==SessionTypeEnum.P2P?R.string.boss_title_p2p:R.string.boss_title_team));
        // The panel's top margin moves between minTopMargin and fullHeight. For example, a 1920 px
        // screen with a 60 px status bar gives fullHeight 1860, and at density 3, 54 dp is 162 px.
        fullHeight = DensityUtils.getScreenHeight() - DensityUtils.getStatusBarHeight(this);
        minTopMargin = DensityUtils.dip2px(54.0f);
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    public void finish() {
        super.finish();
        // Disables the system exit animation, since the panel has already slid out.
        overridePendingTransition(0, 0);
    }

    /**
     * The fragment gets its session type and container id before addFragment attaches it. Both
     * callback methods are left empty.
     */
    private void initFragment() {
        contentFragment = new BossRecentContactsFragment();
        contentFragment.setSessionType(sessionType);
        contentFragment.setContainerId(R.id.recent_msg_container);
        contentFragment.setListener(new RecentContactsCallback(this) {
            @Override
            public void clearAllUnread() {

            }

            @Override
            public void switchTab(int idx) {

            }
        });
        addFragment(contentFragment);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_boss_cancel) {
            animateContent(false);
        } else if (id == R.id.btn_ignore_all) {
            // Delegates to the fragment and leaves the panel open.
            contentFragment.ignoreAll();
        }
    }

    // Slides the content panel in (show) or out; finishes the activity once fully hidden
    private void animateContent(final boolean show) {
        ValueAnimator animator;
        if ( show ) {
            // Showing animates the value from 1 to 0, moving the panel from fully down to
            // minTopMargin; hiding runs from 0 to 1.
            animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        } else {
            animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        }
        animator.setDuration(300L);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float scale = (Float) animation.getAnimatedValue();
                // ValueAnimator delivers the end value 1.0 on its last frame. When hiding, that
                // frame finishes the activity instead of laying the panel out again.
                if ( !show && scale == 1.0f ) {
                    finish();

                } else {
                    // With fullHeight 1860, minTopMargin 162 and scale 0.5, the backdrop alpha is
                    // 0.5 and topMargin is 162 + (int)(1698 * 0.5) = 1011.
                    backgroundView.setAlpha(1.0f-scale);
                    contentMargin.topMargin = minTopMargin + (int) ((fullHeight - minTopMargin) * scale);
                    contentView.setLayoutParams(contentMargin);
                    contentView.invalidate();
                    if (show) {
                        // The backdrop touch area is made visible only in the show direction, so
                        // it can react only after the panel has begun opening.
                        touchView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
        // Set in both directions; when hiding, the panel is already visible and stays so while it
        // slides down.
        contentView.setVisibility(View.VISIBLE);
    }
}
