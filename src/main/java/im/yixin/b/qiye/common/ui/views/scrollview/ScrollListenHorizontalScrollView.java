/*
 * Passes each change of scroll position to one optional listener after the base class has handled
 * it. The listener gets only the new horizontal and vertical offsets; the old ones are dropped.
 * Setting a listener replaces the previous one, and null stops the calls.
 */
package im.yixin.b.qiye.common.ui.views.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that tells a listener where it scrolled to.
 */
public class ScrollListenHorizontalScrollView extends HorizontalScrollView {

    public interface OnScrollListener {
        void onScrollChanged(int l, int t);
    }

    private OnScrollListener onScrollListener;

    public ScrollListenHorizontalScrollView(Context context) {
        super(context);
    }

    public ScrollListenHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class runs first, so the listener hears of the change only after the base class
        // has handled it.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(l, t);
        }
    }
}
