/*
 * Puts a view in a new FrameLayout drawn with the popup panel background, raises it 4dp when
 * shadow is set, and returns that panel for use as the menu.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DensityUtils;

/**
 * Puts a popup menu's content on the menu background (a rounded panel), with a shadow when asked.
 */
public class MenuWrapper {

    public static View wrap(Context context, View content, boolean shadow) {
        FrameLayout panel = new FrameLayout(context);
        panel.setBackgroundResource(R.drawable.popup_menu_panel_bg);
        if (shadow) {
            panel.setElevation(DensityUtils.dpToPx(4));
        }
        // A view can have only one parent, so it is detached first; addView would throw otherwise.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        panel.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return panel;
    }
}
