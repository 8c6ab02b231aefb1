/*
 * Opens the app's account and help pages in CommonWebView.startExcept, each from a fixed address
 * first passed through page(). The two password pages also go through buildPWUrl, so the account
 * travels as a query parameter on the server-adjusted address. All methods are static and keep no
 * state.
 */
package im.yixin.b.qiye.module.webview;

import android.content.Context;
import android.net.Uri;

import im.yixin.b.qiye.common.env.ServerConfig;

public class WebViewUtil {


    public static void startForFindPW(Context context, String account){
        String url = buildPWUrl(page("https://www.company.example/pages/m/findPass.html"), account);
        CommonWebView.startExcept(context, url);
    }

    public static void startForPrivatePolicy(Context context){
        CommonWebView.startExcept(context, page("https://www.company.example/pages/privacy.html"));
    }

    public static void startForServerProtocol(Context context){
        CommonWebView.startExcept(context, page("https://www.company.example/pages/m/protocol.html"));
    }

    public static void startForNoAccountGuide(Context context){
        CommonWebView.startExcept(context, page("https://www.company.example/pages/m/guide.html"));
    }


    public static void startForMyFeedback(Context context){
        CommonWebView.startExcept(context, page("https://feedback.client.company.example/feedback"));
    }

    public static void startChangePW(Context context, String account){
        String url = buildPWUrl(page("https://www.company.example/pages/m/modifyPass.html"), account);
        CommonWebView.startExcept(context, url);
    }

    /** The page at its path on the qiye.server setting when it is set, as the app's other addresses; else as given. */
    public static String page(String url) {
        String server = ServerConfig.getServerSetting();
        return server == null ? url : server + Uri.parse(url).getPath();
    }

    public static String buildPWUrl(String urlRoot, String account) {
        return urlRoot + "?account=" + Uri.encode(account, "@");
    }

}
