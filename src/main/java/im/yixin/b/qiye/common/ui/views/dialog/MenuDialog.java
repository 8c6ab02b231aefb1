/*
 * Shows a full-screen menu of text rows built from a list of strings. Tapping a row closes the
 * dialog and reports the row's index and text to OnButtonClickListener, and tapping the background
 * around the rows closes it too. Each row keeps its position as a view tag, which onClick reads
 * back. Marking a row with an icon runs only when selectable is true, and its default is false.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单Dialog
 */
public class MenuDialog extends Dialog implements View.OnClickListener {
    private OnButtonClickListener listener;
    private Context context;
    private List<String> items;

    private ViewGroup rootView;
    private LinearLayout itemsRoot;

    /**
     * 选择功能，默认为false
     */
    private boolean selectable = false;

    /**
     * 初始化的时候需要选择的菜单项
     */
    private int selectedIndex = -1;

    /**
     * 不允许选择的菜单项
     */
    private int unselectedIndex = -1;

    /**
     * 上一次选择的菜单项
     */
    private int previousIndex = -1;

    /**
     * Created in onCreate only when selectable is true and null otherwise, which is why
     * updateSelection checks it for null.
     */
    private List<View> itemViews;

    public MenuDialog(Context context, List<String> items, OnButtonClickListener listener) {
        super(context, R.style.dialog_default_style);
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MATCH_PARENT lets the root view cover the whole window, so taps beside the rows reach
        // the root's dismiss listener.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        rootView = (ViewGroup) View.inflate(context, R.layout.nim_menu_dialog, null);
        itemsRoot = (LinearLayout) rootView.findViewById(R.id.menu_dialog_items_root);

        if (selectable) {
            itemViews = new ArrayList<>();
        }
        //根据List添加子view
        for (int i = 0; i < items.size(); i++) {
            View item = View.inflate(context, R.layout.nim_menu_dialog_item, null);
            ((TextView) item.findViewById(R.id.menu_button)).setText(items.get(i));
            // onClick unboxes this tag as an Integer, so every view that uses this dialog as its
            // click listener must carry one.
            item.setTag(i);
            item.setOnClickListener(this);
            if (selectable) {
                itemViews.add(item);
            }
            itemsRoot.addView(item);
        }

        //初始化选择
        updateSelection();

        // Rows handle their own clicks, so this runs only for taps on the background around them.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setContentView(rootView);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void updateSelection() {
        if (selectable) {
            // A selectedIndex out of range, such as the default -1, leaves every icon as the
            // layout defines it.
            if (selectedIndex >= 0 && selectedIndex < items.size()) {
                if (itemViews != null && !itemViews.isEmpty()) {
                    for (int i = 0; i < itemViews.size(); i++) {
                        View item = itemViews.get(i);
                        int selectedVisibility = selectedIndex == i ? View.VISIBLE : View.GONE;
                        item.findViewById(R.id.menu_select_icon).setVisibility(selectedVisibility);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int index = (Integer) view.getTag();
        //更新选择状态
        if (selectable && index != unselectedIndex) {
            previousIndex = selectedIndex;
            selectedIndex = index;
            updateSelection();
        }
        // The dialog is dismissed before the listener is called, so the listener runs after the
        // dismiss request has been made.
        dismiss();
        final String menuName = items.get(index);
        if (listener != null) {
            listener.onButtonClick(index, menuName);
        }
    }


    public interface OnButtonClickListener {
        void onButtonClick(int index, String menuName);
    }
}
