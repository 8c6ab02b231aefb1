/*
 * Turns all or part of a TextView's text into one tappable link, coloured from a resource id and
 * forwarded to an optional listener. Both setters store the colour in a shared field, wrap the
 * text in a SpannableString carrying a LinkSpan, and install LinkMovementMethod. The span reads
 * textColor and clickListener when it draws or is clicked, so the latest values apply.
 */
package im.yixin.app.qiye.module.login.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.R;

public class LinkTextHelper {

    private TextView textView;
    private Context context;
    private OnLinkClickListener clickListener;
    /**
     * Colour resource id read by LinkSpan at draw time; -1 selects R.color.fn_green instead.
     */
    private int textColor;

    public LinkTextHelper(Context context, TextView textView) {
        this.textView = textView;
        this.context = context;
    }

    public void setLinkBetween(String text, String preText, String lastText, int color) {
        textColor = color;
        SpannableString ss = new SpannableString(text);
        int p = ss.toString().indexOf(preText);
        int l = ss.toString().indexOf(lastText);
        // The span runs from the first occurrence of preText through the first character of
        // lastText's first occurrence: text "a[b]c", preText "[", lastText "]" gives p=1, l=3, so
        // span 1..4 covers "[b]".
        ss.setSpan(new LinkSpan(), p, l + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        // Without this movement method the TextView never delivers taps to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setLinkText(String text, int color) {
        textColor = color;
        SpannableString ss = new SpannableString(text);
        int l = ss.toString().length();
        ss.setSpan(new LinkSpan(), 0, l, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnLinkClickListener(OnLinkClickListener listener) {
        this.clickListener = listener;
    }

    public interface OnLinkClickListener {
        void onClick(View view);
    }

    class LinkSpan extends ClickableSpan {

        public LinkSpan() {
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // -1 marks that no colour was given.
            if (textColor != -1) {
                ds.setColor(context.getResources().getColor(textColor));
            } else {
                ds.setColor(context.getResources().getColor(R.color.fn_green));
            }
            ds.setUnderlineText(false); // 去掉下划线
        }

        @Override
        public void onClick(View widget) {
            // The listener is optional; with none set, a tap does nothing.
            if (null != clickListener) {
                clickListener.onClick(widget);
            }
        }
    }
}
