package im.yixin.b.qiye.common.util;

import java.text.Collator;
import java.util.Locale;

/**
 * Sorting of names as people expect them (Chinese collation), and the index letter a name is
 * listed under.
 */
public class CollationUtil {
    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

    /** The form of a name sorting works on: trimmed, lower case ("" for null). */
    public static String toSortKey(String name) {
        return name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
    }

    public static int compare(String a, String b) {
        synchronized (COLLATOR) {
            return COLLATOR.compare(toSortKey(a), toSortKey(b));
        }
    }

    /** The letter A to Z a name is listed under; "#" for any other first character. */
    public static String findGroup(String name) {
        String key = toSortKey(name);
        if (key.length() > 0) {
            char c = Character.toUpperCase(key.charAt(0));
            if (c >= 'A' && c <= 'Z') {
                return String.valueOf(c);
            }
        }
        return "#";
    }
}
