package im.yixin.b.qiye.common.util.ui;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;

/**
 * Colour lookups.
 */
public class ColorUtils {

    /** The colour resource, or fallback when it can't be found. */
    public static int getColor(Context context, int colorRes, int fallback) {
        try {
            return ContextCompat.getColor(context, colorRes);
        } catch (Resources.NotFoundException e) {
            return fallback;
        }
    }
}
