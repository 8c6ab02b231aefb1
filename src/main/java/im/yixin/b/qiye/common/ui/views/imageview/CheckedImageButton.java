package im.yixin.b.qiye.common.ui.views.imageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * A tab button with a normal and a checked look: image and background switch with the checked
 * state, and the padding set in the fields is kept when the background changes.
 */
public class CheckedImageButton extends AppCompatImageButton {
    public boolean checked;
    public Drawable normalImage;
    public Drawable checkedImage;
    public int normalBgResId;
    public int checkedBgResId;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;

    public CheckedImageButton(Context context) {
        super(context);
    }

    public CheckedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        Drawable image = checked ? checkedImage : normalImage;
        if (image != null) {
            setImageDrawable(image);
        }
        int bg = checked ? checkedBgResId : normalBgResId;
        if (bg != 0) {
            updateBackground(bg);
        }
    }

    /** Sets the background and puts the padding back (a background may replace it). */
    public void updateBackground(int resId) {
        setBackgroundResource(resId);
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }
}
