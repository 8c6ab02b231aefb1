/*
 * Handles touches on a comment TextView with clickable spans, adding a pressed highlight, clicks
 * and long presses. Each event is mapped to a span at the exact touch offset, preferring
 * TeamSnsNickSpan, or else to a CommentSpan at the start of the touched line. ACTION_DOWN on a
 * CommentSpan posts a delayed runnable. If the finger stays within half the paging touch slop
 * until it runs, the span's onLongClick fires and the rest of the gesture is swallowed. Otherwise
 * ACTION_UP calls onClick, and moving too far or a cancel clears the highlight.
 */
package im.yixin.b.qiye.module.teamsns.widget;

import android.os.Handler;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

import androidx.core.view.ViewConfigurationCompat;

import im.yixin.b.qiye.common.util.ui.ColorUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.teamsns.util.TeamSnsNickSpan;
import im.yixin.qiye.R;

public class CommentOnTouchListener implements View.OnTouchListener {
	private float startX;
	private float startY;
	private final Handler handler = new Handler();

	/**
	 * Set by the long-press runnable; while true every event is consumed, and only UP or CANCEL
	 * clears it and the highlight.
	 */
	private boolean isLongClicked = false;
	/**
	 * Highlight added by setSpanPressed; only this one instance is tracked.
	 */
	private BackgroundColorSpan pressedSpan;
	/**
	 * Span waiting for a long press, set on ACTION_DOWN and set to null when the down lands on
	 * anything else.
	 */
	private CommentSpan commentSpan;

	final ViewConfiguration configuration = ViewConfiguration.get(AppState.getContext());
	/**
	 * Example: a scaled paging slop of 48 pixels gives 24, so a 30-pixel move on either axis drops
	 * the press.
	 */
	int moveDistance = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration) / 2;

	private Runnable mLongPressed = new Runnable() {

		@Override
        public void run() {
            if (commentSpan != null) {
                isLongClicked = true;
                commentSpan.onLongClick();
            }
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		v.invalidate();
		if (!(v instanceof TextView))
			return false;
		int eventAction = event.getAction();
		TextView commentText = (TextView) v;
		if (isLongClicked) {
			if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
				isLongClicked = false;
				setSpanPressed(commentText, null, false);
            }
            return true;
        }

		ClickableSpan clickableSpan = clickableSpanOfEvent(commentText, event);
		if (clickableSpan == null) {
			clickableSpan = commentSpanOfEvent(commentText, event);
		}
		// Runs before the null check so a pending long press is cancelled even when the finger is
		// no longer over any span.
		processLongClick(commentText, event, clickableSpan);
		// Returning false lets the TextView handle touches that hit no span.
		if (clickableSpan == null)
			return false;

		// CANCEL only clears the highlight; only UP performs the click.
		if (eventAction == MotionEvent.ACTION_UP || eventAction == MotionEvent.ACTION_CANCEL) {
			if (eventAction == MotionEvent.ACTION_UP) {
				clickableSpan.onClick(commentText);
			}
			setSpanPressed(commentText, clickableSpan, false);
		} else if (eventAction == MotionEvent.ACTION_DOWN) {
			// Raw screen coordinates are stored so that later MOVE events are measured in the same
			// frame.
			startX = event.getRawX();
			startY = event.getRawY();
			setSpanPressed(commentText, clickableSpan, true);
        } else if (eventAction == MotionEvent.ACTION_MOVE) {
            float xDistance = event.getRawX() - startX;
            float yDistance = event.getRawY() - startY;
            if (Math.abs(xDistance) > moveDistance || Math.abs(yDistance) > moveDistance) {
                setSpanPressed(commentText, clickableSpan, false);
            }
        }
		return true;
	}

	private void processLongClick(TextView widget, MotionEvent event, ClickableSpan clickableSpan) {
		int eventAction = event.getAction();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!(clickableSpan instanceof CommentSpan)) {
				commentSpan = null;
			} else {
				commentSpan = (CommentSpan) clickableSpan;
				// A CommentSpan arms the runnable after the platform long-press timeout.
				handler.postDelayed(mLongPressed, ViewConfiguration.getLongPressTimeout());
			}
		} else {
			// 仅在小范围内移动时保留长按
			boolean cancelLongPress = true;
			// Any event other than a MOVE that stays strictly inside moveDistance on both axes, UP
			// included, cancels the timer and clears the highlight.
			if (eventAction == MotionEvent.ACTION_MOVE) {
				float xDistance = event.getRawX() - startX;
				float yDistance = event.getRawY() - startY;
				if (Math.abs(xDistance) < moveDistance && Math.abs(yDistance) < moveDistance) {
					cancelLongPress = false;
				}
			}

			if (cancelLongPress) {
				handler.removeCallbacks(mLongPressed);
				setSpanPressed(widget, commentSpan, false);
			}
		}
	}

	private ClickableSpan clickableSpanOfEvent(TextView widget, MotionEvent event) {
		if (widget == null) {
            return null;
        }

		if (Spannable.class.isInstance(widget.getText())) {
            Spannable buffer = (Spannable) widget.getText();

            int x = (int) event.getX();
            int y = (int) event.getY();

            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            ClickableSpan[] list = buffer.getSpans(off, off,
                    ClickableSpan.class);

            if (list.length == 0 || off >= widget.length()) {
                return null;
            }
            // When spans overlap at the offset, a TeamSnsNickSpan wins; otherwise the first one
            // returned is used.
            if (list.length >= 2) {
                for (ClickableSpan item : list) {
                    if (item instanceof TeamSnsNickSpan) {
                        return item;
                    }
                }
            }
            return list[0];
        }

		return null;
	}

	/**
	 * 行内任意位置，都能响应 click 事件
	 */
	private CommentSpan commentSpanOfEvent(TextView widget, MotionEvent event) {
		if (widget == null) {
            return null;
        }

		if (Spannable.class.isInstance(widget.getText())) {
            Spannable buffer = (Spannable) widget.getText();

            int y = (int) event.getY();

            y -= widget.getTotalPaddingTop();

            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            // Only the line start is checked and x is ignored, so a tap anywhere on a line that
            // begins inside a CommentSpan returns it.
            int off = layout.getLineStart(line);

            ClickableSpan[] list = buffer.getSpans(off, off,
                    ClickableSpan.class);

            for (ClickableSpan span : list) {
                if (span instanceof CommentSpan) {
                    return (CommentSpan) span;
                }
            }
        }
		return null;
	}

	private void setSpanPressed(TextView textView, ClickableSpan span, boolean pressed) {
		CharSequence text = textView.getText();
		if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            if (pressed) {
                int start = spannable.getSpanStart(span);
                int end = spannable.getSpanEnd(span);
                BackgroundColorSpan spans[] = spannable.getSpans(start, end,
                        BackgroundColorSpan.class);
                // A highlight is added only when no BackgroundColorSpan already covers the range,
                // so repeated ACTION_DOWN events don't stack highlights.
                if (spans == null || spans.length == 0) {
                    int color = ColorUtils.getColor(textView.getContext(), R.color.color_ffcecece, 0);
                    pressedSpan = new BackgroundColorSpan(color);
                    spannable.setSpan(pressedSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } else {
                // The span argument is unused here; the one tracked highlight is removed whichever
                // span was passed.
                spannable.removeSpan(pressedSpan);
                pressedSpan = null;
            }
        }
	}

}
