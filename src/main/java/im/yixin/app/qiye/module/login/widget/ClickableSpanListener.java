/*
 * Abstract clickable span drawn without underline or the default link colour; subclasses supply
 * the click action.
 */
package im.yixin.app.qiye.module.login.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class ClickableSpanListener extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setUnderlineText(false); // 去掉下划线
    }
}
