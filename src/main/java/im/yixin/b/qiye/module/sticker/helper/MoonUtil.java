/*
 * Builds Spannables from text. Each code point for which EmojiManager gives an index and a
 * drawable gets an ImageSpan, squared to a size derived from screen density and scale. With aTags,
 * each <a href> tag becomes its label under a URLSpan. The public methods either return the result
 * or also set it on a TextView. Every path ends in addEmojiSpans, which also serves edit boxes by
 * working on the changed range only.
 */
package im.yixin.b.qiye.module.sticker.helper;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.module.sticker.model.EmojiManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the emoji in a text as pictures (ImageSpans sized to the text) and, where asked, turns
 * the text's <a href="..">..</a> tags into links.
 */
public class MoonUtil {

    /**
     * Used by the methods that take no scale, and in place of any scale that is zero or negative.
     */
    private static final float DEFAULT_SCALE = 0.45f;

    /**
     * Group 1 is the address in single or double quotes and group 2 is the label. The lazy label
     * stops at the first </a>, and DOTALL lets a tag span lines.
     */
    private static final Pattern A_TAG = Pattern.compile("<a\\s+href\\s*=\\s*['\"]([^'\"]*)['\"][^>]*>(.*?)</a>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** Sets the text on the view (a TextView) with its emoji as pictures, and returns it. */
    public static SpannableString identifyFaceExpression(Context context, View textView, String text, int align) {
        return identifyFaceExpression(context, textView, text, align, DEFAULT_SCALE);
    }

    public static SpannableString identifyFaceExpression(Context context, View textView, String text, int align, float scale) {
        SpannableString spannable = replaceEmoticons(context, text, scale, align);
        // A view that isn't a TextView is left alone, but the text is still returned.
        if (textView instanceof TextView) {
            ((TextView) textView).setText(spannable);
        }
        return spannable;
    }

    /** Emoji as pictures and <a> tags as links, set on the view. */
    public static void identifyFaceExpressionAndATags(Context context, View textView, String text, int align) {
        SpannableString spannable = makeSpannableStringTags(context, text, DEFAULT_SCALE, align, true);
        if (textView instanceof TextView) {
            ((TextView) textView).setText(spannable);
        }
    }

    /**
     * The text with its emoji as pictures; with aTags its <a> tags become links (label shown,
     * address followed on tap).
     */
    public static SpannableString makeSpannableStringTags(Context context, String text, float scale, int align, boolean aTags) {
        if (text == null) {
            text = "";
        }
        if (!aTags) {
            return replaceEmoticons(context, text, scale, align);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder();
        Matcher matcher = A_TAG.matcher(text);
        // last marks the end of the previous match, so text between tags is copied unchanged. For
        // example, 'hi <a href="u">x</a>!' becomes 'hi x!' with a URLSpan on x.
        int last = 0;
        while (matcher.find()) {
            builder.append(text, last, matcher.start());
            int start = builder.length();
            builder.append(matcher.group(2));
            builder.setSpan(new URLSpan(matcher.group(1)), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            last = matcher.end();
        }
        builder.append(text, last, text.length());
        // Emoji are added after the links and over the whole built text, so an emoji inside a
        // label still becomes a picture.
        addEmojiSpans(context, builder, 0, builder.length(), scale, align);
        return new SpannableString(builder);
    }

    public static SpannableString replaceEmoticonsFloat(Context context, String text, float scale, int align) {
        return replaceEmoticons(context, text, scale, align);
    }

    /** Turns the emoji typed into an edit box (the changed range) into pictures. */
    public static void replaceEmoticons(Context context, Editable editable, int start, int count) {
        if (editable == null || count <= 0) {
            return;
        }
        // The range is clamped to the text: start 5 and count 4 in a 7-char text cover 5 to 7.
        int end = Math.min(editable.length(), start + count);
        addEmojiSpans(context, editable, Math.max(0, start), end, DEFAULT_SCALE, ImageSpan.ALIGN_BOTTOM);
    }

    private static SpannableString replaceEmoticons(Context context, String text, float scale, int align) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        addEmojiSpans(context, spannable, 0, spannable.length(), scale, align);
        return spannable;
    }

    private static void addEmojiSpans(Context context, android.text.Spannable text, int start, int end, float scale, int align) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (scale <= 0) {
            scale = DEFAULT_SCALE;
        }
        // Side length in pixels is density × 100 × scale × 0.5, so density 2 and scale 0.45 give
        // 45.
        int size = (int) (context.getResources().getDisplayMetrics().density * 100 * scale * 0.5f);
        int i = start;
        while (i < end) {
            // Steps by code point, so an emoji outside the BMP, which takes two chars, is matched
            // whole and spanned over both chars.
            int codePoint = Character.codePointAt(text, i);
            int length = Character.charCount(codePoint);
            int index = EmojiManager.indexOf(codePoint);
            // A char that already has an ImageSpan is skipped, so running again over the same
            // range, as an edit box does, adds no second picture.
            if (index >= 0 && text.getSpans(i, i + length, ImageSpan.class).length == 0) {
                Drawable drawable = EmojiManager.getDisplayDrawable(context, index);
                if (drawable != null) {
                    drawable.setBounds(0, 0, size, size);
                    // Only ALIGN_BASELINE is kept; any other align value becomes ALIGN_BOTTOM.
                    int spanAlign = align == ImageSpan.ALIGN_BASELINE ? ImageSpan.ALIGN_BASELINE : ImageSpan.ALIGN_BOTTOM;
                    text.setSpan(new ImageSpan(drawable, spanAlign), i, i + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            i += length;
        }
    }
}
