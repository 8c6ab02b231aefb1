/*
 * Turns links in text into clickable spans. Each public entry builds a SpannableString, may run
 * Linkify with its own mask, then calls replaceUrlSpans. That method swaps each tel: or http(s)
 * URLSpan for a TelSpan, which confirms before dialing, a WebLinkSpan, which opens the in-app web
 * view, or a ListenerLinkSpan, which hands the click to the caller. All three spans ignore clicks
 * while ActionSheetDialog.isCurrentShowDialog is set.
 */
package im.yixin.qiye.common.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;

import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.me.ProfileUtils;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.qiye.R;

/**
 * 链接生成工具
 * 电话视为特殊「超链接」处理
 */
public class LinkSpanUtils {
    /**
     * Shared color constants; passing 0 as the text color to the methods below keeps the default
     * link color instead.
     */
    public static int colorWhite = Color.parseColor("#ffffff");
    public static int colorGreen = Color.parseColor("#13ba69");
    public static int colorBlack = Color.parseColor("#111111");

    /**
     * RichText 生成
     * @param context
     * @param src
     * @return
     */
    public static SpannableString linkify(Context context, CharSequence src) {
        return linkifyWithColor(context, src, 0);
    }

    public static SpannableString linkifyWithColor(Context context, CharSequence src, int color) {
        SpannableString ss = new SpannableString(src);
        // This mask also finds phone numbers, unlike the masks in linkifyWithListener and
        // linkifyWithDefault.
        Linkify.addLinks(ss, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);

        return replaceUrlSpans(context, ss, color, null);
    }

    /**
     * RichText 原先已经链接化处理，现在仅做替换系统链接
     * @param context
     * @param src
     * @param color
     * @return
     */
    public static SpannableString applyLinkSpans(Context context, CharSequence src, int color) {
        // There is no Linkify pass here: only URLSpans already present in src are converted.
        SpannableString ss = new SpannableString(src);

        return replaceUrlSpans(context, ss, color, null);
    }

    /**
     * 替换成带有指定事件的链接
     * @param context
     * @param src
     * @param listener
     * @return
     */
    public static SpannableString linkifyWithListener(Context context, CharSequence src, final OnLinkClickListener listener) {
        final SpannableString ss = new SpannableString(src);
        Linkify.addLinks(ss, Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);

        return replaceUrlSpans(context, ss, 0, listener);
    }

    /**
     * Gives the same result as linkify, except that phone numbers are not detected.
     */
    public static SpannableString linkifyWithDefault(Context context, CharSequence src) {
        SpannableString ss = new SpannableString(src);
        Linkify.addLinks(ss, Linkify.WEB_URLS | Linkify.MAP_ADDRESSES);
        return replaceUrlSpans(context, ss, 0, null);
    }

    /**
     * 替换成 WebLinkSpan
     * @param context
     * @param ss
     * @param textColor
     * @return
     */
    private static SpannableString replaceUrlSpans(Context context, SpannableString ss, int textColor, final OnLinkClickListener listener) {

        // The spans are fetched into an array up front, so removing and adding spans in the loop
        // does not change what is iterated.
        URLSpan[] spans = ss.getSpans(0, ss.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = ss.getSpanStart(span);
            int end = ss.getSpanEnd(span);

            // Each URLSpan is removed first; spans with any other scheme, such as those from
            // MAP_ADDRESSES, get no replacement, so that text is left unlinked.
            ss.removeSpan(span);
            if (span.getURL().startsWith("tel:")) {    // 是电话
                // Drops the 4-character "tel:" prefix, so "tel:12345" gives "12345".
                String phoneNubmer = span.getURL().substring(4);
                TelSpan webLinkSpan = new TelSpan(context, phoneNubmer, textColor);
                ss.setSpan(webLinkSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else if (span.getURL().startsWith("http://") || span.getURL().startsWith("https://")) {
                ClickableSpan clickableSpan;
                // Without a listener, a click opens the URL in CommonWebView; with one, the
                // listener decides what happens.
                if (listener == null){
                    clickableSpan = new WebLinkSpan(context, span.getURL(), textColor);
                } else {
                    clickableSpan = new ListenerLinkSpan(context, span.getURL(), textColor, listener);
                }
                // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the link out of the span.
                ss.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return ss;
    }


    /**
     * 电话链接
     */
    private static class TelSpan extends ClickableSpan {

        private String phoneNumber;

        private Context context;

        private int textColor;

        private TelSpan(Context context, String phoneNumber, int textColor) {
            this.context = context;
            this.phoneNumber = phoneNumber;
            this.textColor = textColor;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Zero means no override, so the paint keeps the link color that the superclass set.
            if (textColor != 0) {
                ds.setColor(textColor);
            }
        }

        @Override
        public void onClick(View widget) {
            if (ActionSheetDialog.isCurrentShowDialog) {
                return;
            }
            // 弹出提示框
            ConfirmDialog.createWithButtonText(context, null,
                     phoneNumber + AppState.getStringRes(R.string.auto_gen_stringid120),
                    AppState.getStringRes(R.string.auto_gen_stringid121),
                    null,
                    true,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void doOkAction() {
                            ProfileUtils.dialNumber(context, phoneNumber);
                        }

                        @Override
                        public void doCancelAction() {

                        }
                    }).show();
        }
    }

    /**
     * 网页链接
     */
    private static class WebLinkSpan extends ClickableSpan {

        protected String url;

        protected Context context;

        private int textColor;

        /**
         * This constructor leaves textColor at 0, which is the default-color case.
         */
        WebLinkSpan(Context context, String url) {
            this.url = url;
            this.context = context;
        }

        WebLinkSpan(Context context, String url, int textColor) {
            this(context, url);
            this.textColor = textColor;
        }

        @Override
        public void onClick(View widget) {
            if (ActionSheetDialog.isCurrentShowDialog) {
                return;
            }
            CommonWebView.start(context, url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            if (this.textColor != 0) {
                // 设置特定前景色
                ds.setColor(textColor);
            }
        }
    }

    /**
     * 可点击链接
     */
    private static class ListenerLinkSpan extends WebLinkSpan {

        /**
         * May be null; onClick then does nothing, because it overrides the superclass click and
         * does not call it.
         */
        private OnLinkClickListener linkClickListener;

        ListenerLinkSpan(Context context, String url, int textColor, OnLinkClickListener listener) {
            super(context, url, textColor);
            this.linkClickListener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (ActionSheetDialog.isCurrentShowDialog) {
                return;
            }
            if (linkClickListener != null) {
                linkClickListener.onClick(widget, url, context);
            }
        }

    }

    /**
     * Receives the clicked URL and the context the span was built with.
     */
    public interface OnLinkClickListener {
        void onClick(View view, String url, Context context);
    }
}
