/*
 * Renders an app-aide card and opens its app page on tap. bindBody stores the attachment's
 * AppAideInfo in appAide, then fills the titles, content, form lines and optional image, and shows
 * the detail panel only when a mobile URL exists; onContentClick and buildAppUrl read that same
 * field. On tap, AppStatusChecker uses the app id to choose between opening the built URL in
 * CommonWebView and showing a dialog. buildAppUrl can fill user placeholders in the query and wrap
 * it as a Base64 code parameter.
 */
package im.yixin.b.qiye.module.session.message;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.session.attachment.AppAideAttachment;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.AppStatusChecker;
import im.yixin.b.qiye.module.webview.Validation.JssdkSecurity;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class AppAideViewHolder extends MessageItemBase {

    private AppAideInfo appAide;

    private TextView headTitleView;
    private TextView titleView;
    private TextView contentView;

    private ImageView imageView;

    private LinearLayout formsContainer;
    private View detailPanel;

    private LinearLayout detailsLayout;
    /**
     * Shared by all instances. Images are cached in memory and on disk, subsampled by powers of
     * two and decoded as RGB_565 (2 bytes per pixel). The view is reset before each load so a
     * reused view never shows the old image, and a failure drawable replaces the image on error.
     */
    private static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .showImageOnFail(R.drawable.app_aide_pic_failed)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .resetViewBeforeLoading(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    @Override
    protected void initBodyViews() {
        titleView = (TextView) findChildView(R.id.app_aide_title);
        headTitleView = (TextView) findChildView(R.id.app_aide_head_title);
        contentView = (TextView) findChildView(R.id.app_aide_content);
        imageView = (ImageView) findChildView(R.id.app_aide_img);
        formsContainer = (LinearLayout) findChildView(R.id.app_aide_forms_container);
        detailPanel = findChildView(R.id.app_aide_detail_panel);
        detailsLayout = (LinearLayout) findChildView(R.id.details);
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.message_item_appaide;
    }

    @Override
    protected void bindBody() {
        appAide = ((AppAideAttachment) message.getAttachment()).getAppAide();
        // A null info clears and hides every part, so nothing from a previously bound message
        // stays visible.
        if (appAide == null) {
            titleView.setText(null);
            setTextOrHide(null, headTitleView);
            setTextOrHide(null, contentView);
            formsContainer.removeAllViews();
            formsContainer.setVisibility(View.GONE);
            imageView.setImageResource(0);
            imageView.setVisibility(View.GONE);
            detailPanel.setVisibility(View.GONE);
            return;
        }

        // titleView takes getHeadTitle and is never hidden here; headTitleView and contentView
        // take getTitle and getContent and hide when those are empty.
        titleView.setText(appAide.getHeadTitle());
        setTextOrHide(appAide.getTitle(), headTitleView);
        setTextOrHide(appAide.getContent(), contentView);
        renderForms(formsContainer);

        // Clearing first means an empty URL leaves a hidden, blank view; display is still called
        // with that URL.
        imageView.setImageResource(0);
        if (TextUtils.isEmpty(appAide.getImg())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }
        ImageLoaderHelper.display(appAide.getImg(), imageView, imageOptions);

        contentContainer.setBackgroundColor(Color.TRANSPARENT);
        removeContentPadding();
        detailPanel.setVisibility(TextUtils.isEmpty(appAide.getMobileUrl()) ? View.GONE : View.VISIBLE);

        // Direction decides bubble and margins: incoming gets the left bubble and a 6.5dp left
        // margin, outgoing gets the right bubble and a 6.5dp right margin. For example, each
        // margin is about 13px at density 2.
        titleView.setBackgroundResource(isIncoming() ? R.drawable.left_app_aide_bubble : R.drawable.right_app_aide_bubble);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) detailsLayout.getLayoutParams();
        layoutParams.leftMargin = isIncoming() ? DensityUtils.dpToPx(context, 6.5f) : 0;
        layoutParams.rightMargin = !isIncoming() ? DensityUtils.dpToPx(context, 6.5f) : 0;
        detailsLayout.setLayoutParams(layoutParams);
    }

    private void renderForms(LinearLayout formsContainer) {
        if (appAide == null || formsContainer == null) {
            return;
        }

        formsContainer.removeAllViews();

        List<String> forms = appAide.getForm();
        if (forms == null || appAide.getForm().size() == 0) {
            formsContainer.setVisibility(View.GONE);
            return;
        }

        formsContainer.setVisibility(View.VISIBLE);
        List<String> list = appAide.getForm();
        boolean empty = list.size() == 0;
        formsContainer.setVisibility(empty ? View.GONE : View.VISIBLE);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DensityUtils.dpToPx(4.0F), 0, 0);
        for (String formTitle : list) {
            TextView textView = new TextView(context);
            textView.setSingleLine();
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setText(formTitle);

            formsContainer.addView(textView, layoutParams);
        }
    }

    /**
     * Hides the view for null or empty text; the text is set in both cases.
     */
    private static void setTextOrHide(String value, TextView textView) {
        if (textView == null) {
            return;
        }

        textView.setVisibility(TextUtils.isEmpty(value) ? View.GONE : View.VISIBLE);
        textView.setText(value);
    }

    @Override
    protected void onContentClick() {
        // Taps do nothing without a bound info and a non-empty mobile URL, the same rule that
        // shows the detail panel.
        if (appAide != null && !TextUtils.isEmpty(appAide.getMobileUrl())) {

            // A fresh checker is stored in sessionHelper on each tap. Status none or invisible
            // gets a one-button confirm dialog with its own message; any other status passed to
            // onAppNotExist shows nothing.
            sessionHelper = new AppStatusChecker();
            sessionHelper.checkAndLoadApp(new AppStatusChecker.AppStatusListener() {
                @Override
                public AppAideHelper.AppStatus appStatus() {
                    return AppAideHelper.getAppStatusByAppId(appAide.getAppId());
                }

                @Override
                public void onAppExist() {
                    CommonWebView.startApp(context, buildAppUrl(appAide.getMobileUrl()), true, appAide.getAppId());
                }

                @Override
                public void onAppNotExist(AppAideHelper.AppStatus appStatus) {
                    if (appStatus == AppAideHelper.AppStatus.none) {
                        ConfirmDialog.show(context, null, AppState.getStringRes(R.string.app_unsale2), AppState.getStringRes(R.string.confirm2), true, null);
                    } else if (appStatus == AppAideHelper.AppStatus.invisible) {
                        ConfirmDialog.show(context, null, context.getString(R.string.open_in_pc), AppState.getStringRes(R.string.confirm2), true, null);
                    }
                }
            }, context, position);
        }
    }

    /**
     * Returns url unchanged if it has no '?' or neither flag equals 1. Otherwise the query after
     * the first '?' may get placeholders filled and then be Base64-encoded, giving base + "?code="
     * + query. Example: "p?tid={tid}" in a team session with only needUrlTrans set becomes
     * "p?code=tid=E", where E is the encrypted session id.
     */
    private String buildAppUrl(String url) {
        int flag = url.indexOf("?");
        String firstPart = null;
        String paramsPart = null;
        boolean needCode = false;
        if (flag != -1) {
            firstPart = url.substring(0, flag);
            paramsPart = url.substring(flag + 1);

            // The URL-encoded (UTF-8) name and the mobile come from the current account's cached
            // contact; without one, those placeholders stay literal. The user id, and in team
            // sessions the session id, pass through JssdkSecurity.encryptUid.
            if (appAide.getNeedUrlTrans() == 1) {
                needCode = true;

                Contact contact = ContactsDataCache.getInstance().getContact(AppState.getAccount());
                if (contact != null) {
                    try {
                        paramsPart = replaceUrlParam(paramsPart, "userName", URLEncoder.encode(contact.getRealName(), "utf-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    paramsPart = replaceUrlParam(paramsPart, "mobile", contact.getBindMobile());
                }

                paramsPart = replaceUrlParam(paramsPart, "userOpenId", JssdkSecurity.encryptUid(NimKit.getAccount()));
                if (message.getSessionType() == SessionTypeEnum.Team) {
                    paramsPart = replaceUrlParam(paramsPart, "tid", JssdkSecurity.encryptUid(message.getSessionId()));
                }
            }

            // Runs after substitution, so filled values end up inside the Base64 text; NO_WRAP
            // keeps the result free of line breaks.
            if (appAide.getNeedUrlEncode() == 1) {
                needCode = true;
                paramsPart = Base64.encodeToString(paramsPart.getBytes(), Base64.NO_WRAP);
            }
        }

        return needCode ? firstPart + "?code=" + paramsPart : url;
    }

    /**
     * Replaces every literal "key={key}" with "key=value". For example, key "mobile" with value
     * "M" turns "a=1&mobile={mobile}" into "a=1&mobile=M". Params without the placeholder come
     * back as they were.
     */
    private String replaceUrlParam(String params, String key, String value) {
        String result = params;
        String source = key + "={" + key + "}";
        if (params.indexOf(source) != -1) {
            result = params.replace(source, key + "=" + value);
        }

        return result;
    }

}
