/*
 * Stacks its children as offset cards, with the last child on top, and lets a horizontal drag page
 * through them. A shared progress value from 0 to 1 drives both measuring and layout. The top card
 * slides left while the cards behind it grow and move toward its slot. When progress reaches 1,
 * the top child moves to index 0 and progress restarts at 0, so the cards cycle. After release, a
 * posted runnable steps progress until it is 0 again, and touches are ignored until then.
 */
package im.yixin.b.qiye.common.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

import im.yixin.qiye.common.util.Logger;

/**
 * 支持水平翻页的 ViewGroup
 */
public class TestViewGroup extends ViewGroup {

	private int stackOffset = 150;
	private float progress = 0;
	private int stackStep = 20;
	float lastX;
	ColorDrawable shadowDrawable;
	private boolean flipForward;
	private float speed;

	private boolean animating = false;

	public TestViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TestViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int widthMode = MeasureSpec.getMode(heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int hightMode = MeasureSpec.getMode(widthMeasureSpec);

		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			// Each level below the top is 2 * stackStep shorter. With height 1000, three children
			// and progress 0, the heights are 920, 960 and 1000; at progress 0.5 each gains 20.
			int max = height - (count - 1 - i) * stackStep * 2;
			int cur = (int) (max + stackStep * progress * 2);
			int w = width - stackOffset * 2;
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(w, hightMode),
					MeasureSpec.makeMeasureSpec(cur,
							widthMode));
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	// 最上层的 view 随 progress 左移, 其余的依次错开堆叠
	@Override
	protected void onLayout(boolean flag, int left, int top, int right,
			int bottom) {
		int count = getChildCount();
		// The last child is drawn on top. With no children there is nothing to lay out.
		if (count == 0) {
			return;
		}
		View inner = getChildAt(count - 1);
		int l = stackOffset;
		int t = 0;
		int r = getMeasuredWidth() - stackOffset;
		int b = getMeasuredHeight();
		// With width 1080 and progress 0.5, delta is 465, so the top card spans -315 to 465.
		int delta = (int) (progress * (getMeasuredWidth() - stackOffset));
		inner.layout(l - delta, t, r - delta, b);
		for (int i = count - 2; i >= 0; i--) {
			View absView = getChildAt(i);
			int inflate = (int) (stackStep * progress);
			// temp places each deeper card stackStep further right and down. Subtracting stackStep
			// * progress means that at progress 1 the card just under the top reaches the top
			// card's position.
			int temp = (getChildCount() - 1 - i) * stackStep;
			l = stackOffset + temp - inflate;
			t = temp - inflate;
			r = l + absView.getMeasuredWidth();
			b = t + absView.getMeasuredHeight();
			absView.layout(l, t, r, b);
		}
	}

	// 在子 view 之上为后面的卡片绘制阴影
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (shadowDrawable == null) {
			shadowDrawable = new ColorDrawable(Color.parseColor("#88000000"));
		}
		int count = getChildCount();
		// Shadows are drawn after the children so they lie over them. The strip for the card just
		// under the top fades and widens as progress rises; the others keep full alpha and
		// stackStep width.
		for (int i = 0; i < count - 1; i++) {
			if (i == count - 2) {
				canvas.save();
				shadowDrawable
						.setAlpha((int) ((1 - progress) * 255));
				shadowDrawable
						.setBounds(
								0,
								0,
								(int) (stackStep + (getMeasuredWidth() - stackOffset)
										* progress - progress * stackStep),
								(int) (getMeasuredHeight() - (1 - progress)
										* stackStep * 2));
				canvas.translate((getMeasuredWidth() - stackOffset)
						* (1 - progress), (1 - progress) * stackStep);
				shadowDrawable.draw(canvas);
				canvas.restore();
			} else {
				canvas.save();
				shadowDrawable.setAlpha(255);
				shadowDrawable.setBounds(
						0,
						0,
						stackStep,
						(int) (getMeasuredHeight() - (1 - progress) * stackStep
								* 2 - stackStep * 2 * (count - 2 - i)));
				canvas.translate((getMeasuredWidth() - stackOffset)
						+ (1 - progress) * stackStep + (count - 3 - i)
						* stackStep, (1 - progress) * stackStep + stackStep
						* (count - 2 - i));
				shadowDrawable.draw(canvas);
				canvas.restore();
			}
		}
	}

	private VelocityTracker velocityTracker;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (animating) {
			return false;
		}
		// Stops an enclosing parent from intercepting the drag.
		getParent().requestDisallowInterceptTouchEvent(true);
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getRawX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			return true;
		case MotionEvent.ACTION_MOVE:
			// Dragging left raises progress: with width 1080, a 93 px move to the left adds 93 /
			// 930 = 0.1.
			progress += (lastX - x) / (getMeasuredWidth() - stackOffset);
			lastX = x;
			clampProgress();
			return true;
		case MotionEvent.ACTION_UP:
			progress += (lastX - x) / (getMeasuredWidth() - stackOffset);
			clampProgress();
			velocityTracker.computeCurrentVelocity(1000);
			fling(velocityTracker.getXVelocity());
			releaseTracker();
			return true;
		case MotionEvent.ACTION_CANCEL:
			releaseTracker();

		}
		return true;
	}

	private void releaseTracker() {
		if (velocityTracker != null) {
			velocityTracker.clear();
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void fling(float velocity) {
		Logger.e("velocity", velocity + "");
		// Velocity is in px/s. Below 1000 the stack settles toward the nearer end at 0.01 per
		// step. Faster flings follow the finger's direction (leftward means forward) at velocity /
		// 100000 per step, with a floor of 0.05. For example, -8000 gives 0.08 forward.
		if (Math.abs(velocity) < 1000) {// settle
			if (progress > 0.5) {
				flipForward = true;
			} else {
				flipForward = false;
			}
			speed = 0.01f;
		} else {// fling
			if (velocity >= 1000) {
				flipForward = false;
			} else if (velocity <= -1000) {
				flipForward = true;
			}
			speed = Math.abs(velocity) / 100000;
			speed = (float) Math.max(speed, 0.05);
		}

		startSettle();
	}

	private void clampProgress() {
		if (progress < 0) {
			progress = 0;
		} else if (progress >= 1) {
			// The last child is the one drawn on top, so moving it to index 0 sends it to the back
			// of the stack.
			View bottomView = getChildAt(getChildCount() - 1);
			removeView(bottomView);
			addView(bottomView, 0);
			progress = 0;
		}
		// Relayout on every change makes onMeasure and onLayout pick up the new progress.
		requestLayout();
	}

	private void startSettle() {
		animating = true;
		post(settleRunnable);
	}

	Runnable settleRunnable = new Runnable() {

		@Override
		public void run() {
			if (flipForward) {
				progress += speed;
			} else {
				progress -= speed;
			}
			clampProgress();
			// A backward step ends at 0 through the lower clamp, and a forward step through the
			// card move at 1, so the loop ends once progress crosses either end. Each step waits
			// for its turn in the view's message queue.
			if (progress == 0) {
				animating = false;
			} else {
				startSettle();
			}
		}
	};

}
