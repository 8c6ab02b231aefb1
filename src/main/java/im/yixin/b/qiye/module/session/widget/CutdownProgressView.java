/*
 * Draws a red bar from the left edge whose width grows with the wall-clock time since start(). The
 * bar fills the view over duration milliseconds, 15 seconds by default, and then clears itself.
 * While running, each onDraw recomputes progress from the clock and calls invalidate for the next
 * frame, so the animation is driven by repeated redraws rather than an animator. stop(), or
 * reaching full width, resets progress and draws an empty bar.
 */
package im.yixin.b.qiye.module.session.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class CutdownProgressView extends View {

    private Paint paint;
    private float progress = 0.0f;
    /**
     * The duration is in milliseconds.
     */
    private long duration = 15 * 1000;
    private Rect rect = new Rect();
    private long startTime = 0;
    private boolean running = false;

    public CutdownProgressView(Context context) {
        super(context);
        initPaint();
    }

    public CutdownProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CutdownProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CutdownProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setColor(Color.RED);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Calling start while already running restarts from zero at the current time.
     */
    public void start() {
        startTime = System.currentTimeMillis();
        progress = 0f;
        running = true;
        invalidate();
    }

    public void stop() {
        progress = 0f;
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!running) {
            // When idle, a zero-width rect is drawn, so nothing shows.
            rect.set(0, 0, 0, getHeight());
            canvas.drawRect(rect, paint);
            return;
        }

        // Progress is the elapsed time over the duration. For example, 6000 ms into 15000 gives
        // 0.4, which is a 400 px bar on a 1000 px view.
        progress = (System.currentTimeMillis() - startTime) * 1.0f / duration;
        int width = (int)(getWidth() * progress);
        rect.set(0, 0, width, getHeight());
        canvas.drawRect(rect, paint);

        // Reaching 1 calls stop, which redraws once in the idle state. Otherwise another frame is
        // requested at once.
        if (progress >= 1) {
            stop();
        } else {
            invalidate();
        }
    }
}
