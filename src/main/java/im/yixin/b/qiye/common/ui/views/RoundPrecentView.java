/*
 * Renders a circular download status icon in one of three states. State 0 is a gray outline, state
 * 1 is a green outline holding a pie slice proportional to percent, and state 2 is a green outline
 * with a three-point stroke inside. setProgress derives both state and percent from a count pair.
 * setPercent changes only the percent and leaves the state as it was.
 */
package im.yixin.b.qiye.common.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.R;

public class RoundPrecentView extends View {
    private Context context;
    private RectF rect;
    private Path path;
    private int percent = 0;
    /**
     * Values 0, 1 and 2 select the branch taken in onDraw.
     */
    private int state = 0;
    private Paint strokePaint;
    private Paint fillPaint;
    private int mainColor;
    private int grayColor;

    public RoundPrecentView(Context context) {
        super(context);
        init(context);
    }

    public RoundPrecentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RoundPrecentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public RoundPrecentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    protected void init(Context context) {
        this.context = context;
        // One dp of padding on each side leaves room for the one-dp outline stroke.
        setPadding(DensityUtils.dip2px(1), DensityUtils.dip2px(1), DensityUtils.dip2px(1), DensityUtils.dip2px(1));

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        rect = new RectF();

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(DensityUtils.dip2px(1));
        strokePaint.setStrokeJoin(Paint.Join.ROUND);

        grayColor = Color.parseColor("#bbbbbb");
        mainColor = context.getResources().getColor(R.color.main_green);
        path = new Path();
    }

    /**
     * 设置百分比
     */
    public void setPercent(int percent) {
        this.percent = clamp(percent);

        invalidate();
    }


    /**
     * 0是未下载，1是下载中，2是下载完成
     */
    public void setProgress(int currentCount, int TotalCount) {
        int percent;

        // Zero of zero means there is nothing to download, so the state is 0 and the percent is 0.
        if (currentCount == 0 && TotalCount == 0) {
            state = 0;
            percent = 0;
            setPercent(percent);
            return;
        } else {
            // Guards the division: 3 of 0 becomes 3 of 1, giving percent 300, which is clamped to
            // 100, and state 2.
            if (TotalCount <= 0) {
                TotalCount = 1;
            }
            // The result is truncated; 3 of 8 gives 37.5, which becomes 37.
            percent = (int) ((float) currentCount / TotalCount * 100);
        }

        // Only a partial count of at least one gives state 1; 0 of 5 falls to state 0 with percent
        // 0.
        if (currentCount >= 1 && TotalCount >= 1 && currentCount < TotalCount) {
            state = 1;
        } else if (currentCount >= TotalCount) {
            state = 2;
        } else {
            state = 0;
        }

        setPercent(percent);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerX = getWidth() / 2;
        int centerY = getHeight() / 2;
        int delta = getPaddingTop() + getPaddingBottom();
        // The square side is the height minus vertical padding, so the circle size depends on
        // height alone.
        rect.set(getPaddingLeft(), getPaddingTop(),
                getPaddingLeft() + getHeight() - delta, getPaddingTop() + getHeight() - delta);
        if (state == 0) {
            strokePaint.setColor(grayColor);
            canvas.drawCircle(centerX, centerY, rect.width() / 2, strokePaint);
        } else if (state == 2) {
            strokePaint.setColor(mainColor);
            float radius = rect.width() / 2;
            canvas.drawCircle(centerX, centerY, radius, strokePaint);
            canvas.save();
            canvas.rotate(-90, centerX, centerY);
            path.reset();
            // The three points are at 60 degrees on radius minus 8 px, and at 180 and 260 degrees
            // on half the radius. These angles are measured on the canvas turned by -90.
            path.moveTo((float)(centerX + ((radius)-8) * Math.cos(Math.toRadians(60))), (float)(centerY +((radius)-8) * Math.sin(Math.toRadians(60))));
            path.lineTo((float)(centerX + (radius)/2 * Math.cos(Math.toRadians(180))), (float)(centerY + (radius)/2 * Math.sin(Math.toRadians(180))));
            path.lineTo((float)(centerX + (radius)/2 * Math.cos(Math.toRadians(260))), (float)(centerY + (radius)/2 * Math.sin(Math.toRadians(260))));
            canvas.drawPath(path, strokePaint);
            canvas.restore();
        } else {
            strokePaint.setColor(mainColor);
            fillPaint.setColor(mainColor);
            canvas.drawCircle(centerX, centerY, rect.width() / 2, strokePaint);
            canvas.save();
            canvas.rotate(-90, centerX, centerY);
            // For example, 37 percent sweeps (int) 133.2, which is 133 degrees.
            int sweepAngle = (int) ((float) percent / 100 * 360);
            // The rect is shrunk by 2 dp so the fill leaves a gap inside the outline; it is
            // recomputed at the start of every draw.
            int padPx = DensityUtils.dip2px(2);
            rect.set(rect.left + padPx, rect.top + padPx, rect.right - padPx,
                    rect.bottom - padPx);
            canvas.drawArc(rect, 0, sweepAngle, true, fillPaint);
            canvas.restore();
        }
    }

    private int clamp(int percent) {
        if (percent < 0) {
            return 0;
        }
        if (percent > 100) {
            return 100;
        }
        return percent;
    }
}
