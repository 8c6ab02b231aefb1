/*
 * Converts strings to numbers without throwing. parseInteger returns null for empty or non-numeric
 * input such as "12a", while parseLong returns 0 in those cases, so a parsed "0" and a failure
 * look the same.
 */
package im.yixin.qiye.common.util;

import im.yixin.b.qiye.common.util.text.StringUtils;

public class NumberParser {
    public static Integer parseInteger(String s) {
        if (StringUtils.isEmpty(s)) {
            return null;
        }
        Integer d = null;
        try {
            d = Integer.parseInt(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return d;
    }

    public static long parseLong(String s) {
        if (StringUtils.isEmpty(s)) {
            return 0;
        }
        long longValue = 0;
        try {
            longValue = Long.parseLong(s);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return longValue;
    }
}
