/*
 * Judges whether an ARGB color reads as light from a weighted brightness of its red, green and
 * blue, ignoring alpha.
 */
package im.yixin.b.qiye.common.ui.views.widget.materialedittext;

import android.graphics.Color;

public class ColorContrast {
    public static boolean isLightColor(int paramArgb) {
        double lightness = Math.sqrt(0.241 * Color.red(paramArgb) * Color.red(paramArgb) + 0.691 * Color.green(paramArgb) * Color.green(paramArgb) + 0.068 * Color.blue(paramArgb) * Color.blue(paramArgb));
        // The weights sum to one, so a gray (v,v,v) scores exactly v and counts as light only when
        // v is above 130.
        return lightness > 130;
    }
}
