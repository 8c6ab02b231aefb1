/*
 * Handles a web page's script request to hide the option menu of the hosting web-view fragment;
 * nothing happens when no fragment is attached.
 */
package im.yixin.b.qiye.module.webview.action;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * 隐藏右上角按钮
 */
public class DismissMenu extends JsAction {

    public DismissMenu(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        if (mFragment != null) {
            mFragment.setOptionMenuVisible(false);
        }
    }
}
