/*
 * Parses the JS message params into a BizContact with fastjson and opens ProfileCardActivity for
 * it from the web view's activity; no callback reply goes back to the page.
 */
package im.yixin.b.qiye.module.webview.action;

import com.alibaba.fastjson.JSON;

import im.yixin.b.qiye.module.contact.card.BizContact;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.JSMessage;

/**
 * js打开联系人名片页
 */
public class OpenCardAction extends JsAction {
    public OpenCardAction(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        BizContact contact= JSON.parseObject(jsMessage.params, BizContact.class);
        ProfileCardActivity.start(mActivity,contact);
    }
}
