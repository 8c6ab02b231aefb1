/*
 * Wraps dialog content in a FrameLayout that carries the popup panel background, either by
 * inflating a layout resource into it or by moving an existing view into it, and returns the panel
 * rather than the content.
 */
package im.yixin.b.qiye.common.ui.views.datepicker.wrapper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import im.yixin.qiye.R;

/**
 * Puts a dialog's content on the themed dialog panel.
 */
public class ContentViewWrapper {

    public static View wrap(Context context, int layoutId) {
        FrameLayout panel = panel(context);
        LayoutInflater.from(context).inflate(layoutId, panel, true);
        return panel;
    }

    public static View wrap(Context context, View content) {
        FrameLayout panel = panel(context);
        // A view can have only one parent, so it is first taken out of any group holding it;
        // addView would throw otherwise.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        panel.addView(content);
        return panel;
    }

    private static FrameLayout panel(Context context) {
        FrameLayout panel = new FrameLayout(context);
        panel.setBackgroundResource(R.drawable.popup_menu_panel_bg);
        return panel;
    }
}
