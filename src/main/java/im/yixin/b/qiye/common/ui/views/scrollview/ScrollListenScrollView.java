/*
 * Passes every scroll change, with the new and old offsets, to one optional listener after the
 * base class has handled it. Setting a listener replaces the previous one, and null stops the
 * calls.
 */
package im.yixin.b.qiye.common.ui.views.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that tells a listener every time it scrolls.
 */
public class ScrollListenScrollView extends ScrollView {

    public interface ScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    private ScrollListener scrollListener;

    public ScrollListenScrollView(Context context) {
        super(context);
    }

    public ScrollListenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The base class runs first, so the listener is called after the base class has handled
        // the change.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }
}
