/*
 * Measures itself as a square whose side follows the width constraint.
 */
package im.yixin.b.qiye.common.ui.views.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A square image view: as tall as it is wide.
 */
public class EqualsWHImageView extends AppCompatImageView {

    public EqualsWHImageView(Context context) {
        super(context);
    }

    public EqualsWHImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EqualsWHImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height spec makes both sides follow it: an exact width of
        // 120 pixels yields 120 by 120, whatever the layout asks for the height.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
