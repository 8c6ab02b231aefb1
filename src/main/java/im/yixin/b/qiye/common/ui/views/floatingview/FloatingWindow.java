/*
 * Adds one overlay view to the WindowManager and moves it by rewriting its LayoutParams as the
 * finger drags. show replaces any earlier view and installs DragListener. If addView fails, show
 * tells the callback to hide; dismiss removes the view and forgets it. DragListener reads and
 * writes the shared layoutParams, so it acts on whatever window show last set up, and on release
 * it snaps the window to one side.
 */
package im.yixin.b.qiye.common.ui.views.floatingview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * A small window above all apps that the user can drag; let go, it moves to the nearer side of
 * the screen. A tap still reaches the view's click listener.
 */
public class FloatingWindow {

    /** Where the window first shows: x, y in pixels; offset is kept between it and the edge. */
    public static class WindowParams {
        public int x;
        public int y;
        public int offset;
    }

    private final Context context;
    private final FloatingCallback callback;
    private final WindowManager windowManager;
    private View view;
    private WindowManager.LayoutParams layoutParams;
    private int edgeOffset;

    public FloatingWindow(Context context, FloatingCallback callback) {
        this.context = context;
        this.callback = callback;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public void show(View view, WindowParams params) {
        // Removes a view left from an earlier call, so only one is attached at a time.
        dismiss();
        this.view = view;
        this.edgeOffset = params.offset;
        // The overlay window type differs by API level: TYPE_APPLICATION_OVERLAY from Android O
        // on, TYPE_PHONE before it.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        // FLAG_NOT_FOCUSABLE leaves key input to the windows behind while the view still gets its
        // touches.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        // START|TOP makes x and y offsets from the top-left corner, which the drag and snap
        // arithmetic assumes.
        layoutParams.gravity = Gravity.START | Gravity.TOP;
        layoutParams.x = params.x;
        layoutParams.y = params.y;
        view.setOnTouchListener(new DragListener());
        try {
            windowManager.addView(view, layoutParams);
        } catch (RuntimeException e) {
            // no permission to draw over other apps: the owner keeps the call screen instead
            this.view = null;
            if (callback != null) {
                callback.hideFloatingView();
            }
        }
    }

    public void dismiss() {
        if (view != null) {
            try {
                windowManager.removeView(view);
            } catch (RuntimeException e) {
                // already gone
            }
            view = null;
        }
    }

    private class DragListener implements View.OnTouchListener {
        /**
         * How far, in pixels, a finger must travel before the gesture counts as a drag.
         */
        private final int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        private float downRawX;
        private float downRawY;
        private int startX;
        private int startY;
        private boolean dragged;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    startX = layoutParams.x;
                    startY = layoutParams.y;
                    dragged = false;
                    // Returning false lets the view's own touch handling see the press, so a plain
                    // tap can still click.
                    return false;
                case MotionEvent.ACTION_MOVE: {
                    float dx = event.getRawX() - downRawX;
                    float dy = event.getRawY() - downRawY;
                    // Offsets use raw screen coordinates measured from the press, because the
                    // window moves under the finger. A press at 100,200 with the window at 40,300,
                    // then a move to 130,260 (about 67 px, past the slop), places the window at
                    // 70,360.
                    if (!dragged && Math.hypot(dx, dy) > slop) {
                        dragged = true;
                    }
                    if (dragged && view != null) {
                        layoutParams.x = startX + (int) dx;
                        layoutParams.y = startY + (int) dy;
                        windowManager.updateViewLayout(view, layoutParams);
                    }
                    return dragged;
                }
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (dragged && view != null) {
                        int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                        // The side is chosen by the window's centre. On a 1080-px screen a 200-px
                        // view at x 400 has its centre at 500, left of 540, so x becomes -offset.
                        // At x 500 the centre is 600, so it goes right and x becomes 880 + offset.
                        // A positive offset leaves that many pixels past the screen edge.
                        boolean right = layoutParams.x + view.getWidth() / 2 >= screenWidth / 2;
                        layoutParams.x = right ? screenWidth - view.getWidth() + edgeOffset : -edgeOffset;
                        windowManager.updateViewLayout(view, layoutParams);
                    }
                    // Returning true after a drag keeps the release from reaching the view, so no
                    // click fires; a plain tap returns false and clicks.
                    return dragged;
                default:
                    return false;
            }
        }
    }
}
