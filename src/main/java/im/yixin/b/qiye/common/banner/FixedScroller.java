/*
 * Banner carousel scroller that ignores any requested duration and runs every scroll over
 * scrollDuration milliseconds, so paging keeps one speed.
 */
package im.yixin.b.qiye.common.banner;

import android.content.Context;
import android.widget.Scroller;

/**
 *  轮播图的滚动器
 */
public class FixedScroller extends Scroller {

    private int scrollDuration = 800;

	public FixedScroller(Context context) {
		super(context);
	}

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The caller's duration argument is dropped.
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, scrollDuration);
    }
}
