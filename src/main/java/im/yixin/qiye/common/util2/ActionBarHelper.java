/*
 * Puts views into an activity's support action bar. Every public method ends in place, which wraps
 * the view in action bar layout params and sets it as the bar's custom view. Layouts are inflated
 * by inflateRight or setupCustomView, and text buttons are built by textRight. Most public methods
 * are different names for those paths: a layout at the right end, a layout across the bar, or a
 * text button at the right end.
 */
package im.yixin.qiye.common.util2;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Puts views into an activity's action bar: a button or menu at its right end, or a custom view
 * in place of the title.
 */
public class ActionBarHelper {

    /**
     * Shows the view as the action bar's custom view, at the right end (or across the bar for a
     * MATCH_PARENT width).
     */
    private static <T extends View> T place(AppCompatActivity activity, T view, int width) {
        // With no support action bar, the view is still returned but shown nowhere.
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            // Height always fills the bar. Only a MATCH_PARENT width is centered vertically alone;
            // any other width is pinned to the end, so a 200-pixel width gives a 200-pixel view at
            // the right end.
            ActionBar.LayoutParams lp = new ActionBar.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT,
                    width == ViewGroup.LayoutParams.MATCH_PARENT ? Gravity.CENTER_VERTICAL
                            : Gravity.END | Gravity.CENTER_VERTICAL);
            // Without this flag the bar would not display the custom view.
            actionBar.setDisplayShowCustomEnabled(true);
            // The bar has one custom view, so each call replaces the view set by an earlier one.
            actionBar.setCustomView(view, lp);
        }
        return view;
    }

    private static View inflateRight(AppCompatActivity activity, int layoutId) {
        // Inflated with no parent, so the layout's root layout attributes are not applied; its
        // size comes from the params built in place.
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        return place(activity, view, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private static TextView textRight(AppCompatActivity activity, CharSequence text, View.OnClickListener listener) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // 12dp of side padding via DensityUtils' stored density; at density 3 that is 36 pixels.
        int padding = DensityUtils.dpToPx(12);
        view.setPadding(padding, 0, padding, 0);
        // A null listener leaves the text not clickable through this call; the caller can set one
        // later on the returned view.
        view.setOnClickListener(listener);
        return place(activity, view, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    // ---- a layout at the right end

    public static View inflateRightButton(AppCompatActivity activity, int layoutId) {
        // Each method in this group inflates the layout and places it at the right end at its
        // wrapped width.
        return inflateRight(activity, layoutId);
    }

    public static View inflateActionBarButton(AppCompatActivity activity, int layoutId) {
        return inflateRight(activity, layoutId);
    }

    public static View inflateActionView(AppCompatActivity activity, int layoutId) {
        return inflateRight(activity, layoutId);
    }

    public static View inflateView(AppCompatActivity activity, int layoutId) {
        return inflateRight(activity, layoutId);
    }

    public static View addRightView(AppCompatActivity activity, int layoutId) {
        return inflateRight(activity, layoutId);
    }

    public static View addRightActionView(AppCompatActivity activity, int layoutId) {
        return inflateRight(activity, layoutId);
    }

    public static View addRightMenu(AppCompatActivity activity, int layoutId) {
        return inflateRight(activity, layoutId);
    }

    public static View createActionButton(AppCompatActivity activity, int layoutId) {
        return inflateRight(activity, layoutId);
    }

    // ---- a layout in place of the title

    /** The layout across the whole bar. */
    public static View inflate(AppCompatActivity activity, int layoutId) {
        // MATCH_PARENT width makes the layout span the bar, vertically centered.
        return setupCustomView(activity, layoutId, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** The layout as the bar's custom view, width in pixels or a LayoutParams constant. */
    public static View setupCustomView(AppCompatActivity activity, int layoutId, int width) {
        View view = LayoutInflater.from(activity).inflate(layoutId, null);
        // WRAP_CONTENT here gives the same right-end placement as the right-button methods.
        return place(activity, view, width);
    }

    // ---- a text button at the right end

    public static TextView addRightTextButton(AppCompatActivity activity, String text, View.OnClickListener listener) {
        // Each text-button method builds a 16sp centered label through textRight and places it at
        // the right end.
        return textRight(activity, text, listener);
    }

    public static TextView addTextButton(AppCompatActivity activity, String text, View.OnClickListener listener) {
        return textRight(activity, text, listener);
    }

    public static TextView addTextButton(AppCompatActivity activity, int textId, View.OnClickListener listener) {
        // The int overloads look up the string resource first, so an unknown id fails here.
        return textRight(activity, activity.getString(textId), listener);
    }

    public static TextView addRightAction(AppCompatActivity activity, int textId, View.OnClickListener listener) {
        return textRight(activity, activity.getString(textId), listener);
    }

    public static TextView addRightButton(AppCompatActivity activity, int textId, View.OnClickListener listener) {
        return textRight(activity, activity.getString(textId), listener);
    }

    public static TextView setConfirmButton(AppCompatActivity activity, String text, View.OnClickListener listener) {
        return textRight(activity, text, listener);
    }

    public static TextView createRightTextButton(AppCompatActivity activity, String text) {
        // These two set no click listener; the caller attaches one to the returned TextView.
        return textRight(activity, text, null);
    }

    public static TextView addTextMenu(AppCompatActivity activity, String text) {
        return textRight(activity, text, null);
    }
}
