/*
 * Action for a page reporting that the user has read an important notice; excute takes no step on
 * the message, and onActivityResult only passes results on to the superclass.
 */
package im.yixin.b.qiye.module.webview.action;

import android.content.Intent;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * 用户已阅读重要通知
 */

public class ReadImportantNotice extends JsAction {

    public ReadImportantNotice(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }
}
