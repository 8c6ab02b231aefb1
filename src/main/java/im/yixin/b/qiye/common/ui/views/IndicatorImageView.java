/*
 * An ImageView that can paint a red dot at its top-right corner over the image, switched on and
 * off with setShowIndicator.
 */
package im.yixin.b.qiye.common.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class IndicatorImageView extends ImageView {
    private boolean showIndicator = false;

    private Paint paint;
    /**
     * The radius is in raw pixels, not scaled by density. The dot's centre sits radius pixels from
     * the top and right edges, so the dot touches both.
     */
    private int radius = 10;

    public IndicatorImageView(Context context) {
        super(context);
        init(context);
    }

    public IndicatorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IndicatorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public IndicatorImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        paint = new Paint();
        paint.setColor(Color.parseColor("#ff5151"));
        paint.setAntiAlias(true);
    }

    public void setShowIndicator(boolean show) {
        showIndicator = show;
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first, so the dot paints on top of it.
        super.onDraw(canvas);
        if (showIndicator) {
            drawIndicator(canvas);
        }
    }

    protected void drawIndicator(Canvas canvas) {
        canvas.drawCircle(getWidth() - radius, radius, radius, paint);
    }
}
