/*
 * Renders a text chat message as a bubble built from two stacked TextViews: a body view for the
 * styled text and a background view that carries the bubble drawable. bindBody first sets drawable
 * and padding by direction, then turns the trimmed content into a spannable with emoticon images
 * and picks link handling by selection mode. When the selection mode is 3, links are neither
 * auto-detected nor long-clickable, and a tap toggles the row's checkbox. setupSelection later
 * flashes the background view using the animation built by getSelectedMessages.
 */
package im.yixin.b.qiye.module.session.message;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import im.yixin.qiye.common.util.HyperlinkUtils;
import im.yixin.qiye.common.util.LinkSpanUtils;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.sticker.helper.MoonUtil;
import im.yixin.qiye.R;

import java.util.regex.Pattern;

/**
 * 文本消息项
 */
public class TextMessageHolder extends MessageItemBase {

    static public int whiteColor = Color.parseColor("#ffffff");
    /**
     * Resolved once when the class loads, so AppState.getContext() must already return a usable
     * context by then.
     */
    static public int linkColor = ContextCompat.getColor(AppState.getContext(), R.color.link);
    /**
     * Optional leading plus signs, then three digit groups with an optional single dash or space
     * between them; for example "138 1234 5678" splits into 138, 1234 and 5678.
     */
    public static final Pattern PHONE_PATTERN = Pattern.compile("(\\+)*\\d{3,7}([\\-\\ ]{0,1})\\d{2,7}([\\-\\ ]{0,1})\\d{2,7}");

    private TextView bodyBackgroundView; // 文本内容背景

    @Override
    protected void initBodyViews() {
        bodyBackgroundView = findChildView(R.id.tv_nim_message_item_text_body_bg);
    }

    @Override
    protected void bindBody() {
        updateTime();
        TextView tvText = findChildView(R.id.nim_message_item_text_body);
        tvText.setTextColor(isIncoming() ? Color.BLACK : Color.WHITE);
        // sendAckIfNeeded supplies the trimmed, normalized content, or an empty string when there
        // is no message or content.
        SpannableString spannable = MoonUtil.identifyFaceExpression(AppState.getContext(), tvText, sendAckIfNeeded(), ImageSpan.ALIGN_BASELINE);

        if (getSelectionMode() != 3) {
            tvText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS | Linkify.MAP_ADDRESSES);
            tvText.setText(LinkSpanUtils.linkify(context, spannable));
            // The background view gets the same text with transparent links, so it lays out like
            // the body while showing only the bubble drawable behind it.
            bodyBackgroundView.setText(LinkSpanUtils.linkifyWithColor(context, spannable, Color.TRANSPARENT));
            tvText.setOnLongClickListener(longClickListener);
            tvText.setOnClickListener(null);
        } else {
            tvText.setAutoLinkMask(0);
            tvText.setText(LinkSpanUtils.applyLinkSpans(context, spannable, 0));
            bodyBackgroundView.setText(LinkSpanUtils.applyLinkSpans(context, spannable, 0));
            tvText.setOnLongClickListener(null);
            tvText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In this mode a tap on the text acts as a tap on the row's checkbox.
                    checkBox.performClick();
                }
            });
        }
        // 设置一定的超链接颜色
        tvText.setLinkTextColor(isIncoming() ? linkColor : whiteColor);
        bodyBackgroundView.setLinkTextColor( Color.TRANSPARENT);

        // When this holds, linkifyText's output replaces the text set above on the body view; the
        // background view keeps its earlier text.
        if (HyperlinkUtils.hasSmartBar() && spannable != null) {
            tvText.setText(linkifyText(context, spannable));
        }
    }

    /**
     * 处理超链接文本
     */
    private static SpannableString linkifyText(final Context context, SpannableString spannable) {
        // Linkify.addLinks adds URLSpans to the passed spannable itself, so the caller's object is
        // changed and returned rather than copied.
        Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (URLSpan urlSpan : spans) {
            int start = spannable.getSpanStart(urlSpan);
            int end = spannable.getSpanEnd(urlSpan);

            // Only tel: and http/https links get an underline; other schemes keep their URLSpan
            // without one.
            if (urlSpan.getURL().startsWith("tel:")) {
                spannable.setSpan(new UnderlineSpan(), start, end, 0);
            } else if (urlSpan.getURL().startsWith("http://") || urlSpan.getURL().startsWith("https://")) {
                spannable.setSpan(new UnderlineSpan(), start, end, 0);
            }
        }
        return spannable;
    }

    /**
     * Sets only the direction-specific bubble drawable and padding: incoming bubbles get the wider
     * 15dp inset on the left and outgoing ones on the right, and both views get identical padding
     * so their text lines up.
     */
    private void updateTime() {
        TextView tvText = findChildView(R.id.nim_message_item_text_body);
        if (isIncoming()) {
            bodyBackgroundView.setBackgroundResource(R.drawable.nim_message_item_left_selector);
            tvText.setPadding(DensityUtils.dpToPx(15.0f), DensityUtils.dpToPx(10.0f), DensityUtils.dpToPx(10.0f), DensityUtils.dpToPx(8.0f));
            bodyBackgroundView.setPadding(DensityUtils.dpToPx(15.0f), DensityUtils.dpToPx(10.0f), DensityUtils.dpToPx(10.0f), DensityUtils.dpToPx(8.0f));
        } else {
            bodyBackgroundView.setBackgroundResource(R.drawable.nim_message_item_right_selector);
            tvText.setPadding(DensityUtils.dpToPx(10.0f), DensityUtils.dpToPx(10.0f), DensityUtils.dpToPx(15.0f), DensityUtils.dpToPx(8.0f));
            bodyBackgroundView.setPadding(DensityUtils.dpToPx(10.0f), DensityUtils.dpToPx(10.0f), DensityUtils.dpToPx(15.0f), DensityUtils.dpToPx(8.0f));
        }
    }

    protected String sendAckIfNeeded() {
        if (message != null && message.getContent() != null) {
            return StringUtils.normalize(message.getContent().trim());
        }
        return "";
    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_text;
    }

    @Override
    protected int getRightBackgroundRes() {
        return 0;
    }

    @Override
    protected int getLeftBackgroundRes() {
        return 0;
    }

    public static boolean isPhoneNumber(String value) {
        // matches() requires the whole string to fit the pattern, so a number embedded in other
        // text returns false.
        return PHONE_PATTERN.matcher(value).matches();
    }

    public void setupSelection() {
        if (bodyBackgroundView != null) {
            bodyBackgroundView.startAnimation(getSelectedMessages());
        }
    }

    public AlphaAnimation getSelectedMessages() {
        // Fades from full to 30% opacity over 600 ms; a repeat count of 2 runs it three times,
        // about 1800 ms in all, and without fill-after the view returns to full opacity.
        AlphaAnimation animation = new AlphaAnimation(1.0f, 0.3f);
        animation.setDuration(600);
        animation.setFillAfter(false);
        animation.setRepeatCount(2);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reapplies the direction-specific bubble drawable once the flashing ends, the
                // same one updateTime sets.
                bodyBackgroundView.setBackgroundResource(isIncoming() ? R.drawable.nim_message_item_left_selector : R.drawable.nim_message_item_right_selector);

            }
        });
        return animation;
    }
}
