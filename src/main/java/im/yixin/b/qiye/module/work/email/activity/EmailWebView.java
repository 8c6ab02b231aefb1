/*
 * Hosts the work-mail web pages in a titled web-view activity. The static launchers writeEmail and
 * viewEmail each clear web cookies and put an Option and the page path into the intent; viewEmail
 * also adds the Email. Each then starts the activity. setFragment later reads the email and path
 * back from that intent to create the email fragment. setKeyDownListen stores a flag and a script
 * id on the instance.
 */
package im.yixin.b.qiye.module.work.email.activity;

import android.app.Activity;
import android.content.Intent;

import im.yixin.b.qiye.module.webview.BaseTitleWebView;
import im.yixin.b.qiye.module.webview.WebViewConfig;
import im.yixin.b.qiye.module.webview.YXEmailWebViewFragment;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.work.email.Email;

public class EmailWebView extends BaseTitleWebView {

    private boolean isKeyBack;
    private int keyDownJsId;

    /**
     * Opens the compose page; no extra_email is added, so setFragment receives a null email on
     * this path.
     */
    public static void writeEmail(Activity activity) {
        YXWebViewFragment.Option param = new YXWebViewFragment.Option();
        param.url = "/yxworkmail/html/writeMail.html";
        param.type = 0;
        param.clearCookie = true;
        if (param.clearCookie) WebViewConfig.clearCookie(activity);
        Intent intent = new Intent(activity, EmailWebView.class);
        intent.putExtra("EXTRA_PARAM", param);
        intent.putExtra("extra_path", "/yxworkmail/html/writeMail.html");
        // needNewWhenLink is not set in this method, so its value comes from Option's defaults;
        // when it is true, the caller gets a result under param.reqCode.
        if (param.needNewWhenLink) {
            activity.startActivityForResult(intent, param.reqCode);
        } else {
            activity.startActivity(intent);
        }
    }

    public static void viewEmail(Activity activity, Email email) {
        YXWebViewFragment.Option param = new YXWebViewFragment.Option();
        param.url = "/yxworkmail/html/mailDetail.html";
        param.type = 3;
        param.clearCookie = true;
        if (param.clearCookie) WebViewConfig.clearCookie(activity);
        Intent intent = new Intent(activity, EmailWebView.class);
        intent.putExtra("EXTRA_PARAM", param);
        intent.putExtra("extra_email", email);
        intent.putExtra("extra_path", "/yxworkmail/html/mailDetail.html");
        if (param.needNewWhenLink) {
            activity.startActivityForResult(intent, param.reqCode);
        } else {
            activity.startActivity(intent);
        }
    }


    public void setKeyDownListen(int jsId) {
        isKeyBack = true;
        keyDownJsId = jsId;
    }

    @Override
    public void setFragment() {
        Intent args = getIntent();
        Email email = (Email) args.getSerializableExtra("extra_email");
        String path = args.getStringExtra("extra_path");
        yxWebViewFragment = YXEmailWebViewFragment.getFragment(mOption, email, path);
        addFragment(yxWebViewFragment);
    }
}
