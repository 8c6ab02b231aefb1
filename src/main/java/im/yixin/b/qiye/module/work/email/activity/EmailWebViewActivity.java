/*
 * Hosts the mail web pages in a web view. The two static starters build an Option with a relative
 * page path and a type, and clear the web view cookies. They pass the path, plus the Email for the
 * detail page, as intent extras. setFragment later reads those extras back to build the
 * YXEmailWebViewFragment.
 */
package im.yixin.b.qiye.module.work.email.activity;

import android.app.Activity;
import android.content.Intent;

import im.yixin.b.qiye.module.webview.BaseWebViewActivity;
import im.yixin.b.qiye.module.webview.WebViewConfig;
import im.yixin.b.qiye.module.webview.YXEmailWebViewFragment;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.work.email.Email;

/**
 * 邮件相关的webview
 */
public class EmailWebViewActivity extends BaseWebViewActivity {
    /**
     * 写邮件
     *
     * @param activity
     */
    public static void writeEmail(Activity activity) {
        YXWebViewFragment.Option mOption = new YXWebViewFragment.Option();
        mOption.url = "/yxworkmail/html/writeMail.html";
        mOption.type = 0;
        mOption.clearCookie = true;
        // clearCookie is set to true just above, so cookies are always cleared before the page
        // opens.
        if (mOption.clearCookie) {
            WebViewConfig.clearCookie(activity);
        }
        Intent intent = new Intent(activity, EmailWebViewActivity.class);
        intent.putExtra("EXTRA_PARAM", mOption);
        intent.putExtra("extra_path", "/yxworkmail/html/writeMail.html");
        // needNewWhenLink is never set here, so the Option's default decides whether the activity
        // is started for a result with reqCode.
        if (mOption.needNewWhenLink) {
            activity.startActivityForResult(intent, mOption.reqCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * 查看邮件
     *
     * @param activity
     */
    public static void viewEmail(Activity activity, Email email) {
        YXWebViewFragment.Option mOption = new YXWebViewFragment.Option();
        mOption.url = "/yxworkmail/html/mailDetail.html";
        mOption.type = 3;
        mOption.clearCookie = true;
        if (mOption.clearCookie) {
            WebViewConfig.clearCookie(activity);
        }
        Intent intent = new Intent(activity, EmailWebViewActivity.class);
        intent.putExtra("EXTRA_PARAM", mOption);
        // setFragment reads this back with getSerializableExtra and casts it to Email.
        intent.putExtra("extra_email", email);
        intent.putExtra("extra_path", "/yxworkmail/html/mailDetail.html");
        if (mOption.needNewWhenLink) {
            activity.startActivityForResult(intent, mOption.reqCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void setFragment() {
        Intent intent = getIntent();
        // Pages opened through writeEmail carry no email extra, so email is null for them.
        Email email = (Email) intent.getSerializableExtra("extra_email");
        String path = intent.getStringExtra("extra_path");
        // Uses the activity's own mOption field, not the local Option built in the starters.
        yxWebViewFragment = YXEmailWebViewFragment.getFragment(mOption, email, path);
        addFragment(yxWebViewFragment);
    }
}
