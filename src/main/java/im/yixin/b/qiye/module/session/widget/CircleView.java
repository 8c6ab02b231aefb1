/*
 * Draws a filled circle with one line of text centred in it, styled from XML attributes, and
 * switches the circle between a normal and a pressed colour as a touch moves in or out of the
 * view. The constructor reads the attributes and sets up both paints. onSizeChanged records the
 * size that onTouchEvent uses for its hit test. onTouchEvent reports every event to the registered
 * TouchListener before recolouring, so a listener must be set before the first touch.
 * applyCircleColor only redraws when the colour really changes.
 */
package im.yixin.b.qiye.module.session.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import im.yixin.qiye.R;

public class CircleView extends View {
    Paint textPaint;
    Paint circlePaint;
    int viewWidth;
    int viewHeight;
    int normalColor;
    int pressedColor;
    String text;
    GestureDetector gestureDetector;
    TouchListener listener;
    GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public void onLongPress(MotionEvent e) {
        }
    };

    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);

        // 初始化构件
        textPaint = new Paint();
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true); // 去掉锯齿
        gestureDetector = new GestureDetector(getContext(), gestureListener);

        // 按 R.styleable.CircleView 中的下标读取属性
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleView);
        // The indices follow the declared order of R.styleable.CircleView: 4 is the text, 2 the
        // text colour, 3 the text size, 0 the normal colour and 1 the pressed colour. Missing
        // colours and the missing size fall back to 0.
        setText(a.getString(4));
        setTextColor(a.getColor(2, 0));
        setTextSize(a.getDimension(3, 0));
        normalColor = a.getColor(0, 0);
        pressedColor = a.getColor(1, 0);

        // A pressed colour of 0, whether unset or fully transparent, falls back to the normal
        // colour, so a press then makes no visible change.
        if (pressedColor == 0) {
            pressedColor = normalColor;
        }
        // This sets the colour without invalidating, because the view has not been drawn yet.
        setCircleColor(normalColor);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // The radius is half the height, and the circle's centre y is r, which equals cy. For
        // example, a 200x100 view gives centre (100,50) and radius 50, touching top and bottom. A
        // view taller than it is wide has its circle cut off at the sides.
        float r = cy;

        // draw circle
        canvas.drawCircle(cx, r, r, circlePaint);
        // draw text
        drawCenteredText(canvas, text, cx, cy, textPaint);
    }

    private void drawCenteredText(Canvas canvas, String centeredText, int centeredX, int centeredY, Paint paint) {
        int bounds;
        int baseLine;
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // The text must be non-null here, because it is measured and drawn without a check. Half
        // the rounded text width is taken from the centre to find the left edge. FontMetrics top
        // is negative and bottom positive, so their midpoint is how far the glyph centre sits from
        // the baseline. For example, top -30 and bottom 8 give -11, so the baseline is drawn at
        // cy+11.
        bounds = Math.round(paint.measureText(centeredText)) / 2;
        baseLine = (fontMetricsInt.top + fontMetricsInt.bottom) / 2;
        canvas.drawText(centeredText, centeredX - bounds, centeredY - baseLine, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The bounds are inclusive and use the size stored by onSizeChanged. For example, with
        // width 100, x = 100 counts as inside and x = 100.5 as outside.
        boolean result = !(event.getX() < 0 || event.getX() > viewWidth || event.getY() < 0 || event.getY() > viewHeight);
        listener.onTouchResult(event, result);

        int action = event.getActionMasked();
        // The pressed colour shows only while the pointer is inside and the gesture is still
        // going. UP, CANCEL or leaving the bounds restore the normal colour.
        if (result && action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL) {
            applyCircleColor(pressedColor, true);
        } else {
            cancelEvent();

            applyCircleColor(normalColor, true);
        }
        // The super call handles click detection, which works because setClickable(true) was
        // called in the constructor.
        return super.onTouchEvent(event);
    }

    private static MotionEvent cancelEvent() {
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        return event;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
    }

    public void setTextSize(float textSize) {
        textPaint.setTextSize(textSize);
    }

    public void setCircleColor(int color) {
        applyCircleColor(color, false);
    }

    /**
     * Nothing happens when the colour already matches. reDraw controls whether a change is
     * repainted at once; setCircleColor passes false.
     */
    public void applyCircleColor(int color, boolean reDraw) {
        if (color != circlePaint.getColor()) {
            circlePaint.setColor(color);
            if (reDraw) {
                invalidate();
            }
        }
    }

    public void setTouchListener(TouchListener listener) {
        this.listener = listener;
    }

    /**
     * inner is true when the event's coordinates fall within the view's recorded bounds, edges
     * included.
     */
    public interface TouchListener {
        void onTouchResult(MotionEvent event, boolean inner);
    }
}
