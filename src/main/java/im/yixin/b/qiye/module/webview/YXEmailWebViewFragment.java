/*
 * Shows a mail page inside YXWebViewFragment at the domain of the cached inline-mail login from
 * EmailProvider plus a path given in the fragment arguments. If that login is missing or expired,
 * init shows a loading dialog and asks for a refresh, and onReceiveRemote finishes the first load
 * when action 2066 comes back. mUrl is the shared state that tells a pending first load (null)
 * from a page already shown; once it is set, later refreshes go to JsActionManager instead. While
 * a login is cached, the string-based request hook serves matching files on the mail host from the
 * app's assets.
 */
package im.yixin.b.qiye.module.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.webview.action.JsActionManager;
import im.yixin.b.qiye.module.work.email.Email;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.InlineEmailAuthResInfo;
import im.yixin.b.qiye.network.http.trans.InlineEmailAuthTrans;
import im.yixin.qiye.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 邮件
 */
public class YXEmailWebViewFragment extends YXWebViewFragment {
    public static final String TAG = "YXEmailWebViewFragment";

    public static final String EXTRA_EMAIL = "extra_email";
    public static final String EXTRA_PATH = "extra_path";

    private Email mEmail;
    private String mPath;//path格式如：/w/wl/welcome/welcome.html?x=1&y=2&z=3
    private String mUrl;//邮箱url格式：邮箱域名 + path

    /**
     * The options are stored under "EXTRA_PARAM" and the email and path under this class's keys,
     * which init reads back; Option and Email must be Serializable for putSerializable.
     */
    public static YXEmailWebViewFragment getFragment(Option options, Email email, String path){
        YXEmailWebViewFragment fragment = new YXEmailWebViewFragment();

        Bundle args = new Bundle();
        args.putSerializable("EXTRA_PARAM", options);
        args.putSerializable(EXTRA_EMAIL, email);
        args.putString(EXTRA_PATH, path);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * mPath has to be read from the arguments before loadFirstUrl, because the address is built as
     * domain + mPath; canUselocalMethod is set before the first load is started.
     */
    @Override
    public void init() {
        Bundle args = getArguments();
        mEmail = (Email) args.getSerializable(EXTRA_EMAIL);
        mPath = args.getString(EXTRA_PATH);
        parseIntentParam();
        initView();
        setBaseWebViewClient();
        loadData();

        canUselocalMethod = true;
        loadFirstUrl();
    }

    protected void loadFirstUrl(){
        loadUrl();
    }

    private void loadUrlTest(){
        String url = "http://email.mail.example" + mPath;
        setUrl(url);
        this.mWebView.loadUrl(url);
    }

    private void loadUrl() {
        InlineEmailAuthResInfo info = EmailProvider.getEmaiAuthCookie();//免登录信息
        if (info != null && !EmailProvider.isInvalidTime()) {
            //如果没有过期则直接下载
            setUrl(info.getDomain() + mPath);
            mWebView.loadUrl(mUrl);
        } else {
            //过期的话要先刷新
            String title = getResources().getString(R.string.loading);
            LoadingDialog.show(getActivity(), title);
            String email = ContactsDataCache.getInstance().getEmailByUserId(AppState.getAccount());//用户email
            FNHttpClient.authInlineEmail(getActivity(), email);//发送请求去刷新免登录信息
        }
    }

    /**
     * Keeps mOption.url in step with mUrl when options exist.
     */
    private void setUrl(String url){
        if(this.mOption != null){
            this.mOption.url = url;
        }
        this.mUrl = url;
    }

    /**
     * Dereferences the cached login without a null check, so it relies on its caller having seen a
     * login. If the domain is not a parsable URL, the raw domain string is returned and compared
     * as the host.
     */
    private String getTargetHost(){
        InlineEmailAuthResInfo info = EmailProvider.getEmaiAuthCookie();//免登录信息
        String url = info.getDomain();
        URL mURL = null;
        try {
            mURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return mURL != null ? mURL.getHost() : url;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        super.onReceiveRemote(remote);
        // The dialog is dismissed on success and on failure alike; a failed refresh loads nothing
        // and leaves mUrl as it was.
        if ( remote.getAction() == 2066  && getActivity() != null && !getActivity().isFinishing()) {
            //邮箱域名返回
            LoadingDialog.dismiss();
            InlineEmailAuthTrans trans = (InlineEmailAuthTrans) remote.getPayload();
            if (trans.isSuccess()) {
                InlineEmailAuthResInfo info = EmailProvider.getEmaiAuthCookie();//免登录信息
                // A null mUrl means the first load is still waiting, so the page loads now.
                // Otherwise a page is already shown, and the new login is passed back as a result
                // for request code 12, with the login under "data".
                if (mUrl == null) {
                    if (info.getDomain() != null) {
                        setUrl(info.getDomain() + mPath);
                        mWebView.loadUrl(mUrl);
                    }
                } else {
                    Intent result = new Intent();
                    result.putExtra("data", info);
                    JsActionManager.getInstance(YXEmailWebViewFragment.this).onActivityResult(12, Activity.RESULT_OK, result);
                }
            }
        }
    }

    @Override
    protected void setBaseWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
            }

            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
                // With no cached login, returning null lets the WebView fetch every request
                // itself.
                if (EmailProvider.getEmaiAuthCookie() == null) {
                    return null;
                }

                // The base WebViewClient returns null here, so urlFilter guesses the MIME type
                // from the path and assumes utf-8.
                WebResourceResponse response = super.shouldInterceptRequest(webView, url);
                return urlFilter(response, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                if (EmailProvider.getEmaiAuthCookie() == null) {
                    return null;
                }

                // This overload returns the base response and does no asset substitution.
                WebResourceResponse response = super.shouldInterceptRequest(view, request);
                String uri = request.getUrl().toString();
                return response;
            }
        });
    }

    /**
     * An unparsable address returns null, so the WebView loads it normally. With no known MIME
     * type, or no matching asset, the incoming response is returned unchanged; if an asset fails
     * to open, that response is kept too.
     */
    private WebResourceResponse urlFilter(WebResourceResponse response, String urlString){
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        if (url == null) {
            return null;
        }
        String mimetype = null;
        String encoding = null;
        if (response != null) {
            mimetype = response.getMimeType();
            encoding = response.getEncoding();
        } else {
            mimetype = getMime(url);
            encoding = "utf-8";
        }

        if (mimetype != null) {
            String name = replaceLocalRes(url);
            if (name != null) {
                try {
                    InputStream inputStream = getResources().getAssets().open(name);
                    response = new WebResourceResponse(mimetype, encoding, inputStream);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return response;
    }

    public String getMime(URL url) {
        return FileUtil.getMimeTypeFromPath(url.getPath());
    }

    /**
     * 替换本地资源
     *
     * @param url
     * @return assets中的资源路径，不需要替换时返回null
     */
    private String replaceLocalRes(URL url) {
        String name = null;
        // Only the mail host with "yxworkmail" in its path matches: on host m.test,
        // "/js/yxworkmail/a.js" maps to the asset "js/yxworkmail/a.js".
        if (url != null && url.getHost().equals(getTargetHost()) && url.getPath().contains("yxworkmail")) {
            name = url.getPath();
            //处理路径以“/”开头的情况，要去掉/，assets打开文件时不能加/
            if (name != null && name.length() > 1 && name.startsWith("/")) name = name.substring(1);
        }
        return name;
    }

    public Email getEmail() {
        return mEmail;
    }
}
