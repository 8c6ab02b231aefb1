package im.yixin.b.qiye.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A list row whose content (its top child) slides sideways over the menus beneath it. The
 * listener learns the direction of a swipe, whether a swipe to the right reached the edge, and
 * when the finger is lifted. A left swipe past half the menu width leaves the menu open.
 */
public class SwipeMenuLayout extends FrameLayout {

    public interface SwipeListener {
        /** A swipe started; isLeft: towards the left (the right-hand menu shows). */
        void onSwipe(boolean isLeft);

        /** A swipe to the right reached (or left) the edge that triggers the left-hand action. */
        void onLeftEdge(boolean isEdge);

        /** The finger was lifted after a swipe. */
        void onActionUp();
    }

    private static final float MENU_FRACTION = 0.4f;

    private final int touchSlop;
    private SwipeListener swipeListener;
    private boolean menuOpen;
    private float downX;
    private float downY;
    private float startTranslation;
    private boolean dragging;
    private Boolean swipingLeft;

    public SwipeMenuLayout(Context context) {
        this(context, null);
    }

    public SwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeListener(SwipeListener listener) {
        this.swipeListener = listener;
    }

    public void setMenuOpen(boolean open) {
        this.menuOpen = open;
    }

    /** Slides the content back over the menus. */
    public void closeMenu() {
        menuOpen = false;
        View content = content();
        if (content != null) {
            content.animate().translationX(0).setDuration(150).start();
        }
    }

    private View content() {
        return getChildCount() == 0 ? null : getChildAt(getChildCount() - 1);
    }

    private float menuWidth() {
        return getWidth() * MENU_FRACTION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                swipingLeft = null;
                View content = content();
                startTranslation = content == null ? 0 : content.getTranslationX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View content = content();
        if (content == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                startTranslation = content.getTranslationX();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float dx = ev.getX() - downX;
                if (swipingLeft == null && Math.abs(dx) > touchSlop) {
                    swipingLeft = dx < 0;
                    dragging = true;
                    if (swipeListener != null) {
                        swipeListener.onSwipe(swipingLeft);
                    }
                }
                if (dragging) {
                    float t = Math.max(-menuWidth(), Math.min(menuWidth(), startTranslation + dx));
                    content.setTranslationX(t);
                    if (swipeListener != null && t > 0) {
                        swipeListener.onLeftEdge(t >= menuWidth() * 0.9f);
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                if (dragging && swipeListener != null) {
                    swipeListener.onActionUp();
                }
                float t = content.getTranslationX();
                if (t < -menuWidth() / 2f) {
                    menuOpen = true;
                    content.animate().translationX(-menuWidth()).setDuration(150).start();
                } else {
                    closeMenu();
                }
                dragging = false;
                swipingLeft = null;
                return true;
            }
            default:
                return super.onTouchEvent(ev);
        }
    }
}
