package im.yixin.b.qiye.module.webview;

import android.content.Context;

public class WebViewUtil {


    /**
     * Opens the find-password page with the account already filled into the URL.
     */
    public static void startForFindPW(Context context, String account){
        String url = buildPWUrl("https://www.company.example/pages/m/findPass.html", account);
        CommonWebView.startExcept(context, url);
    }

    public static void startForPrivatePolicy(Context context){
        CommonWebView.startExcept(context, "https://www.company.example/pages/privacy.html");
    }

    public static void startForServerProtocol(Context context){
        CommonWebView.startExcept(context, "https://www.company.example/pages/m/protocol.html");
    }

    public static void startForNoAccountGuide(Context context){
        CommonWebView.startExcept(context, "https://www.company.example/pages/m/guide.html");
    }


    public static void startForMyFeedback(Context context){
        CommonWebView.startExcept(context, "https://feedback.client.company.example/feedback");
    }

    public static void startChangePW(Context context, String account){
        String url = buildPWUrl("https://www.company.example/pages/m/modifyPass.html", account);
        CommonWebView.startExcept(context, url);
    }

    public static String buildPWUrl(String urlRoot, String account) {
        return urlRoot + "?account=" + account;
    }

}
