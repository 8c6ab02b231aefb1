package im.yixin.b.qiye.common.ui.views.popupmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.List;

import im.yixin.b.qiye.common.ui.views.dialog.MenuWrapper;


/**
 * The "more" menu of a web page's title bar: a list of items below the anchor. The adapter works
 * on the caller's list, so the caller changes the list and notifies the adapter.
 */
public class MorePopupMenu {

    public interface OnItemClickListener {
        void onItemClick(PopupMenuItem item);
    }

    public final MenuAdapter adapter;
    private final PopupWindow popupWindow;

    public MorePopupMenu(Context context, final List<PopupMenuItem> items, final OnItemClickListener listener) {
        adapter = new MenuAdapter(context, items, -1);
        ListView listView = new ListView(context);
        listView.setAdapter(adapter);
        popupWindow = new PopupWindow(MenuWrapper.wrap(context, listView, true),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            popupWindow.dismiss();
            if (listener != null) {
                listener.onItemClick(items.get(position));
            }
        });
    }

    public void show(View anchor) {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            popupWindow.showAsDropDown(anchor);
        }
    }
}
