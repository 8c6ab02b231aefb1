/*
 * A RelativeLayout the user can drag sideways. It follows the finger and fades with distance. On
 * release it either slides out and fades, then hides itself with GONE and returns to its anchor,
 * or springs back. startX, recorded in each onLayout, is the anchor that every move, animation and
 * reset is measured from.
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

// 可左右侧滑移出的 RelativeLayout
public class SwipeRelativeLayout extends RelativeLayout {

	/**
	 * One tracker serves each attachment of the view; it is obtained at construction and again in
	 * onAttachedToWindow, and recycled only in onDetachedFromWindow.
	 */
	private VelocityTracker velocityTracker;
	/**
	 * 向左滑动被识别为TO_RIGHT
	 */
	private int direction = 3;

	private int touchSlop;
	private float startX;
	private float startY;
	private float downRawX;
	private float downRawY;
	private float deltaX;
	private float deltaY;

	public SwipeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initTracking(context);
	}

	public SwipeRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTracking(context);
	}

	private void initTracking(Context context) {
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		velocityTracker = VelocityTracker.obtain();
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 记录下layout完毕后的位置信息
		startX = getX();
		startY = getY();
	}

	// 自己处理move的问题
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true on ACTION_DOWN keeps the following move and up events coming here even
		// when the base class declines them.
		boolean res = super.onTouchEvent(event);
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			res = true;
			downRawX = event.getRawX();
			downRawY = event.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Deltas are measured from the down point in raw screen coordinates, so they stay
			// correct while the view itself moves under the finger.
			deltaX = event.getRawX() - downRawX;
			deltaY = event.getRawY() - downRawY;
			moveBy(deltaX);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Units of 50 give velocity in pixels per 50 ms. The view is dismissed when dragged
			// past 60% of its width (240 px of a 400 px view), or when moved over 10 px with a
			// rightward velocity above 40.
			velocityTracker.computeCurrentVelocity(50);
			if (Math.abs(deltaX) > getMeasuredWidth() * 0.6f
					|| (Math.abs(deltaX) > 10 && velocityTracker.getXVelocity() > 40)) {// 速度也要大
				// deltaX > 0 is a rightward drag, which maps to TO_LEFT and so to a target to the
				// right of startX.
				animateOut(deltaX > 0 ? TO_LEFT : TO_RIGHT);
			} else {
				// 距离和速度都不够时恢复原位
				animateBack();
			}
			// Clearing the deltas stops a later tap with no move from reusing the last swipe
			// distance.
			deltaX = 0;
			deltaY = 0;
			break;
		}
		return res;
	}

	// 动画归位
	public void animateBack() {
		animate().x(startX).alpha(1f);
	}

	// 复位
	public void resetAfterSwipe() {
		setVisibility(View.GONE);
		setX(startX);
		setAlpha(1f);
		// animate() reuses one animator per view, so the listener is cleared here; otherwise a
		// later animateBack would also hide the view when it ends. A view hidden here stays GONE
		// until its owner shows it again.
		animate().setListener(null);
	}

	private static final int TO_LEFT = 1;
	private static final int TO_RIGHT = 2;
	private static final int TO_UP = 3;
	private static final int TO_DOWN = 4;

	// 动画平移出去
	public void animateOut(int direction) {
		float x = 0;
		switch (direction) {
		case TO_LEFT:
			x = startX + getMeasuredWidth();
			break;
		case TO_RIGHT:
			x = startX - getMeasuredWidth();
			break;
		case TO_DOWN:
			break;
		case TO_UP:
			break;
		default:
			x = startX + getMeasuredWidth();
		}
		animate().x(x).alpha(0.f).setListener(animatorListener).start();
	}

	private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

		@Override
		public void onAnimationStart(Animator animation) {
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		// 把view归位
		@Override
		public void onAnimationEnd(Animator animation) {
			resetAfterSwipe();
		}

		@Override
		public void onAnimationCancel(Animator animation) {
			resetAfterSwipe();
		}
	};

	public void moveBy(float deltaX) {
		setX(startX + deltaX);
		// Alpha falls linearly with distance: on a 400 px wide view, a deltaX of -100 gives x =
		// startX - 100 and alpha 0.75.
		setAlpha(1.f - Math.abs(deltaX) / getMeasuredWidth());
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (velocityTracker != null) {
			velocityTracker.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

}
