/*
 * Prepares user text for LIKE searches by prefixing special characters with "/", which
 * assembleSearchWithEscape then declares as the SQL escape character.
 */
package im.yixin.b.qiye.model.dao.table;

import android.text.TextUtils;

public class CommonTableHelper {

    public static final String ESCAPE = "/";

    public static String escapeSearch(String value) {
        if (TextUtils.isEmpty(value)) return value;
        // "/" is replaced first, so the escape characters added for later characters are not
        // doubled. For example, "50%_a" becomes "50/%/_a"; empty or null input is returned
        // unchanged.
        for (String predicate : new String[] {ESCAPE, "'", "[", "]", "%", "&", "_", "(", ")" }) {
            value = value.replace(predicate, ESCAPE + predicate);
        }
        return value;
    }

    /**
     * Appends the ESCAPE clause to a selection built from escapeSearch output.
     */
    public static final String assembleSearchWithEscape(String selection) {
        return selection + " escape '" + ESCAPE + "'";
    }
}
