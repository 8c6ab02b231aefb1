package im.yixin.b.qiye.module.webview.menu;

import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenuItem;
import im.yixin.b.qiye.module.webview.action.JsAction;

/**
 * An item of a web view's more menu: tapping it runs its action.
 */
public class WebViewMenuItem extends PopupMenuItem {

    public final JsAction jsAction;

    public WebViewMenuItem(int tag, String title, JsAction jsAction) {
        super(tag, title);
        this.jsAction = jsAction;
    }
}
