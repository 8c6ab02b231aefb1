/*
 * Shows a dialog with an optional title, an HTML body rendered in a WebView, and up to two
 * buttons. The title, button texts and listeners come from chained setters and must be set before
 * the first show, because onCreate reads them once to build the views. The HTML body comes from
 * the Activity constructor, and link navigation inside the WebView goes to CommonWebView.start
 * with that Activity instead of loading in the dialog. The window fills the screen, while the
 * inner panel is fixed at 315dp wide and its height follows its content.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.webview.WebViewConfig;
import im.yixin.qiye.R;

/**
 * 展示标题和HTML内容的Dialog,内容中的链接在WebViewActivity中打开
 */
public class WebAlertDialog extends Dialog {

    private Context context;

    private String title;
    private String positiveText;
    private String negativeText;
    /**
     * Set only by the Activity constructor; the Context constructor leaves it null.
     */
    private String htmlContent = null;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private View titleLayout;
    private TextView titleView;
    private WebView webView;
    private Button positiveButton;
    private Button negativeButton;
    private View dividerView;

    /**
     * Set only by the Activity constructor, and passed to CommonWebView.start when a link in the
     * HTML is tapped.
     */
    private Activity activity;


    /**
     * Each setter only stores its value and returns this for chaining, so the value shows only if
     * it is set before onCreate runs.
     */
    public WebAlertDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    public WebAlertDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public WebAlertDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public WebAlertDialog setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public WebAlertDialog setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    /**
     * FILL_PARENT in both dimensions makes the window cover the screen; the visible panel gets its
     * own size in onCreate.
     */
    public WebAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;

        getWindow().setAttributes(layoutParams);
    }

    /**
     * The content is treated as raw HTML and is only loaded when onCreate runs, on the first show.
     */
    public WebAlertDialog(Activity activity, String content) {
        this(activity, R.style.dialog_default_style);
        htmlContent = content;
        this.activity = activity;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog_textview_for_newweb);
        // 宽度固定为315dp
        LinearLayout layout_main = (LinearLayout) findViewById(R.id.easy_alert_dialog_layout);
        ViewGroup.LayoutParams layoutParams = layout_main.getLayoutParams();
        // DensityUtils.dp converts 315 dp to pixels, and a height of -2 is WRAP_CONTENT, so the
        // panel keeps a fixed width and grows with its body.
        layoutParams.width = DensityUtils.dp(315.0F);
        layoutParams.height = -2;
        layout_main.setLayoutParams(layoutParams);

        titleLayout = findViewById(R.id.easy_dialog_title_view);
        titleView = (TextView) findViewById(R.id.easy_dialog_title_text_view);
        // A null or empty title hides the whole title row.
        if (TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        webView = (WebView) findViewById(R.id.webview_content);
        // A text zoom of 400 draws text at four times normal size. It is set before
        // WebViewConfig.setWebSettings runs, so any text zoom set by that call wins.
        webView.getSettings().setTextZoom(400);
        WebViewConfig.setWebSettings(context, webView.getSettings());
        // The content is loaded as UTF-8 HTML so non-ASCII text and special characters display as written.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
        // Returning true tells the WebView not to navigate itself, so the dialog keeps showing its
        // HTML while the tapped URL opens through CommonWebView.start.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CommonWebView.start(activity, url);
                return true;
            }
        });

        View dialogBottomRoot = findViewById(R.id.easy_dialog_bottom_root);
        // The button bar is hidden only when both texts are empty; if either is set, the bar stays
        // visible.
        if (TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText)) {
            dialogBottomRoot.setVisibility(View.GONE);
        } else {
            dialogBottomRoot.setVisibility(View.VISIBLE);
        }

        positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);
        if (TextUtils.isEmpty(positiveText)) {
            positiveButton.setVisibility(View.GONE);
        } else {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setTextColor(context.getResources().getColor(R.color.fn_green));
            positiveButton.setText(positiveText);
            // No dismiss call is added, so a tap closes the dialog only if the supplied listener
            // closes it.
            positiveButton.setOnClickListener(positiveListener);
        }

        negativeButton = (Button) findViewById(R.id.easy_dialog_negative_btn);
        dividerView = findViewById(R.id.easy_dialog_btn_divide_view);
        // The divider follows the negative button, so a dialog with only a positive button shows
        // no divider.
        if (TextUtils.isEmpty(negativeText)) {
            negativeButton.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            negativeButton.setTextColor(context.getResources().getColor(R.color.gray_a1a1a1));
            negativeButton.setText(negativeText);
            negativeButton.setOnClickListener(negativeListener);
        }
    }


}
