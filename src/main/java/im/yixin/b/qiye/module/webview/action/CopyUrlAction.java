/*
 * Copies the web view's current URL to the clipboard and shows a "copied" toast. When the URL is
 * null or empty, nothing is copied and no toast appears. No response is ever sent back to the
 * page.
 */
package im.yixin.b.qiye.module.webview.action;

import android.text.TextUtils;

import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.WebViewHelper;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;

public class CopyUrlAction extends JsAction {

    public CopyUrlAction(JSMessage msg, YXWebViewFragment fragment) {
        super(msg, fragment);
    }


    @Override
    public void excute() {
        String currentUrl = mFragment.getCurrentUrl();
        if (!TextUtils.isEmpty(currentUrl)) {
            WebViewHelper.clipboardCopyText(mActivity, currentUrl);
            ToastUtils.showToast(mActivity, R.string.copy_done);
        }
    }
}
