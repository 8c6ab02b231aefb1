/*
 * A layout the user drags upward to dismiss. onInterceptTouchEvent takes the gesture from children
 * once vertical travel reaches the touch slop. onTouchEvent then moves the view up and fades it
 * with the finger. On release it either animates up out of view, then hides and notifies the
 * listener, or animates back. All positions are relative to the resting spot recorded at the first
 * layout.
 */
package im.yixin.b.qiye.common.ui.views;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * 支持用户上滑移除的布局
 */
public class SwipeHRelativeLayout extends RelativeLayout {

    /**
     * Static: obtained once by the first instance and shared by all instances.
     */
    private static VelocityTracker velocityTracker = null;

    /**
     * Called after the swipe-out animation ends or is cancelled, once the view is already hidden.
     */
    public interface OnSwipeListener {
        void onSwiped(View view);
    }

    private OnSwipeListener listener;

    // 原始坐标系
    private float initialX = -1, initialY = -1;

    // 点下去的坐标
    private float downRawX, downRawY;

    private float downY;

    // 根据原始坐标系计算的delta
    private float deltaX, deltaY;

    private int touchSlop;
    private boolean dragging = false;


    public SwipeHRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public SwipeHRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SwipeHRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public SwipeHRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The -1 sentinel makes this record only the first layout's position; later layouts do not
        // move the resting spot used by restore and swipe-out.
        if (initialX < 0 || initialY < 0) {
            initialX = getX();
            initialY = getY();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super's result is kept, but DOWN forces true so the following MOVE and UP events are
        // delivered here.
        boolean result = super.onTouchEvent(event);

        velocityTracker.addMovement(event);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                result = true;
                break;
            case MotionEvent.ACTION_MOVE:
                deltaX = event.getRawX() - downRawX;
                deltaY = event.getRawY() - downRawY;
                // Raw screen coordinates are used because event-local coordinates shift as the
                // view itself moves under the finger.
                updateSwipe(deltaY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A 30 ms unit makes the velocities read in pixels per 30 ms.
                velocityTracker.computeCurrentVelocity(30);
                /* 两种情况:
                1. 纵向滑动距离超过自身高度的70%，并且是向上滑动
                2. 水平速度超过35pixels/30ms
                */

                if ((deltaY <= 0 && Math.abs(deltaY) > getMeasuredHeight() * 0.7f) || velocityTracker.getXVelocity() > 35) {
                    swipeOut();
                }else {
                    restorePosition();
                }

                // Deltas are reset so that a gesture without MOVE events cannot reuse the previous
                // gesture's offset.
                deltaX = 0;
                deltaY = 0;

                break;
        }

        return result;
    }

    /**
     * 恢复位置
     */
    public void restorePosition() {
        // ViewPropertyAnimator starts on its own at the next frame, so no start call is needed.
        animate()
                .y(initialY).alpha(1);
    }

    public void hideAndNotify() {
        // Resetting y and alpha after hiding means the view reappears at rest and fully opaque
        // when made visible again. Clearing the listener stops a later restore animation from
        // hiding it.
        setVisibility(GONE);
        setY(initialY);
        setAlpha(1f);
        animate().setListener(null);

        if (listener != null) listener.onSwiped(this);
    }

    private Animator.AnimatorListener hideListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            hideAndNotify();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            hideAndNotify();
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    /**
     * 滑出去
     */
    public void swipeOut() {
        // The target is one full height above the resting position.
        float y = initialY - getMeasuredHeight();
        animate()
                .y(y).alpha(0)
                .setListener(hideListener)
                .start();
    }

    /**
     * 更新纵向滑动偏移量
     */
    public void updateSwipe(float deltaY) {
        if (deltaY < 0) {
            setY(initialY + deltaY);
            // Alpha fades linearly with distance; dragging half the height up gives 0.5. Downward
            // drags keep the view pinned at rest.
            setAlpha(1f - Math.abs(deltaY) / getMeasuredHeight());
        } else {
            setY(initialY);
            setAlpha(1f);
        }

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The start coordinates are captured here because when a child consumes DOWN, this
                // layout's onTouchEvent never receives it.
                dragging = false;
                downY = ev.getY();
                downRawX = ev.getRawX();
                downRawY = ev.getRawY();

                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Only vertical travel counts, so a sideways move never starts an intercepted
                    // drag.
                    if (Math.abs(downY - ev.getY()) >= touchSlop) {
                        dragging = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }

        // Returning true sends the child a cancel and routes the rest of the gesture to
        // onTouchEvent.
        return dragging;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.listener = listener;
    }
}
