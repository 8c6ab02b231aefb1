/*
 * Routes touches on a text view either to the clickable span under the finger or to a blank-area
 * callback. The first TextView it receives is cached and used for every later event. Span lookup
 * turns the touch point into a text offset. A span fires only on ACTION_UP, while ACTION_UP and
 * ACTION_DOWN outside any span go to the OnBlankTouchListener.
 */
package im.yixin.b.qiye.module.teamsns.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class WorkgroupSpannableOnTouchListener implements View.OnTouchListener {

	private TextView mLocalTextView = null;
	OnBlankTouchListener customTouchListener;
	public static interface OnBlankTouchListener {
		public void onBlankTouchUp();

		public void onBlankTouchDown();
	}


	public WorkgroupSpannableOnTouchListener(OnBlankTouchListener customTouchListener) {
		this.customTouchListener = customTouchListener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.invalidate();
		// Caching only when the field is empty means a second view sharing this listener is still
		// resolved against the first one.
		if (mLocalTextView == null && v instanceof TextView) {
			mLocalTextView = ((TextView)v);
		}

		if (mLocalTextView != null) {
			ClickableSpan link = detectClickableSpan(mLocalTextView, event);
			if (link != null) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					link.onClick(mLocalTextView);
					return true;
				}
			} else {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					customTouchListener.onBlankTouchUp();
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					customTouchListener.onBlankTouchDown();
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				}
			}
		}
		// Every event is reported as consumed, including MOVE and events on a view that is not a
		// TextView.
		return true;
	}

	private ClickableSpan detectClickableSpan(TextView widget, MotionEvent event) {
		if (widget == null)
			return null;
		if(Spannable.class.isInstance(widget.getText())) {
			Spannable buffer = (Spannable) widget.getText();

			int x = (int) event.getX();
			int y = (int) event.getY();

			// Padding is subtracted and scroll added so the point is in the layout's own
			// coordinates.
			x -= widget.getTotalPaddingLeft();
			y -= widget.getTotalPaddingTop();

			x += widget.getScrollX();
			y += widget.getScrollY();

			Layout layout = widget.getLayout();
			int line = layout.getLineForVertical(y);
			int off = layout.getOffsetForHorizontal(line, x);

			// A touch to the right of the text on a short line counts as blank, because
			// getOffsetForHorizontal would otherwise snap it to the line's last character.
			if(x > layout.getLineRight(line)){
				return null;
			}
			ClickableSpan[] link = buffer.getSpans(off, off,
					ClickableSpan.class);


			// An offset at or past the text length means the touch fell after the last character.
			if (link.length ==0 || off >= widget.length()) {
				return null;
			}
			return link[0];
		}
		return null;
	}
}
