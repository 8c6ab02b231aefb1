package im.yixin.app.qiye.module.main;

import android.view.MenuItem;
import android.view.View;

import im.yixin.b.qiye.common.prefs.AccountPrefs;

/**
 * 控制隐藏 View 或为 View 的 MenuItem，或隐藏 MenuItem
 */
public class HideTarget<T> {
    private boolean hidden = false;
    private T first;
    private T second;
    private View view;

    public HideTarget(View view, T first, T second) {
        this.view = view;
        this.first = first;
        this.second = second;
    }

    public static <T> HideTarget of(View view, T first, T second) {
        return new HideTarget<>(view, first, second);
    }

    public void hide() {
        // When the account may share files out of the app (isCloseClientFileShare), hide does nothing
        // and the view and items stay visible.
        if (AccountPrefs.isCloseClientFileShare()) {
            return;
        }

        hidden = true;

        if (view != null) {
            view.setVisibility(View.GONE);
        }

        setItemVisible(first, false);
        setItemVisible(second, false);
    }

    /**
     * Items may be a MenuItem or a View; any other type is ignored.
     */
    private void setItemVisible(Object item, boolean visible) {
        if (item == null) {
            return;
        }

        if (item instanceof MenuItem) {
            ((MenuItem)item).setVisible(visible);
        } else if (item instanceof View) {
            ((View)item).setVisibility(View.GONE);
        }
    }
}
