/*
 * A drop-down popup that lists PopupMenuItems inside a MenuWrapper frame and reports the tapped
 * item. The constructor inflates the list and then creates the PopupWindow around the wrapped
 * content. showAt and showBelow toggle that single window next to an anchor, and refresh redraws
 * the rows after the caller changes the shared items list. Selecting a row dismisses the popup
 * before the listener is notified, and the menu key also dismisses it while it is showing.
 */
package im.yixin.b.qiye.common.ui.views.popupmenu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import im.yixin.b.qiye.common.ui.views.dialog.MenuWrapper;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 功能菜单弹框
 * <p/>
 */
public class PopupMenu {

    /** 菜单项选择回调 */
    public interface ItemClickListener {

        public void onItemClick(PopupMenuItem item);

    }

    private Context context;
    private ItemClickListener listener;
    private View contentView;
    private MenuAdapter adapter;
    /**
     * Public, and created once in the constructor, so it is non-null afterwards.
     */
    public PopupWindow popupWindow;
    /**
     * Shared with MenuAdapter by reference; call refresh after changing it.
     */
    private final List<PopupMenuItem> items;

    private int selectedIndex = 0;
    private boolean fullHeight = false;

    public PopupMenu(Context context, List<PopupMenuItem> items, ItemClickListener listener, int selectedIndex, boolean fullHeight) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selectedIndex = selectedIndex;
        this.fullHeight = fullHeight;

        this.setupViews();
    }

    private void setupViews() {
        buildContentView();
        buildPopupWindow();
    }

    public PopupMenu(Context context, List<PopupMenuItem> items, ItemClickListener listener, int selectedIndex) {
        this(context, items, listener, selectedIndex, false);
    }

    public PopupMenu(Context context, List<PopupMenuItem> items, ItemClickListener listener) {
        this(context, items, listener, 0);
    }

    private void buildContentView() {
        // The content is inflated only once. The key listener below sits outside this guard and is
        // set on every call.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.popup_menu_layout, null);
            ListView listView = (ListView) contentView.findViewById(R.id.popmenu_listview);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With no listener, row taps neither dismiss the popup nor report anything.
                    if (listener != null) {
                        popupWindow.dismiss();
                        listener.onItemClick(items.get(position));
                    }
                }
            });
            adapter = new MenuAdapter(context, items, selectedIndex);
            listView.setAdapter(adapter);
        }

        // 监听菜单键
        contentView.setFocusableInTouchMode(true);
        // Only the DOWN of the menu key while showing is consumed; other keys pass through.
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_MENU)
                        && (popupWindow.isShowing())
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    popupWindow.dismiss();
                    return true;
                }

                return false;
            }
        });
    }

    private void buildPopupWindow() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(
                context);
            // The window shows the MenuWrapper around the list, while the key listener stays on
            // the inner content view.
            View cv = MenuWrapper.wrap(context, contentView, false);
            cv.setFocusable(true);
            popupWindow.setContentView(cv);
            popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            if (fullHeight) {
                // The height starts at two thirds of the screen height; showAt recomputes it from
                // the current orientation each time the popup opens.
                popupWindow.setHeight(DensityUtils.screenHeight() * 2 / 3);
            } else {
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            popupWindow.setTouchable(true);
            // An empty drawable gives the window a background that draws nothing.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        }
    }

    public void refresh() {
        // The adapter is created in the constructor, so this works any time after construction.
        adapter.notifyDataSetChanged();
    }

    public void showBelow(View anchor) {
        // Example: a 120 px anchor gives yoff -120, which lifts the popup from below the anchor up
        // to its top edge, shifted 2 px left.
        showAt(anchor, -2, -anchor.getHeight());
    }

    public void showAt(View anchor, int xoff, int yoff) {
        if (popupWindow == null) {
            return;
        }

        // Calling this while the popup is shown closes it, so showAt and showBelow act as toggles.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            if (fullHeight) {
                Configuration mConfiguration = context.getResources().getConfiguration();
                int ori = mConfiguration.orientation;
                // In landscape the height is two thirds of screenWidth(), otherwise two thirds of
                // screenHeight().
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    popupWindow.setHeight(DensityUtils.screenWidth() * 2 / 3);
                } else {
                    popupWindow.setHeight(DensityUtils.screenHeight() * 2 / 3);
                }
            }

            // Focus is set just before showing so the popup receives key events, including the
            // menu key.
            popupWindow.setFocusable(true);
            popupWindow.showAsDropDown(anchor, xoff, yoff);
        }
    }

    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    public void dismiss() {
        // Relies on isShowing, so nothing happens when the popup is already hidden.
        if (isShowing()) {
            popupWindow.dismiss();
        }
    }
}
