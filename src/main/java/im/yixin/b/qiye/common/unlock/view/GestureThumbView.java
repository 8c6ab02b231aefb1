/*
 * Keeps one flag per grid point. setPattern resets every flag, sets the flags of the given indexes
 * and redraws; onDraw paints a filled circle for each set flag and an outline for the rest. The
 * order of the pattern and any repeats in it are lost.
 */
package im.yixin.b.qiye.common.unlock.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small 3x3 preview of the gesture being drawn: the joined points are filled.
 */
public class GestureThumbView extends View {

    private static final int SIZE = 3;

    private static final int COLOR_NORMAL = Color.parseColor("#CCCCCC");
    private static final int COLOR_SELECTED = Color.parseColor("#2FC77D");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final boolean[] selected = new boolean[SIZE * SIZE];

    public GestureThumbView(Context context) {
        this(context, null);
    }

    public GestureThumbView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureThumbView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * null clears the preview.
     */
    public void setPattern(int[] pattern) {
        for (int i = 0; i < selected.length; i++) {
            selected[i] = false;
        }
        if (pattern != null) {
            for (int index : pattern) {
                // Indexes outside 0 to 8 are skipped without an error.
                if (index >= 0 && index < selected.length) {
                    selected[index] = true;
                }
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The smaller side sets the cell size so the grid fits a view that is not square, drawn
        // from the top-left corner; at 90 by 120 the cell is 30 and the radius 7.5.
        float cell = Math.min(getWidth(), getHeight()) / (float) SIZE;
        float r = cell / 4f;
        for (int i = 0; i < selected.length; i++) {
            paint.setColor(selected[i] ? COLOR_SELECTED : COLOR_NORMAL);
            paint.setStyle(selected[i] ? Paint.Style.FILL : Paint.Style.STROKE);
            // Index i sits in column i % 3 and row i / 3, so with a cell of 30, index 5 is centred
            // at (75, 45).
            canvas.drawCircle((i % SIZE + 0.5f) * cell, (i / SIZE + 0.5f) * cell, r, paint);
        }
    }
}
