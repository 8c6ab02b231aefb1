package im.yixin.b.qiye.module.webview.menu;

import android.app.Activity;
import android.text.TextUtils;

import im.yixin.b.qiye.module.teamsns.activity.TeamsnsPostActivity;
import im.yixin.b.qiye.module.webview.JSMessage;
import im.yixin.b.qiye.module.webview.JsApiNameConfig;
import im.yixin.b.qiye.module.webview.WebViewHelper;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.action.CopyUrlAction;
import im.yixin.b.qiye.module.webview.action.FrontSizeAction;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.webview.action.Share2ContactAction;

/**
 * Builds the items of a web view's more menu, each with the action its name stands for: send the
 * page to contacts, post it to the team circle, open it in the browser, copy its link, change the
 * text size, reload.
 */
public class WVMenuItemFactory {

    public static WebViewMenuItem create(Activity activity, YXWebViewFragment fragment, int tag, String method,
                                         String title) {
        if (fragment == null) {
            return new WebViewMenuItem(tag, title, null);
        }
        // The menu is built while the fragment may not be attached yet, so the item's action
        // makes the real one when it is tapped, when the fragment has its activity.
        return new WebViewMenuItem(tag, title, new JsAction(new JSMessage(0, method, null), fragment) {
            @Override
            public void excute() {
                JsAction action = createAction(mFragment, jsMessage);
                if (action != null) {
                    action.excute();
                }
            }
        });
    }

    private static JsAction createAction(final YXWebViewFragment fragment, JSMessage message) {
        if (fragment == null) {
            return null;
        }
        switch (message.methodName) {
            case JsApiNameConfig.SHARE2CONTACT:
                return new Share2ContactAction(message, fragment);
            case JsApiNameConfig.MENU_CIRCLE:
                return new JsAction(message, fragment) {
                    @Override
                    public void excute() {
                        // The post editor picks the link up from the clipboard.
                        String url = mFragment.getCurrentUrl();
                        if (!TextUtils.isEmpty(url)) {
                            WebViewHelper.clipboardCopyText(mFragment.getActivity(), url);
                        }
                        TeamsnsPostActivity.start(mFragment.getActivity(), true);
                    }
                };
            case JsApiNameConfig.OPEN_BROWSER:
                return new JsAction(message, fragment) {
                    @Override
                    public void excute() {
                        String url = mFragment.getCurrentUrl();
                        if (!TextUtils.isEmpty(url)) {
                            WebViewHelper.openBrowser(mFragment.getActivity(), url);
                        }
                    }
                };
            case JsApiNameConfig.COPYURL:
                return new CopyUrlAction(message, fragment);
            case JsApiNameConfig.FRONT_SIZE:
                return new FrontSizeAction(message, fragment);
            case JsApiNameConfig.MENU_REFRESH:
                return new JsAction(message, fragment) {
                    @Override
                    public void excute() {
                        mFragment.refreshWebview();
                    }
                };
            default:
                return null;
        }
    }
}
