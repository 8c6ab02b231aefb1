/*
 * Draws download progress as a filled pie slice over a ring background, starting at twelve o'clock
 * and sweeping clockwise. Progress is a float from 0 to 1, set directly with setProgress or
 * animated over 500 ms with animateTo. Each animation frame goes through setProgress, which clamps
 * the value and redraws only on real changes.
 */
package im.yixin.b.qiye.common.ui.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import im.yixin.qiye.R;

public class DownloadProgressView extends View {

    private Context context;

    private Paint paint;

    private float progress = 0;

    private RectF bounds;

    public DownloadProgressView(Context context) {
        super(context);
        init(context);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public DownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected void init(Context context) {
        this.context = context;
        setBackgroundResource(R.drawable.download_progress_ring);
        // The padding insets the pie inside the ring background; onDraw derives the pie's square
        // from it.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dp_size_7);
        setPadding(padding, padding, padding, padding);
        paint = new Paint();
        paint.setAntiAlias(true);
        // The 0xcc alpha byte makes this a semi-transparent white.
        paint.setColor(Color.parseColor("#ccffffff"));
        paint.setStyle(Paint.Style.FILL);

        bounds = new RectF();
    }

    private float clamp(float ratio) {
        if (ratio < 0) {
            return 0;
        } else if (ratio > 1) {
            return 1;
        } else {
            return ratio;
        }
    }

    /**
     * 设置进度
     */
    public void setProgress(float progress) {
        float newProgress = clamp(progress);

        // Changes of 0.01 or less are dropped to avoid redundant redraws; going from 0.500 to
        // 0.505 keeps 0.5 drawn.
        if (Math.abs(this.progress - newProgress) > 0.01f) {
            this.progress = newProgress;
            invalidate();
        }
    }

    /**
     * 动画过渡到某一个进度
     * @param progress 0-1 值
     */
    public void animateTo(float progress) {
        // The animation starts from the stored progress; the target is not clamped here, but every
        // frame is clamped in setProgress.
        ValueAnimator ani = ValueAnimator.ofFloat(this.progress, progress);
        ani.setDuration(500);
        ani.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float v = (float) animation.getAnimatedValue();
                setProgress(v);
            }
        });
        ani.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Turning the canvas by -90 moves arc angle 0 from three o'clock to twelve o'clock.
        canvas.rotate(-90, getWidth() / 2, getHeight() / 2);

        int delta = getPaddingTop() + getPaddingBottom();
        // The square side is the height minus vertical padding, used for both dimensions; with
        // height 100 and padding 7, the square runs from (7,7) to (93,93). It is horizontally
        // centred only when width equals height.
        bounds.set(getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + getHeight() - delta, getPaddingTop() + getHeight() - delta);

        // For example, progress 0.25 sweeps 90 degrees, a quarter of the circle.
        int sweepAngle = (int) (progress * 360);
        canvas.drawArc(bounds, 0, sweepAngle, true, paint);

        canvas.restore();
    }
}
