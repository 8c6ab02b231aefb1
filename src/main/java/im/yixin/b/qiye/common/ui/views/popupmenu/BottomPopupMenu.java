/*
 * Builds a full-width popup listing PopupMenuItems with an optional title over a coloured
 * background, and reports the tapped item. The constructor inflates the content first and then
 * creates the PopupWindow that holds it. toggle shows or hides that same window, either below an
 * anchor or at the bottom-left of the anchor's window. Tapping a row dismisses the popup before
 * calling the listener; clicks on the content view itself outside the rows, and the menu key, also
 * dismiss it.
 */
package im.yixin.b.qiye.common.ui.views.popupmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.R;

import java.util.List;

public class BottomPopupMenu {

    /** 菜单项选择回调 */
    public interface ItemSelectListener {

        public void onItemClick(PopupMenuItem item);

    }

    private Context context;
    private ItemSelectListener listener;
    private View contentView;
    private MenuAdapter adapter;
    /**
     * Public, and created once in the constructor, so it is non-null afterwards.
     */
    public PopupWindow popupWindow;
    private final List<PopupMenuItem> items;

    private int selectedIndex = 0;
    /**
     * Fixed at construction and applied in buildPopupWindow; toggle's own fullHeight argument is a
     * separate setting.
     */
    private boolean fullHeight = false;
    private TextView titleView;
    private String title;

    public BottomPopupMenu(Context context, List<PopupMenuItem> items, ItemSelectListener listener, String title, boolean fullHeight) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        this.selectedIndex = 0;
        this.fullHeight = fullHeight;
        this.title = title;
        this.setupViews();
    }

    private void setupViews() {
        buildContentView();
        buildPopupWindow();
    }

    public BottomPopupMenu(Context context, List<PopupMenuItem> items, ItemSelectListener listener) {
        this(context, items, listener, "", false);
    }

    private void buildContentView() {
        // The content is inflated only once. The key listener below sits outside this guard and is
        // set on every call.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.popup_bottom_menu_layout, null);
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks that land on the content view itself rather than on a list row
                    // dismiss the popup.
                    popupWindow.dismiss();
                }
            });

            ListView listView = (ListView) contentView.findViewById(R.id.popmenu_listview);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // With no listener, row taps neither dismiss the popup nor report anything.
                    // The position indexes items directly.
                    if (listener != null) {
                        popupWindow.dismiss();
                        listener.onItemClick(items.get(position));
                    }
                }
            });
            adapter = new MenuAdapter(context, items, selectedIndex);
            listView.setAdapter(adapter);
            titleView = (TextView) contentView.findViewById(R.id.popmenu_title);
            // When no title is given, the title row is removed from the layout.
            if (StringUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
            }

        }
        // 监听菜单键
        contentView.setFocusableInTouchMode(true);
        // Only the DOWN of the menu key while showing is consumed; other keys pass through.
        contentView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_MENU) && (popupWindow.isShowing()) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    popupWindow.dismiss();
                    return true;
                }

                return false;
            }
        });
    }

    private void buildPopupWindow() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            popupWindow.setContentView(contentView);
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            if (fullHeight) {
                // A view inflated without a parent may have no layout params, so defaults are
                // created here. The height becomes two thirds of the screen height, for example
                // 1280 px on a 1920 px screen.
                ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
                if (layoutParams == null) {
                    layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                layoutParams.height = DensityUtils.screenHeight() * 2 / 3;
                contentView.setLayoutParams(layoutParams);
            }
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#66000000")));
        }
    }

    public void toggle(View view, boolean dropDown, boolean fullHeight) {
        if (popupWindow == null) {
            return;
        }

        // If the popup is already showing, this call hides it, so the same method both opens and
        // closes.
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // This uses the argument, not the field: the popup fills from below the anchor to the
            // screen bottom. For example, an anchor at 200 px that is 100 px tall on a 1920 px
            // screen gives 1620 px. The height persists for later shows.
            if (fullHeight) {
                int[] loc = new int[2];
                view.getLocationOnScreen(loc);
                popupWindow.setHeight(DensityUtils.screenHeight() - loc[1] - view.getHeight());
            }
            // Focus is set just before showing so the popup receives key events, including the
            // menu key handled above.
            popupWindow.setFocusable(true);
            if(dropDown){
                // With dropDown the popup appears under the anchor; otherwise it sits at the
                // bottom-left of the anchor's window. Both use zero offsets.
                popupWindow.showAsDropDown(view, 0, 0);
            }else {
                popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            }
        }
    }
}
