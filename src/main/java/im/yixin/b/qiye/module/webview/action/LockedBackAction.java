package im.yixin.b.qiye.module.webview.action;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * captureBackAction: from now on back does not leave the page; each back press is reported to
 * the page under this call's id instead.
 */
public class LockedBackAction extends JsAction {

    public LockedBackAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        mFragment.setBackLocked(jsMessage.id, true);
    }
}
