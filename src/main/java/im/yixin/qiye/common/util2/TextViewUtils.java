/*
 * Sets TextView content in two ways: it attaches compound drawables given by resource IDs, and it
 * colors the first occurrence of a substring. setDrawables loads all four sides through
 * loadDrawable, which sizes each drawable to its intrinsic bounds before it is attached.
 */
package im.yixin.qiye.common.util2;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * 文本处理工具类
 */

public final class TextViewUtils {

    /**
     * Pass -1 for any side that should have no drawable; a null view returns without doing
     * anything.
     */
    public static void setDrawables(final TextView view, int leftResId, int topResId, int rightResId,
                                    int bottomResId) {
        if (view == null) {
            return;
        }
        Drawable leftDrawable = loadDrawable(view.getContext(), leftResId);
        Drawable topDrawable = loadDrawable(view.getContext(), topResId);
        Drawable rightDrawable = loadDrawable(view.getContext(), rightResId);
        Drawable bottomDrawable = loadDrawable(view.getContext(), bottomResId);

        view.setCompoundDrawables(leftDrawable, topDrawable, rightDrawable, bottomDrawable);
    }

    /**
     * setCompoundDrawables draws with whatever bounds a drawable already has, so they are set to
     * its intrinsic size here; -1 maps to null, which leaves that side empty.
     */
    private static final Drawable loadDrawable(Context context, int resId) {
        Drawable drawable = null;
        if (resId != -1) {
            drawable = ContextCompat.getDrawable(context, resId);
            drawable.setBounds(0, 0,
                    drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }
    
    /**
     * 使指定的子字符串在长字符串中高亮显示
     *
     * @param textView      要显示字符串的组件
     * @param longText      长字符串
     * @param subText       要高亮显示的子字符串
     * @param subStringColor 高亮颜色值
     */
    public static void highlightText(TextView textView, String longText, String subText, int subStringColor) {
        // Plain text is set first, so the view shows longText even when subText does not occur.
        if(textView==null || longText==null) return ;
        textView.setText(longText);
        // The match is case-sensitive and only the first occurrence is colored; "hello world" with
        // "world" gives start 6 and end 11.
        int start = longText.indexOf(subText);//区分大小写
        int end = start + subText.length();
        if(start>=0){
            SpannableStringBuilder builder = new SpannableStringBuilder();
            SpannableString textSpan = new SpannableString(longText);
            ForegroundColorSpan subStringSpan = new ForegroundColorSpan(subStringColor);
            // SPAN_INCLUSIVE_EXCLUSIVE extends the color to text later inserted at the span's
            // start, but not at its end.
            textSpan.setSpan(subStringSpan, start , end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            builder.append(textSpan);
            textView.setText(builder);
        }
    }
    
}
