package im.yixin.b.qiye.common.search;

import java.util.Locale;

/**
 * Matches a search keyword against a text, ignoring case.
 */
public class TextMatcher {

    /** The text holds the keyword (fuzzy: holds its characters in order). */
    public static boolean match(String keyword, String text, boolean fuzzy) {
        return matches(fuzzy ? SearchQuery.MATCH_FUZZY : SearchQuery.MATCH_CONTAINS, text, keyword);
    }

    /** The text matches the keyword in the given SearchQuery match mode. */
    public static boolean matches(int matchMode, String text, String keyword) {
        if (text == null || keyword == null || keyword.length() == 0) {
            return false;
        }
        String t = text.toLowerCase(Locale.ROOT);
        String k = keyword.toLowerCase(Locale.ROOT);
        if (matchMode != SearchQuery.MATCH_FUZZY) {
            return t.contains(k);
        }
        int from = 0;
        for (int i = 0; i < k.length(); i++) {
            int at = t.indexOf(k.charAt(i), from);
            if (at < 0) {
                return false;
            }
            from = at + 1;
        }
        return true;
    }
}
