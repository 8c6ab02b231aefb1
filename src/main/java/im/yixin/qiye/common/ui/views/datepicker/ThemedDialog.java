/*
 * A Dialog built on a context themed with yxs_cmn_dialog. Its two setContentView overloads pass
 * the content through ContentViewWrapper.wrap whenever a subclass makes useThemeWrapper return
 * true.
 */
package im.yixin.qiye.common.ui.views.datepicker;

import android.app.Dialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.View;

import im.yixin.b.qiye.common.ui.views.datepicker.wrapper.ContentViewWrapper;
import im.yixin.qiye.R;

/**
 * 使用 yxs_cmn_dialog 主题的 Dialog
 */
public class ThemedDialog extends Dialog {

    public ThemedDialog(Context context, int theme) {
        // The style goes on the wrapping context, while the theme argument is still handed to
        // Dialog as its own theme.
        super(new ContextThemeWrapper(context, R.style.yxs_cmn_dialog), theme);
    }

    /**
     * 设置内容视图时是否先用 ContentViewWrapper 包裹，默认不需要
     */
    protected boolean useThemeWrapper() {
        return false;
    }

    @Override
    public void setContentView(int layoutResID) {
        if (useThemeWrapper()) {
            super.setContentView(ContentViewWrapper.wrap(getContext(), layoutResID));
        } else {
            super.setContentView(layoutResID);
        }
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(useThemeWrapper() ? ContentViewWrapper.wrap(getContext(), view) : view);
    }
}
