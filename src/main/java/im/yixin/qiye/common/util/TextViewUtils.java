/*
 * Shows the text in a TextView, or hides the view as GONE, taking no space, when the text is null
 * or empty; a null view is ignored.
 */
package im.yixin.qiye.common.util;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class TextViewUtils {
    public static final void setTextOrHide(TextView view, String text) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
