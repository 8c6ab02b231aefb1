/*
 * Makes the status bar transparent so that content draws beneath it, and enlarges a header view to
 * cover the space the bar takes. applyStatusBarPadding first calls setTranslucentStatusBar, then
 * grows the given view by getStatusBarHeight, the system dimension in pixels. setLightStatusBar
 * switches the status bar icons between dark and light on Android 6.0 and later, and does nothing
 * below that.
 */
package im.yixin.qiye.common.util;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

	/**
	 * 使状态栏透明，并按状态栏高度加高 view，同一个 view 只处理一次
	 */
	public static void applyStatusBarPadding(Activity activity, View view) {
        setTranslucentStatusBar(activity);

		if (view != null) {
            // Tag key -101 marks a view that has already been adjusted, so calling again for the
            // same view doesn't add the height twice.
            Object isFixStatusBar = view.getTag(-101);
            if (isFixStatusBar != null && ((Boolean) isFixStatusBar)) {
                return;
            }

			// The view must already have MarginLayoutParams; other layout param types fail this
			// cast.
			ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			// Both the height and the top padding grow by the bar height. E.g. with a 24px status
			// bar, a 48px-tall view becomes 72px tall with 24px more top padding, which keeps its
			// content below the bar.
			lp.height = lp.height + getStatusBarHeight();
			view.setLayoutParams(lp);

			int paddingTop = view.getPaddingTop() + getStatusBarHeight();
			view.setPadding(view.getPaddingLeft(), paddingTop, view.getPaddingRight(), view.getPaddingBottom());

            view.setTag(-101, true);
		}
	}


    public static void setTranslucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // LAYOUT_FULLSCREEN lets the content extend under the status bar, and LAYOUT_STABLE
            // keeps the insets from changing as system bars show or hide.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public static void setLightStatusBar(Activity activity, boolean isLight) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isLight) {
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Sets the visibility to exactly these two flags, so any flag set earlier, such as
            // LAYOUT_STABLE, is not kept.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // Clears only the light-icon bit and keeps every other flag.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }


    public static int getStatusBarHeight() {
		Resources systemResources = Resources.getSystem();
		// Looks up the platform's own status_bar_height dimension by name in the system resources.
		int statusBarHeightId = systemResources.getIdentifier("status_bar_height", "dimen", "android");
		return systemResources.getDimensionPixelSize(statusBarHeightId);
	}
}
