/*
 * ScrollView whose position, on each computeScroll pass, follows a FlingScroller helper: while the
 * helper is running, the view scrolls to its current x with y fixed at 0.
 */
package im.yixin.app.qiye.module.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import im.yixin.qiye.common.ui.views.datepicker.FlingScroller;

public class SScrollerView extends ScrollView {
    private FlingScroller scrollHelper;

    public SScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.scrollHelper = new FlingScroller(context);
    }

    public SScrollerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.scrollHelper = new FlingScroller(context);
    }

    @Override
    public void computeScroll() {
        // Scroll position is driven horizontally by the helper while it is still running
        if (scrollHelper.computeScrollOffset()) {
            scrollTo(scrollHelper.getCurrX(), 0);
            // Redrawing calls computeScroll again, so this loop repeats each frame until
            // computeScrollOffset returns false.
            postInvalidate();
        }
    }
}
