/*
 * Holds screen size and density in public static fields, filled by read from the system display
 * metrics when the class loads and again from a context by init. The dp conversions without a
 * context use the stored density; the Context overloads read the context's metrics directly.
 * System dimension lookups go through dimension, which uses the given context, else the app
 * context, else system resources.
 */
package im.yixin.qiye.common.util2;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import im.yixin.app.qiye.model.state.AppState;

/**
 * Screen metrics and dp/px conversion. init(context) reads the metrics; until then they are read
 * from the system resources on first use.
 */
public class DensityUtils {
    /**
     * These fields are written only by read, but being public and mutable, any caller can change
     * them.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int screenMin;
    public static int screenMax;
    public static float density = 1.0f;
    public static float scaleDensity = 1.0f;
    /** Largest size an image is decoded at. */
    public static int MAX_WIDTH;
    public static int MAX_HEIGHT;
    /** Size thumbnails are decoded at. */
    public static int targetWidth;
    public static int targetHeight;

    static {
        // Runs once, when the class is loaded, so the fields hold values before init is called.
        read(Resources.getSystem().getDisplayMetrics());
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // Overwrites every value with the metrics of the given context's resources; a null context
        // keeps the earlier ones.
        read(context.getResources().getDisplayMetrics());
    }

    private static void read(DisplayMetrics dm) {
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Min and max make the values independent of orientation: 2340x1080 and 1080x2340 both
        // give screenMin 1080 and screenMax 2340.
        screenMin = Math.min(screenWidth, screenHeight);
        screenMax = Math.max(screenWidth, screenHeight);
        density = dm.density;
        scaleDensity = dm.scaledDensity;
        // For 1080x2340, images decode up to 1080x2340 and thumbnails at 540x1170.
        MAX_WIDTH = screenMin;
        MAX_HEIGHT = screenMax;
        targetWidth = screenMin / 2;
        targetHeight = screenMax / 2;
    }

    public static int dpToPx(float dp) {
        // Adding 0.5 before the cast rounds to nearest: 10dp at density 2.75 is 27.5, which
        // becomes 28.
        return (int) (dp * density + 0.5f);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dip2px(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(float dp) {
        return dpToPx(dp);
    }

    public static int dipToPx(Context context, float dp) {
        // The cast truncates with no rounding, so 10dp at density 2.75 gives 27 here but 28 from
        // dpToPx(float).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int dip2px(Context context, float dp) {
        return dipToPx(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dipToPx(context, dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int pxToDp(float px) {
        // Rounds to nearest too: 100 pixels at density 3 is 33.3, which becomes 33.
        return (int) (px / density + 0.5f);
    }

    public static int screenWidth() {
        return screenWidth;
    }

    public static int screenHeight() {
        return screenHeight;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static int getScreenHeight(Context context) {
        // Read live from the context, unlike the no-argument getters, which return the stored
        // value.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** {width, height} in pixels. */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** Dialogs take the narrow side of the screen less a margin on each side. */
    public static int getDialogWidth() {
        // For a 1080-pixel narrow side at density 2.75, 40dp is 110 pixels, so dialogs are 970
        // wide.
        return screenMin - dpToPx(40);
    }

    public static int getStatusBarHeight(Context context) {
        return dimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return dimension(activity, "navigation_bar_height");
    }

    /** Height of the action bar of the context's theme, in pixels. */
    public static int getActionBarSize(Context context) {
        TypedValue value = new TypedValue();
        // Resolves the theme attribute and converts the dimension to whole pixels with the
        // context's metrics.
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        // Used when the theme has no actionBarSize.
        return dpToPx(56);
    }

    /** The device draws a navigation bar on screen (no hardware keys). */
    public static boolean hasNavigationBar(Activity activity) {
        Resources res = activity.getResources();
        // getIdentifier returns 0 when the framework has no such bool, which counts as no
        // navigation bar.
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        return id > 0 && res.getBoolean(id);
    }

    private static int dimension(Context context, String name) {
        // A null context falls back to the app context, then to system resources when that is null
        // too.
        Context c = context != null ? context : AppState.getContext();
        Resources res = c != null ? c.getResources() : Resources.getSystem();
        int id = res.getIdentifier(name, "dimen", "android");
        // 0 when the framework has no dimension of that name.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
