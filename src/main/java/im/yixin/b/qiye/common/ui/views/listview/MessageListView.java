/*
 * A message list that turns raw touches into tap, double-tap and scrolling callbacks and passes
 * row views leaving the screen back to a ReclaimableAdapter. Each touch goes first to a
 * GestureDetector, and then on to the superclass, so normal scrolling still works. The detector's
 * handler reports at most one tap-type callback per gesture, guarded by the shared consumed flag,
 * which onTouchEvent clears on UP or CANCEL. Reclaiming works only for adapters given through
 * bindAdapter, since that is the only place the adapter reference is recorded.
 */
package im.yixin.b.qiye.common.ui.views.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import im.yixin.b.qiye.common.ui.adapter.ReclaimableAdapter;

/**
 * 自定义的消息列表
 */
public class MessageListView extends AutoRefreshListView {

    /**
     * onTap fires on a single tap-up or on the first scroll step, onDoubleTap2 fires on a double
     * tap, and onScrolling fires on every scroll step.
     */
    public interface TapListener {

        public void onTap();

        public void onDoubleTap2();

        public void onScrolling();
    }

    private GestureDetector gestureDetector;
    private TapListener tapListener;
    private ReclaimableAdapter recyclableAdapter;

    /**
     * Called when the list moves a row view to its recycle pool. The view is forwarded only if
     * bindAdapter was given a ReclaimableAdapter.
     */
    private AbsListView.RecyclerListener recyclerListener = new AbsListView.RecyclerListener() {

        @Override
        public void onMovedToScrapHeap(View view) {
            if (recyclableAdapter != null) {
                recyclableAdapter.reclaimView(view);
            }
        }
    };

    private class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (!consumed && tapListener != null) {
                tapListener.onDoubleTap2();
                consumed = true;
            }

            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // The first scroll step of a gesture also counts as a tap, so a drag reports onTap
            // once and then onScrolling for every step.
            if (!consumed && tapListener != null) {
                tapListener.onTap();
                consumed = true;
            }
            if (tapListener != null) {
                tapListener.onScrolling();
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Fires only if this gesture has not already reported a tap, a double tap or a scroll.
            if (!consumed && tapListener != null) {
                tapListener.onTap();
                consumed = true;
            }

            return true;
        }

    }

    /**
     * Set once a tap-type callback has fired in the current gesture and cleared when the gesture
     * ends, so each gesture reports at most one.
     */
    private boolean consumed = false;

    public MessageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public MessageListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public MessageListView(Context context) {
        super(context);

        init(context);
    }

    private void init(Context context) {
        setRecyclerListener(recyclerListener);

        gestureDetector = new GestureDetector(context, new GestureHandler());
    }



    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // The return value is ignored, so the detector only drives callbacks and never keeps the
        // event from reaching the list.
        gestureDetector.onTouchEvent(e);


        // The reset comes after the detector has seen this UP event, so a tap reported on this UP
        // still belongs to the gesture that is ending.
        if (e.getAction() == MotionEvent.ACTION_CANCEL || e.getAction() == MotionEvent.ACTION_UP) {
            consumed = false;

        }
        return super.onTouchEvent(e);
    }

    public void setTapListener(TapListener tapListener) {
        this.tapListener = tapListener;
    }

    public void bindAdapter(BaseAdapter adapter) {
        // Any other adapter, or null, clears the reference, and recycled views are then ignored.
        this.recyclableAdapter = adapter != null && adapter instanceof ReclaimableAdapter ? (ReclaimableAdapter) adapter : null;

        super.setAdapter(adapter);
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
