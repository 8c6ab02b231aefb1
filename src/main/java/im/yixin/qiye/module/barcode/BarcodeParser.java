package im.yixin.qiye.module.barcode;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * Reads what a scanned code's text carries.
 */
public class BarcodeParser {

    /**
     * Marks an eLearning sign-in code: its link carries the course schedule code as this query
     * parameter.
     */
    public static final String ELEARNING_SIGN_PREFIX = "courseScheduleCode=";

    /**
     * The query parameters of uri (the first value of each), or null when it has none to read.
     */
    public static Map<String, String> parseParams(Uri uri) {
        if (uri == null || uri.isOpaque()) {
            return null;
        }
        Map<String, String> params = new HashMap<>();
        for (String name : uri.getQueryParameterNames()) {
            String value = uri.getQueryParameter(name);
            params.put(name, value != null ? value : "");
        }
        return params;
    }
}
