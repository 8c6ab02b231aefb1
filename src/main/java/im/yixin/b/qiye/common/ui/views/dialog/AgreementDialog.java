/*
 * Shows a dialog with an optional title, a fixed agreement text in which two phrases are tappable
 * links to web pages, and up to two buttons. Callers set the title, button texts and listeners
 * through the chained setters before the dialog is first shown, because onCreate reads those
 * fields once when it builds the views; a setter called later only changes the stored field. The
 * constructor stretches the window to fill the screen, while onCreate fixes the inner panel at
 * 315dp wide, so the panel sits inside a full-screen window. applyContent builds the body text and
 * marks the two link phrases with spans.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.webview.WebViewUtil;
import im.yixin.qiye.R;

/**
 * 展示标题和协议内容的Dialog
 */
public class AgreementDialog extends Dialog {

    /**
     * Kept so onCreate can read colour resources and the link spans can open the web pages.
     */
    private Context context;

    private String title;
    private String positiveText;
    private String negativeText;
    /**
     * When non-empty, applyContent shows this text as plain text, without the linked policy text
     * or any spans.
     */
    private String customContent = null;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;
    private View titleLayout;
    private TextView titleView;
    private TextView contentView;
    private Button positiveButton;
    private Button negativeButton;
    private View dividerView;

    /**
     * Static, so one value is shared by every instance and outlives any single dialog.
     */
    public static boolean hasShown = false;

    /**
     * Each setter only stores its value and returns this for chaining, so the value shows only if
     * it is set before onCreate runs.
     */
    public AgreementDialog setDialogTitle(String title) {
        this.title = title;
        return this;
    }

    public AgreementDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public AgreementDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public AgreementDialog setPositiveListener(View.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public AgreementDialog setNegativeListener(View.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    /**
     * FILL_PARENT in both dimensions makes the window cover the screen; the visible panel gets its
     * own size in onCreate.
     */
    public AgreementDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;

        getWindow().setAttributes(layoutParams);
    }

    public AgreementDialog(Context context) {
        this(context, R.style.dialog_default_style);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog_textview);
        // 宽度固定为315dp
        LinearLayout layout_main = (LinearLayout) findViewById(R.id.easy_alert_dialog_layout);
        ViewGroup.LayoutParams layoutParams = layout_main.getLayoutParams();
        // DensityUtils.dp converts 315 dp to pixels, and a height of -2 is WRAP_CONTENT, so the
        // panel keeps a fixed width and grows with its text.
        layoutParams.width = DensityUtils.dp(315.0F);
        layoutParams.height = -2;
        layout_main.setLayoutParams(layoutParams);

        titleLayout = findViewById(R.id.easy_dialog_title_view);
        titleView = (TextView) findViewById(R.id.easy_dialog_title_text_view);
        // A null or empty title hides the whole title row rather than leaving a blank bar.
        if (TextUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }

        contentView = (TextView) findViewById(R.id.content_text);
        applyContent(contentView);

        View dialogBottomRoot = findViewById(R.id.easy_dialog_bottom_root);
        // The button bar is hidden only when both texts are empty; if either text is set, the bar
        // stays visible.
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
            // The listener is attached as given, and no dismiss call is added, so a tap closes the
            // dialog only if the supplied listener closes it.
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

    /**
     * Returns without change for a null view, and shows non-empty customContent as plain text.
     * Otherwise it loads the policy string and finds each link phrase with indexOf. It then puts a
     * click span and a green colour span over each phrase, using the range from the phrase's start
     * to start plus its length, with the end excluded.
     */
    private void applyContent(TextView view) {
        if (view == null) {
            return;
        }
        if (!TextUtils.isEmpty(customContent)) {
            view.setText(customContent);
            return;
        }

        String content = this.getContext().getString(R.string.policy_content);
        String serviceProtocol = AppState.getStringRes(R.string.auto_gen_stringid112);
        // Both phrases must occur in the policy text, because the range comes from indexOf: for
        // example, a 6-character phrase found at index 10 gives the span range 10 to 16.
        int indexS = content.indexOf(serviceProtocol);
        int indexE = indexS + serviceProtocol.length();

        String privacyPolicy = AppState.getStringRes(R.string.auto_gen_stringid113);
        int indexS1 = content.indexOf(privacyPolicy);
        int indexE1 = indexS1 + privacyPolicy.length();

        SpannableString spannable = new SpannableString(content);
        spannable.setSpan(new ClickableSpan() {

            @Override
            public void updateDrawState(TextPaint ds) {
                // Turning off the underline that ClickableSpan draws by default leaves the green
                // colour from the separate ForegroundColorSpan as the only sign of a link.
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                WebViewUtil.startForServerProtocol(context);
            }
        }, indexS, indexE, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The colour span covers the same range as the click span above, so the coloured text and
        // the tappable text match exactly.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#13ba69")), indexS, indexE, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View view) {
                WebViewUtil.startForPrivatePolicy(context);
            }
        }, indexS1, indexE1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#13ba69")), indexS1, indexE1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        view.setText(spannable);
        // LinkMovementMethod makes the TextView pass taps to the ClickableSpans; without it the
        // phrases would still look green but would not respond to taps.
        view.setMovementMethod(LinkMovementMethod.getInstance());
    }

}
