/*
 * Offers a reflection probe for a hasSmartBar method on Build, and underlines the phone and web
 * links that Linkify finds in a SpannableString.
 */
package im.yixin.qiye.common.util;

import android.os.Build;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.text.util.Linkify;

import java.lang.reflect.Method;

/**
 * Linkify工具
 */
public class HyperlinkUtils {

    public static boolean hasSmartBar() {
        try {
            // 反射检查Build是否有hasSmartBar方法
            Method method = Build.class.getMethod("hasSmartBar");
            // getMethod throws when no public method of that name exists, so the catch path
            // returns false; a found method gives true.
            return method != null;
        } catch (Exception e) {
        }

        return false;
    }

    public static SpannableString linkifyAndUnderline(SpannableString text) {
        Linkify.addLinks(text, Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
        // The URLSpans stay in place and each tel: or http(s) link only gains an UnderlineSpan;
        // the passed text itself is changed and returned.
        for (URLSpan u : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(u);
            int end = text.getSpanEnd(u);
            if (u.getURL().startsWith("tel:")) {
                text.setSpan(new UnderlineSpan(), start, end, 0);
            } else if (u.getURL().startsWith("http://") || u.getURL().startsWith("https://")) {
                text.setSpan(new UnderlineSpan(), start, end, 0);
            }
        }

        return text;
    }

}
