/*
 * Reads the color string from the script message's parameters and hands it unchanged to the
 * hosting fragment, which sets the title bar's background.
 */
package im.yixin.b.qiye.module.webview.action;

import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;

/**
 * 设置标题栏背景色
 */
public class SetTitleBgColor extends JsAction {

    public SetTitleBgColor(JSMessage jsMessage, YXWebViewFragment fragment) {
        super(jsMessage, fragment);
    }

    @Override
    public void excute() {
        String color = JsonParseUtil.getStringFromJsonByKey(jsMessage.params, "color");
        mFragment.setTitleBgColor(color);
    }
}
