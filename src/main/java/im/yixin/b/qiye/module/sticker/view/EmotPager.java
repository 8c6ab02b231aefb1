/*
 * A ViewPager whose touch interception cannot throw: any exception from the parent's
 * onInterceptTouchEvent is caught and treated as not intercepting, so the event goes on to the
 * children.
 */
package im.yixin.b.qiye.module.sticker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class EmotPager extends ViewPager {
    public EmotPager(Context context) {
        this(context, null);
    }

    public EmotPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (Exception ex) {
            return false;
        }
    }
}
