/*
 * TextView that counts down once per second, formats each value with the caller's format string,
 * and clears its text and notifies a listener when the count reaches zero. All ticks run on one
 * Handler, and its pending callbacks are removed both on restart and when the view leaves the
 * window.
 */
package im.yixin.b.qiye.module.todo.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.TextView;

public class CounterDownView extends TextView {


    private Handler mHandler;

    private int mCountValue;



    public CounterDownView(Context context) {
        this(context, null);
    }

    public CounterDownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CounterDownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mHandler = new Handler();
    }

    public void start(int count, final String format, final OnCountOverListener listener) {
        // Cancels any countdown in progress, so two runnables never tick the same counter.
        mHandler.removeCallbacksAndMessages(null);
        mCountValue = count;
        setText(String.format(format, count));

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: start(3, "%ds") shows 3s, then 2s and 1s, then clears after three
                // seconds. A count of 0 or 1 clears on the first tick, after one second.
                --mCountValue;
                if (mCountValue <= 0) {
                    setText("");
                    if (listener != null) {
                        listener.onCountOver();
                    }
                } else {
                    setText(String.format(format, mCountValue));
                    mHandler.postDelayed(this, 1000);
                }
            }
        }, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops pending ticks, so the listener is not called after the view is detached and the
        // Handler no longer holds the view.
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public interface OnCountOverListener {
        void onCountOver();
    }
}
