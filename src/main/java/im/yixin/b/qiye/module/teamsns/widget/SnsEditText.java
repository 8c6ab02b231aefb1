/*
 * Adds nothing to AppCompatEditText: each constructor only passes its arguments to the matching
 * super constructor, so it behaves like the base edit text.
 */
package im.yixin.b.qiye.module.teamsns.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 发动态的文字输入框
 */
public class SnsEditText extends AppCompatEditText {

    public SnsEditText(Context context) {
        super(context);
    }

    public SnsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
