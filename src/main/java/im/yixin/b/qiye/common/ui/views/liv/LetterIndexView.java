/*
 * Draws a vertical column of letters centred in the view and reports which letter lies under the
 * finger while the view is pressed. onDraw and updateSelection use the same layout math, the
 * letters' total height plus spacing centred when it fits, so the touched index matches what is
 * drawn. dispatchTouchEvent drives the state: DOWN sets touching and the highlight, DOWN and MOVE
 * map Y to a letter, and UP or CANCEL clears the highlight and tells the listener the selection
 * ended. Letters start from a string-array resource and can be replaced through setLetters.
 */
package im.yixin.b.qiye.common.ui.views.liv;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.R;

/**
 * 字母表视图.
 */
public class LetterIndexView extends View {

    /**
     * 字母选择回调
     */
    public interface LetterSelectListener {
        public void onLetterSelected(String letter);

        void onSelectionCleared();
    }

    private LetterSelectListener listener;
    /**
     * Loaded from the resource in the constructor. setLetters must not pass null, because onDraw
     * reads the array's length.
     */
    private String[] letters = null;
    private int letterArrayId = R.array.letter_list;
    private Paint paint = new Paint();
    /**
     * Marker drawn centred on the touch point while touching; its bounds are fixed once to the
     * intrinsic size.
     */
    private Drawable hitPoint;
    /**
     * Last touch Y in view coordinates. It is kept even without a listener, so the marker still
     * follows the finger.
     */
    private float touchY = 0;
    private boolean touching = false;
    private int textColor = Color.GRAY;
    private int highlightColor = Color.WHITE;

    private int letterHeight; // 字母高度
    private int letterSpacing; // 字母间距

    public LetterIndexView(Context context) {
        this(context, null);
    }

    public LetterIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LetterIndexView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        hitPoint = context.getResources().getDrawable(R.drawable.contact_letter_view_hit_point);
        hitPoint.setBounds(0, 0, hitPoint.getIntrinsicWidth(), hitPoint.getIntrinsicHeight());

        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(textColor);
        paint.setTextSize(DensityUtils.dipToPx(11));
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // The cell height is the font's ascent-to-descent span, floored to whole pixels.
        letterHeight = (int) Math.floor(fontMetrics.descent - fontMetrics.ascent);
        letterSpacing = DensityUtils.dipToPx(2);
        letters = context.getResources().getStringArray(letterArrayId);
    }

    public void setLetterSelectListener(LetterSelectListener listener) {
        this.listener = listener;
    }

    public void setLetters(String[] letters) {
        this.letters = letters;
        invalidate();
    }

    /**
     * This also changes the live paint colour, so a call made during a touch drops the highlight
     * until the next DOWN.
     */
    public void setTextColor(int color) {
        textColor = color;
        paint.setColor(textColor);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Other actions fall through and only cause a redraw. Returning true claims the whole
        // gesture, so later MOVE and UP events arrive here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                setBackgroundColor(getResources().getColor(R.color.contact_letter_idx_bg));
                paint.setColor(highlightColor);
                updateSelection(event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                updateSelection(event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetState();
                break;
        }
        invalidate();

        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: 27 letters with 15 px cells and 3 px spacing give 27*15 + 26*3 = 483 px. In an
        // 800 px view the offset is 158.5, centring the column; if the column is taller than the
        // view, it starts at the top and overflows.
        float height = letters.length * letterHeight + (letters.length - 1) * letterSpacing;
        float offset = height <= getHeight() ? (getHeight() - height) / 2 : 0;
        float xPos = getWidth() / 2;
        for (int i = 0; i < letters.length; ++i) {
            // drawText takes a baseline y. Each letter's baseline sits at the bottom of its cell,
            // that is, after i+1 cell heights and i gaps.
            canvas.drawText(letters[i], xPos, offset + letterHeight * (i + 1) + letterSpacing * i, paint);
        }

        if (touching) {
            // The marker is centred horizontally on the column and vertically on the touch point.
            float x = xPos - hitPoint.getIntrinsicWidth() / 2;
            float y = touchY - hitPoint.getIntrinsicHeight() / 2;
            canvas.save();
            canvas.translate(x, y);
            hitPoint.draw(canvas);
            canvas.restore();
        }
    }

    private void updateSelection(float yPos) {
        touchY = yPos;
        // This also drops MOVE events that arrive after resetState has cleared touching.
        if (!touching || listener == null) {
            return;
        }

        float height = letters.length * letterHeight + (letters.length - 1) * letterSpacing;
        float offset = height <= getHeight() ? (getHeight() - height) / 2 : 0;
        // Touches in the blank margins above or below the column select nothing.
        if (yPos < offset || yPos > offset + height) {
            return;
        }
        // Spacing is spread proportionally rather than measured per cell. With 483 px and 27
        // letters, a touch 100 px below the offset gives (100/483)*27 = 5.59, which selects letter
        // 5. At the exact bottom edge the result would be 27, and the clamp turns it into 26.
        int idx = Math.min(Math.max((int) (((yPos - offset) / height) * letters.length), 0), letters.length - 1);
        String letter = letters[idx];
        listener.onLetterSelected(letter);
    }

    private void resetState() {
        touching = false;
        setBackgroundColor(Color.TRANSPARENT);
        paint.setColor(textColor);
        // Runs on both UP and CANCEL; the listener is told the selection cleared even if no letter
        // was hit.
        refreshDrawableState();
        if (listener != null) {
            listener.onSelectionCleared();
        }
    }
}
