/*
 * setForbidScroll stores the flag and requests a layout, so onMeasure applies the new height rule
 * on the next pass. dispatchTouchEvent reads the same flag on every event.
 */
package im.yixin.b.qiye.module.teamsns.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView that can be shown whole inside a scrolling parent: with scrolling forbidden it
 * measures all its rows and does not scroll itself.
 */
public class MyGridView extends GridView {

    private boolean forbidScroll;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setForbidScroll(boolean forbidScroll) {
        this.forbidScroll = forbidScroll;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (forbidScroll) {
            // AT_MOST with Integer.MAX_VALUE >> 2 lets the grid take the full height of all its
            // rows. The shift keeps the size within the 30 bits that MeasureSpec leaves beside its
            // mode bits.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only move events are consumed before reaching the grid. Down and up still pass through,
        // so taps still reach the items.
        if (forbidScroll && ev.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }
}
