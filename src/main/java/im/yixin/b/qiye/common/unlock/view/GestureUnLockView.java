/*
 * Turns one touch stroke into an ordered list of point indexes with no repeats and reports it to
 * the listener. onPatternStarted fires on touch down, onPatternProgress fires with the whole
 * pattern so far after each new point, and onPatternComplete fires on lift or cancel. onTouchEvent
 * and onDraw share the selected list, the drawing flag and the last touch position, so the line
 * trails the finger during a stroke. Error mode only recolours the joined points and the line, and
 * the next touch down turns it off.
 */
package im.yixin.b.qiye.common.unlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The gesture pad: a 3x3 grid of points the user joins with one stroke. The pattern is the list
 * of point indexes (0 to 8, row by row) in the order they were joined.
 */
public class GestureUnLockView extends View {

    public interface GestureStateListener {
        void onPatternStarted();

        void onPatternProgress(int[] progress);

        void onPatternComplete(int[] pattern);
    }

    private static final int SIZE = 3;

    private static final int COLOR_NORMAL = Color.parseColor("#CCCCCC");
    private static final int COLOR_SELECTED = Color.parseColor("#2FC77D");
    private static final int COLOR_ERROR = Color.parseColor("#F64F59");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final List<Integer> selected = new ArrayList<>();

    private GestureStateListener listener;

    private boolean errorMode = false;

    private boolean drawing = false;

    private float touchX;
    private float touchY;

    public GestureUnLockView(Context context) {
        this(context, null);
    }

    public GestureUnLockView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureUnLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * "" for no pattern; otherwise the point indexes one after another, e.g. "0148".
     */
    public static String patternToString(int[] pattern) {
        // A null pattern and an empty array both give "", so the result alone cannot tell them
        // apart.
        if (pattern == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int index : pattern) {
            builder.append(index);
        }
        return builder.toString();
    }

    public void setGestureStateListener(GestureStateListener listener) {
        this.listener = listener;
    }

    public int[] getPattern() {
        // A new array is built on every call, so an array already handed to a listener stays as it
        // was while the stroke goes on.
        int[] pattern = new int[selected.size()];
        for (int i = 0; i < pattern.length; i++) {
            pattern[i] = selected.get(i);
        }
        return pattern;
    }

    public void clearPattern() {
        selected.clear();
        // errorMode is left as it is; only the next touch down or setErrorMode changes it.
        drawing = false;
        invalidate();
    }

    public void setErrorMode(boolean errorMode) {
        this.errorMode = errorMode;
        invalidate();
    }

    public void showPattern(int[] pattern) {
        selected.clear();
        if (pattern != null) {
            for (int index : pattern) {
                selected.add(index);
            }
        }
        // Clearing drawing stops onDraw from extending the line to the last touch position.
        drawing = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sides take the smaller measured side; if that side is zero they take the larger
        // one, so 600 by 0 becomes 600 by 600 instead of collapsing.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / (float) SIZE;
    }

    private float centerX(int index) {
        return (index % SIZE + 0.5f) * cellSize();
    }

    private float centerY(int index) {
        return (index / SIZE + 0.5f) * cellSize();
    }

    private float radius() {
        return cellSize() / 6f;
    }

    /**
     * The point under (x, y), or -1.
     */
    private int hit(float x, float y) {
        // The touch radius is 1.8 times the dot radius, or 0.3 of a cell (about 30 with a cell of
        // 100). That is under half the spacing between centres, so hit circles never overlap and
        // at most one point matches.
        float r = radius() * 1.8f;
        for (int i = 0; i < SIZE * SIZE; i++) {
            float dx = x - centerX(i);
            float dy = y - centerY(i);
            if (dx * dx + dy * dy <= r * r) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled pad ignores touches and keeps its current pattern.
        if (!isEnabled()) {
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The listener goes first: it may clear the pad, which must not end this stroke.
                if (listener != null) {
                    listener.onPatternStarted();
                }
                selected.clear();
                // A new stroke drops the error colouring left from the last attempt.
                errorMode = false;
                drawing = true;
                addHit();
                invalidate();
                // Returning true on touch down keeps the moves and the lift that follow coming to
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves are ignored unless this pad saw the touch down.
                if (drawing) {
                    addHit();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    drawing = false;
                    invalidate();
                    if (listener != null) {
                        // This fires even when the stroke touched no point, and then the array is
                        // empty.
                        listener.onPatternComplete(getPattern());
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void addHit() {
        int index = hit(touchX, touchY);
        // Points already in the list are skipped, so each index appears once. Only points under a
        // sampled touch position are added, not points the line merely crosses between samples.
        if (index >= 0 && !selected.contains(index)) {
            selected.add(index);
            if (listener != null) {
                listener.onPatternProgress(getPattern());
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int activeColor = errorMode ? COLOR_ERROR : COLOR_SELECTED;
        float r = radius();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(r / 3f);
        // The line is drawn before the dots so the dots cover its ends.
        if (!selected.isEmpty()) {
            paint.setColor(activeColor);
            Path path = new Path();
            path.moveTo(centerX(selected.get(0)), centerY(selected.get(0)));
            for (int i = 1; i < selected.size(); i++) {
                path.lineTo(centerX(selected.get(i)), centerY(selected.get(i)));
            }
            // While a stroke is open, the line runs on to the finger.
            if (drawing) {
                path.lineTo(touchX, touchY);
            }
            canvas.drawPath(path, paint);
        }

        for (int i = 0; i < SIZE * SIZE; i++) {
            boolean on = selected.contains(i);
            paint.setColor(on ? activeColor : COLOR_NORMAL);
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(centerX(i), centerY(i), r, paint);
        }
    }
}
