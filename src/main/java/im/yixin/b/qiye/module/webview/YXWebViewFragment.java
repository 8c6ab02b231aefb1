/*
 * Hosts a WebView inside a fragment and connects it to a JavaScript bridge, sign-in tickets and
 * the host activity's title bar, leaving init() to subclasses, which is called once the activity
 * is created. The page calls native code through JsApi, which posts JSMessage objects to
 * jsApiHandler. That handler runs "init" and "getImageUrls" at any time, but other methods only
 * while canUselocalMethod is true. That flag is set from the validation result in onReceiveRemote
 * and cleared by resetFlag on each new navigation. When load progress reaches 100, a delayed
 * runnable hides the loading layer and settles the title. initView must run before any load
 * method, and loadData must create mOauth before a ticket is requested.
 */
package im.yixin.b.qiye.module.webview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.fragment.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.config.app.AppConfig;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.location.LocationHelper;
import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.TrigleLoadingView;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.webview.Validation.IOauth;
import im.yixin.b.qiye.module.webview.Validation.OnGetTicketListener;
import im.yixin.b.qiye.module.webview.Validation.TicketOauth;
import im.yixin.b.qiye.module.webview.action.JsAction;
import im.yixin.b.qiye.module.webview.action.JsActionManager;
import im.yixin.b.qiye.network.http.trans.ValidateJsTrans;
import im.yixin.qiye.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Abstract base that keeps the view, bridge and title state shared by the web screens; a subclass
 * supplies init() to decide the order of setup calls.
 */
public abstract class YXWebViewFragment extends TFragment {

    public static final String TAG = "YXWebViewFragment";

    protected VideoEnabledWebChromeClient chromeClient;

    protected View mProgressLayer;
    protected TrigleLoadingView trigleLoadingView;

    protected WebView mWebView;
    protected JsApi jsApi;

    /**
     * Callback id from the last setBackLocked call; while back is locked, onBackPressed answers
     * this id with code 200 instead of navigating.
     */
    protected int jsId;
    /**
     * Font size value that is only stored and returned here; this class never applies it to the
     * WebView settings.
     */
    protected int mWebViewFrontSize = 2;

    protected boolean isBackLocked;
    /**
     * True once the page sets its own title through seTitleByJssdk, so the delayed runnable skips
     * the default title; resetHeader clears it.
     */
    protected boolean hasSetTitle;
    /**
     * True only when the host activity implements WebViewTitle (see parseIntentParam); every title
     * call is guarded by it.
     */
    protected boolean hasTitle;
    /**
     * Gate for bridge methods other than "init"; granted by the validation remote and cleared by
     * resetFlag on each navigation.
     */
    protected boolean canUselocalMethod;
    private boolean isJsReady;
    /**
     * Created by loadData; it must exist before loadFirstUrl, shouldOverrideUrlLoading or
     * onReceiveRemote use it.
     */
    protected IOauth mOauth;


