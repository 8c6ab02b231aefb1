/*
 * Draws one horizontal line lineLength pixels long whose start slides across the view by fraction.
 * A fraction of 0 puts the line at the left edge, and 1 puts it flush with the right edge.
 */
package im.yixin.b.qiye.common.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ScaleLineView extends View {
    private int color = Color.WHITE;
    private int lineLength;
    private float fraction = 0;

    private Paint paint = new Paint();

    public ScaleLineView(Context context) {
        super(context);
    }

    public ScaleLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScaleLineView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置线条颜色
     */
    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    /**
     * 设置线长
     */
    public void setLineLength(int length) {
        this.lineLength = length;
        invalidate();
    }

    /**
     * 设置伸缩比例
     */
    public void setFraction(float fraction) {
        this.fraction = fraction;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A stroke twice the view height centred on y = 0 is half clipped above the view, leaving
        // a band exactly as tall as the view.
        paint.setStrokeWidth(getMeasuredHeight() * 2);
        paint.setColor(color);
        // With width 300, length 100 and fraction 0.5, the line runs from 100 to 200. The fraction
        // is not clamped, so values outside 0 to 1 push the line past the edges.
        float startX = (getMeasuredWidth() - lineLength) * fraction;
        canvas.drawLine(startX, 0, lineLength + startX, 0, paint);
    }
}
