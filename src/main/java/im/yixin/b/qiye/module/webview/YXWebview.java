/*
 * Subclasses WebView only to pass each of its four standard constructors through unchanged, adding
 * no behaviour of its own.
 */
package im.yixin.b.qiye.module.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class YXWebview extends WebView {
    public YXWebview(Context context) {
        super(context);
    }

    public YXWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YXWebview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public YXWebview(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