    /**
     * Receives bridge messages with what == 0; a message that matches none of the branches is
     * dropped.
     */
    protected Handler jsApiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                final JSMessage from = (JSMessage) msg.obj;
                // "init" always goes through the action manager, because it runs before any
                // permission can have been granted.
                if ("init".equals(from.methodName)) {
                    handlerJsApi(from);
                }
                if ("getImageUrls".equals(from.methodName)) {
                    getImagesInPage(from);
                }
                // When permitted, "getImageUrls" is also passed to the action manager after the
                // local image list has been filled; only this gated call has its exceptions
                // caught.
                if (canUselocalMethod && !"init".equals(from.methodName)) {
                    try {
                        handlerJsApi(from);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

    };

    /**
     * Replaces the cached image list with the "imgUrls" array from the message JSON. For example,
     * {"imgUrls":["a","b"]} gives images = [a, b]; if the array is missing, the old list is left
     * untouched.
     */
    private void getImagesInPage(JSMessage from) {
        final JSONObject res = JSON.parseObject(from.params);
        JSONArray array = res.getJSONArray("imgUrls");
        if (array != null) {
            if (images == null) {
                images = new ArrayList<>();
            } else {
                images.clear();
            }
            for (int i = 0; i < array.size(); i++) {
                images.add(array.getString(i));
            }
        }
    }

    /**
     * Runs 600 ms after loading finishes and does nothing once the fragment is destroyed; for the
     * STYLE_APP type it hides the loading layer shown by loadFirstUrl.
     */
    protected Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (!isDestroyed()) {
                if (mOption != null) {
                    if (mOption.type == STYLE_APP) {
                        mProgressLayer.setVisibility(View.GONE);
                    }
                }
                if (!hasSetTitle) {
                    setDefaultTitle();
                }
                if (hasTitle) {
                    mWebViewTitle.afterLoaded();
                }

            }
        }
    };

    protected ProgressBar mProgressBar;
    protected WebViewTitle mWebViewTitle;
    protected Option mOption;

    protected ViewGroup contentView;

    /**
     * Filled from the bridge thread after each page finishes; it holds the markup of the last
     * finished page.
     */
    private String mWebHtmlContent;

    /**
     * Launch settings read from the fragment arguments under EXTRA_PARAM; it is Serializable so it
     * can travel in a Bundle. Only type and url are read in this class.
     */
    public static final class Option implements Serializable {
        private static final long serialVersionUID = 4839704591974125862L;
        public int type;
        public String url;
        public String searchKey;
        public boolean showContactDialog;
        public boolean needNewWhenLink;
        public boolean newTask;
        public boolean clearCookie;

        public String appid;

        public int reqCode;
        public boolean track;
        public JSONObject extraJsonParam;

    }

    /**
     * The action manager builds an action from the message name; a null result means no action is
     * known and nothing is done.
     */
    protected void handlerJsApi(JSMessage msg) {
        JsAction action = JsActionManager.createAction(this, msg);
        if (null != action) {
            action.excute();
        }
    }

    /**
     * Sends a result back to the page for the given callback id; this does nothing after clear()
     * has set jsApi to null.
     */
    public void jsApiOnCallback(int id, JSONObject data) {
        if (jsApi != null) {
            jsApi.onCallback(data, id);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the action manager, which matches the request codes, including the
        // ones that onReceiveRemote fakes.
        JsActionManager.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * **************************************** 生命周期 *******************************************
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_web_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // init runs after onCreateView, so getView() inside initView returns the inflated
        // common_web_view layout.
        super.onActivityCreated(savedInstanceState);
        init();
    }

    protected void loadData() {
        mOauth = new TicketOauth();
    }

    /**
     * Offline, this shows the error view instead of loading. For web-app or OAuth URLs, a ticket
     * is requested first and the URL is loaded with the ticket appended; if the ticket fails, the
     * plain URL is loaded.
     */
    protected void loadFirstUrl(final String url) {
        if (isNetAvailableElseToast()) {
            if (mOption.type == STYLE_APP) {
                mProgressLayer.setVisibility(View.VISIBLE);
                trigleLoadingView.startRotation();
            }
            if (FNUrlUtil.isFnWebAPP(url) || FNUrlUtil.isOauthUrl(url)) {
                mOauth.setOnGetTicketListener(new OnGetTicketListener() {

                    @Override
                    public void onReceiveTicket(String ticket) {
                        String finalUrl = FNUrlUtil.urlAppendsTicket(url, ticket);
                        mWebView.loadUrl(finalUrl);
                    }

                    @Override
                    public void onError() {
                        mWebView.loadUrl(url);
                    }
                });
                mOauth.requestTicket(url);
            } else {
                mWebView.loadUrl(url);
            }
        } else {
            showErrorViews();
        }
    }

    /**
     * Finds the views in the inflated layout and sets up settings and cookies. It registers
     * jsApiHandler with the shared JsApi before the clients are set, so page calls can reach the
     * handler.
     */
    protected void initView() {
        mProgressBar = getView().findViewById(R.id.webview_content_progress);
        mProgressLayer = getView().findViewById(R.id.progress_layer);
        trigleLoadingView = getView().findViewById(R.id.progress_layer_tri);
        videoContainer = (ViewGroup) getView().findViewById(R.id.fullscreen_view);
        contentView = getView().findViewById(R.id.content_view);
        mWebView = getView().findViewById(R.id.webview);
        WebViewConfig.setWebSettings(getContext(), mWebView.getSettings());
        WebViewConfig.setAcceptThirdPartyCookies(mWebView);
        jsApi = JsApi.getInstance();
        jsApi.registerJsApi(jsApiHandler, mWebView);
        setChromeClient();
        setBaseWebViewClient();
        // Downloads are not handled inside the WebView; a non-empty download URL is opened in the
        // system browser.
        mWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                if (TextUtils.isEmpty(url)) {
                    return;
                }
                openUrlInSystemBrowser(url);
            }

        });
    }

    /**
     * An empty URL falls back to the current page URL; if both are empty, nothing is opened.
     */
    protected void openUrlInSystemBrowser(String url) {
        if (TextUtils.isEmpty(url)) {
            url = mWebView.getUrl();
        }
        if (!TextUtils.isEmpty(url)) {
            WebViewHelper.openBrowser(getContext(), url);
        }

    }

    protected ViewGroup videoContainer;

    protected void setChromeClient() {
        // 自定义loading View
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // 设置默认正在加载的View
        View loadingView = inflater.inflate(R.layout.round_loading_progress_bar, mWebView, false);
        // Geolocation prompts, progress, console output and JS dialogs are handled here, and the
        // constructor is given the content and full-screen containers.
        chromeClient = new VideoEnabledWebChromeClient(contentView, videoContainer, loadingView, mWebView) {

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback callback) {
                alertGeoDialog(origin, callback);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress may reach 100 more than once for one page; handlePageFinish cancels the
                // pending runnable each time, so only the last one runs.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.INVISIBLE);
                    handlePageFinish();
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
                // JsApi is told the page is ready only at 100 and only while the bridge has not
                // been cleared.
                if (jsApi != null && newProgress == 100) {
                    jsApi.loadReady(getContext(), newProgress);
                }

            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Console messages are copied to stdout and the app log; returning true marks them
                // as handled.
                String msg = consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId();
                System.out.println("web log : " + msg);
                Logger.log("webview", msg);
                return true;
            }


            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // A prompt that JsApi recognises as a bridge call is confirmed and consumed; any
                // other prompt gets the default handling.
                if ((jsApi != null) && jsApi.hijackJsPrompt(message)) {
                    result.confirm();
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts are dismissed without any dialog being shown; returning true stops the
                // WebView from showing its own.
                result.cancel();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Confirms are cancelled silently, so the page's confirm() returns false.
                result.cancel();
                return true;
            }

        };
        mWebView.setWebChromeClient(chromeClient);
    }

    protected void setBaseWebViewClient() {
        // The "local_obj" object lets the script injected in onPageFinished send the page markup
        // back to native code.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "local_obj");
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After every page finishes, the injected script passes the html element's inner
                // markup, wrapped in head tags, to showSource.
                view.loadUrl("javascript:window.local_obj.showSource('<head>'+" +
                        "document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Hides the loading layer. If the network is down, the page is cleared with an
                // empty URL and the error view is shown; otherwise the default handling runs. The
                // overload below does the same for the older callback.
                mProgressLayer.setVisibility(View.GONE);
                boolean networkIsAvailable = NetworkUtils2.isNetworkAvailable(getContext());
                if (networkIsAvailable) {
                    super.onReceivedError(view, request, error);
                } else {
                    loadURL("");
                    showErrorViews();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mProgressLayer.setVisibility(View.GONE);
                boolean networkIsAvailable = NetworkUtils2.isNetworkAvailable(getContext());
                if (networkIsAvailable) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                } else {
                    loadURL("");
                    showErrorViews();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Any pending finish runnable is cancelled first, so the title is not settled for
                // a page that is being left.
                jsApiHandler.removeCallbacks(runnable);
                // Any URL starting with "tel" is handed to an external activity, and the result of
                // startActivityViaUrl decides whether the WebView skips it.
                if (url.startsWith("tel")) {
                    return startActivityViaUrl(url);
                } else if (url.startsWith("qyyx:imageClick:")) {
                    previewImage(url);
                    return true;
                } else {
                    // Every other navigation resets the title and clears the back lock and the
                    // permission, so a new page must be validated again.
                    resetHeader();
                    resetFlag();
                }
                // An OAuth URL is loaded by this code after the ticket arrives; returning true
                // stops the WebView from loading it without one. Returning false lets the WebView
                // load any other URL itself.
                if ((FNUrlUtil.isOauthUrl(url))) {
                    mOauth.setOnGetTicketListener(new OnGetTicketListener() {

                        @Override
                        public void onReceiveTicket(String ticket) {
                            String finalUrl = FNUrlUtil.urlAppendsTicket(url, ticket);
                            loadURL(finalUrl);
                        }

                        @Override
                        public void onError() {
                            loadURL(url);
                        }
                    });
                    mOauth.requestTicket(url);
                    return true;
                }
                return false;
            }

        });
    }

    /**
     * Image URLs reported by the page through "getImageUrls"; previewImage may replace this list.
     */
    private ArrayList<String> images;

    /**
     * Opens the preview at the clicked image. For example, with images = [a, b, c], a click on b
     * previews all three starting at index 1. A click on d, which is not in the list, replaces the
     * list with [d] and uses index 0.
     */
    private void previewImage(String url) {
        String imgUri = url.substring("qyyx:imageClick:".length());
        int index = 0;
        boolean has = false;
        if (images != null && images.size() > 0) {
            for (int i = 0; i < images.size(); i++) {
                if (imgUri.equals(images.get(i))) {
                    index = i;
                    has = true;
                    break;
                }
            }
            if (!has) {
                images = new ArrayList<>();
                images.add(imgUri);
            }
        } else {
            images = new ArrayList<>();
            images.add(imgUri);
        }

        PreviewUrlOrFileActivity.startPreviewSimple(getActivity(), images, index);

    }

    /**
     * Debounces the end of loading: the runnable runs 600 ms after the last call.
     */
    protected void handlePageFinish() {
        jsApiHandler.removeCallbacks(runnable);
        jsApiHandler.postDelayed(runnable, 600);
    }

    /**
     * A URL that cannot be parsed returns true, so it is consumed and nothing is loaded. If no
     * activity resolves the intent, it returns false so the WebView tries the URL itself. Clearing
     * the component makes the system resolve the intent from its data. The result reports whether
     * an activity was started.
     */
    protected boolean startActivityViaUrl(String url) {
        Intent intent = null;
        try {
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (Throwable t) {
            Logger.log(TAG, "startActivityViaUrl", t);
            return true;
        }
        if (intent == null || getContext().getPackageManager().resolveActivity(intent, 0) == null) {
            return false;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            return getActivity().startActivityIfNeeded(intent, -1);
        } catch (Throwable t) {
            Logger.log(TAG, "startActivityViaUrl", t);
            return false;
        }
    }

    public View getWebView() {
        return mWebView;
    }

    /**
     * Used by the client callbacks; an empty string is passed to clear the page on network errors.
     */
    protected void loadURL(String url) {
        mWebView.loadUrl(url);
    }

    /**
     * OK grants location to the origin and Cancel denies it; the third argument false means the
     * choice is not kept. If the fragment is destroyed, no dialog is shown and the callback is
     * never invoked.
     */
    protected void alertGeoDialog(String origin, final GeolocationPermissions.Callback callback) {
        if (!isDestroyed()) {
            String content = origin + AppState.getStringRes(R.string.auto_gen_stringid391);
            final String finalOrigin = origin;
            ConfirmDialog.create(getContext(), "", content, true, new ConfirmDialog.ConfirmListener() {

                @Override
                public void doOkAction() {
                    callback.invoke(finalOrigin, true, false);
                }

                @Override
                public void doCancelAction() {
                    callback.invoke(finalOrigin, false, false);
                }
            }).show();
        }
    }

    /**
     * The error view most recently inflated; getNetErrorView replaces it on every call.
     */
    protected ViewGroup netErrorView;


    protected void removeNetErrorView() {
        if (netErrorView != null) {
            contentView.removeView(netErrorView);
        }
    }

    /**
     * Inflates a new error view on every call, whose retry button calls refreshWebview.
     */
    protected View getNetErrorView() {
        netErrorView = (ViewGroup) View.inflate(getContext(), R.layout.webview_no_network, null);
        netErrorView.findViewById(R.id.error_ui_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshWebview();
            }
        });
        return netErrorView;
    }

    /**
     * Does nothing offline. An empty or "about:" URL, as left by the error handling, means the
     * failed page was cleared, so this goes back in history if it can, or else reloads the launch
     * URL. It also resets the title and flags.
     */
    public void refreshWebview() {
        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
            return;
        }
        resetHeader();
        resetFlag();
        String url = mWebView.getUrl();
        if (StringUtils.isEmpty(url) || url.startsWith("about:")) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                removeNetErrorView();
                return;
            } else {
                url = mOption.url;
            }
        }
        removeNetErrorView();
        loadWebpageContent(url);
    }

    /**
     * Same recovery as refreshWebview, but the title state, back lock and permission are kept.
     */
    public void refreshContent() {
        if (!NetworkUtils2.isNetworkAvailable(getContext())) {
            return;
        }
        String url = mWebView.getUrl();
        if (StringUtils.isEmpty(url) || url.startsWith("about:")) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
                removeNetErrorView();
                return;
            } else {
                url = mOption.url;
            }
        }
        removeNetErrorView();
        loadWebpageContent(url);
    }

    public void loadWebpageContent(final String url) {
        if (isNetAvailableElseToast()) {
            mWebView.loadUrl(url);
        } else {
            showErrorViews();
        }
    }

    /**
     * The old error view is removed first, so at most one is attached; -1, -1 makes it fill the
     * content area.
     */
    public void showErrorViews() {
        removeNetErrorView();
        contentView.addView(getNetErrorView(), -1, -1);
    }

    /**
     * Returns the NetworkUtils2 result for the current context, passing the "network not
     * available" string resource.
     */
    protected boolean isNetAvailableElseToast() {
        return NetworkUtils2.checkNetworkWithRes(getContext(), R.string.network_is_not_available);
    }

    protected void resetFlag() {
        isBackLocked = false;
        canUselocalMethod = false;
    }

    /**
     * Needs an arguments Bundle that holds an Option under EXTRA_PARAM; the title is only used
     * when the activity implements WebViewTitle.
     */
    protected void parseIntentParam() {
        Bundle bun = getArguments();
        mOption = (Option) bun.getSerializable(EXTRA_PARAM);
        FragmentActivity act = getActivity();
        if (act instanceof WebViewTitle) {
            hasTitle = true;
            mWebViewTitle = (WebViewTitle) act;
        }
    }

    public abstract void init();

    /**
     * **************************************** 退出 ***********************************************
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clear();
    }

    /**
     * 释放资源
     */
    protected void clear() {

        JsActionManager.getInstance(this).clear();
        mWebView.setWebViewClient(null);
        mWebView.setWebChromeClient(null);
        jsApiHandler = null;
        jsApi = null;
        LocationHelper.release();
        AppState.setEmail("");
    }

    /**
     * *************************************** 页面交互 *********************************************
     */

    @Override
    public void onReceiveRemote(final Remote remote) {

        // When what and action match this pair, a downloaded package is handed to the actions as a
        // result with request code 7.
        if (remote.getWhat() == 2000 && remote.getAction() == 2016) {
            Intent intent = new Intent();
            intent.putExtra("downPackage", remote);
            JsActionManager.getInstance(this).onActivityResult(7,
                    Activity.RESULT_OK, intent);
        }
        // Every remote is offered to the ticket helper, which completes any pending ticket
        // request.
        mOauth.receiveTicket(remote);
        // A validation result whose data parses to 1 enables local methods; any other parsed value
        // disables them but is still reported as the state, and a failed request reports 0. Debug
        // mode forces state 1. The state reaches the actions as a result with request code 3.
        if (remote.getWhat() == 2000 && remote.getAction() == 2030) {
            int state = 0;
            ValidateJsTrans trans = (ValidateJsTrans) remote.getPayload();
            if (trans.isSuccess()) {
                String flag = (String) trans.getResData();
                int type = Integer.parseInt(flag);
                if (type == 1) {
                    canUselocalMethod = true;
                } else {
                    canUselocalMethod = false;
                }
                state = type;
            } else {
                canUselocalMethod = false;
            }
            if (AppConfig.getDebugMode()) {
                canUselocalMethod = true;//随时有权限
                state = 1;
            }
            Intent intent = new Intent();
            intent.putExtra("state", state);
            JsActionManager.getInstance(this).onActivityResult(3,
                    Activity.RESULT_OK, intent);
        }

    }


    /**
     * Never returns null; an empty string stands for no URL.
     */
    public String getCurrentUrl() {
        String url = mWebView.getUrl();
        if (StringUtils.isEmpty(url)) {
            url = "";
        }
        return url;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JsActionManager.getInstance(this).onPermissionResult(requestCode, permissions, grantResults);
    }

    /**
     * The chrome client gets the first chance to consume Back. Then a locked back is reported to
     * the page with code 200 instead of navigating. After that, history is used if there is any,
     * and otherwise the screen closes.
     */
    public void onBackPressed() {
        if (!chromeClient.onBackPressed()) {
            if (isBackLocked) {
                JSONObject result = new JSONObject();
                result.put("code", 200);
                this.jsApiOnCallback(jsId, result);
                return;
            }

            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                close();
            }
        } else {
            return;
        }
    }

    /**
     * 重置标题以供下次使用
     */
    public void resetHeader() {
        if (hasTitle) {
            hasSetTitle = false;
            mWebViewTitle.resetTitleUi();
        }
    }

    /**
     * 设置背景颜色
     */
    public void setTitleBgColor(String color) {
        if (hasTitle) {
            mWebViewTitle.setTitleBgColor(color);
        }
    }

    /**
     * 动态设置标题
     */
    public void seTitleByJssdk(String message) {
        hasSetTitle = true;
        if (hasTitle && mWebViewTitle != null)
            mWebViewTitle.setTitle(message);
    }

    public void setDefaultTitle() {
        if (mWebViewTitle == null) {
            return;
        }
        String titleMsg = mWebView.getTitle();
        if (StringUtils.isEmpty(titleMsg)) {
            mWebViewTitle.setTitle(null);
        } else {
            if (titleMsg.startsWith("http") || titleMsg.startsWith("www.") || titleMsg.endsWith("html") || titleMsg.startsWith("about")) {
                mWebViewTitle.setTitle(null);
            } else {
                mWebViewTitle.setTitle(mWebView.getTitle());
            }
        }
    }

    /**
     * 动态设置右侧按钮是否可见
     */
    public void setOptionMenuVisible(boolean visible) {
        // Passes an empty item list, so only the menu's visibility changes.
        builtMoreMenu(visible, new int[]{});
    }


    public void builtMoreMenu(boolean visible, int[] moreList) {
        if (hasTitle && mWebViewTitle != null) {
            mWebViewTitle.builtMoreMenu(visible, moreList);
        }
    }

    /**
     * Clears the page before finishing the host activity.
     */
    public void close() {
        if (mWebView != null) {
            mWebView.loadUrl("");
        }
        getActivity().finish();
    }

    /**
     * Stores the callback id together with the lock, so onBackPressed can notify the page that
     * asked for the lock.
     */
    public void setBackLocked(int jsId, boolean isLocked) {
        this.jsId = jsId;
        this.isBackLocked = isLocked;
    }

    public void setFistVisible(boolean isVisible, JSONObject config) {
        if (hasTitle && mWebViewTitle != null) {
            mWebViewTitle.setFistVisible(isVisible, config);
        }

    }

    public void setSecondVisible(boolean isVisible, JSONObject config) {
        if (hasTitle && mWebViewTitle != null) {
            mWebViewTitle.setSecondVisible(isVisible, config);
        }
    }


    /**
     * 设置WebView的字体大小
     */
    public void setWebViewFrontSize(int type) {
        mWebViewFrontSize = type;
    }

    public int getWebViewFrontSize() {
        return mWebViewFrontSize;
    }

    public void setWebTextSize(WebSettings.TextSize textSize) {
        mWebView.getSettings().setTextSize(textSize);
    }

    /**
     * 常量
     */
    public static final String EXTRA_PARAM = "EXTRA_PARAM";
    public static final String RESULT_EXTRA_JSON_PARAMS = "RESULT_EXTRA_JSON_PARAMS";

    public static final String STYLE = "style";

    /**
     * Launch types for Option.type; only STYLE_APP changes behaviour in this class.
     */
    public static final int STYLE_NAMORL = 0;
    public static final int STYLE_CONTACT = 2;
    public static final int STYLE_EXCEPT = 3;
    public static final int STYLE_APP = 4;

    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }

    /**
     * Its method is called by the WebView on its JavaScript bridge thread, not on the UI thread.
     */
    final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showSource(String html) {
            mWebHtmlContent = html;
        }
    }

    public Option getOption() {
        return mOption;
    }

    /**
     * Null until the first page has finished loading and reported its markup.
     */
    public String getWebHtmlContent() {
        return mWebHtmlContent;
    }
}
