/*
 * Parses a decimal string, possibly in scientific notation, into a long by cutting off the
 * fraction: "1.5E3" becomes "1500" and then 1500, and "12.9" becomes 12.
 */
package im.yixin.qiye.common.util;

import java.math.BigDecimal;

/**
 * 数字解析工具 消除科学计数法
 */
public class NumberParseUtils {
    public static long parseLongValue(String longValue) {
        String conversionValue = new BigDecimal(longValue).toPlainString();

        int index = conversionValue.indexOf(".");
        if (index < 0) {
            // A whole number beyond long range throws here, while the fraction path catches that
            // case and returns 0; malformed input already throws in BigDecimal.
            return Long.valueOf(conversionValue);
        } else {
            try {
                return Long.valueOf(conversionValue.substring(0, index));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return 0;
    }
}
