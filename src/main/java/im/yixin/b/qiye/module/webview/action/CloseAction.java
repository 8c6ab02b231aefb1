/*
 * Handles the page's close call by closing the web fragment's screen through its close method.
 */
package im.yixin.b.qiye.module.webview.action;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * closeWebView: closes the web page's screen.
 */
public class CloseAction extends JsAction {

    public CloseAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        // Only a fragment still attached to an activity is closed.
        if (mFragment != null && mFragment.getActivity() != null) {
            mFragment.close();
        }
    }
}
