/*
 * ScrollView that forwards every change of scroll position to one optional listener, after the
 * normal ScrollView handling has run. The listener receives the view plus the new and old offsets.
 * With no listener set, the view behaves exactly like a plain ScrollView.
 */
package im.yixin.b.qiye.module.work.logic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Desc : 可监听滚动的 ScrollView 自定义控件
 */
public class CanListenScrollView extends ScrollView {

    private ScrollViewListener scrollViewListener = null;

    public CanListenScrollView(Context context) {
        super(context);
    }

    public CanListenScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanListenScrollView(Context context, AttributeSet attrs,
                               int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CanListenScrollView(Context context, AttributeSet attrs,
                               int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Replaces any earlier listener; passing null stops the forwarding.
     */
    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // super runs first, so the view's own scroll handling is done before the listener is
        // called.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }

    public interface ScrollViewListener {
        void onScrollChanged(CanListenScrollView scrollView, int x, int y,
                             int oldx, int oldy);
    }

}
