/*
 * Builds a bottom sheet in code on first show: a title row, then either the added actions as 50dp
 * rows in a scroll view or an adapter's rows in a list, then a cancel row set apart by a gap.
 * Actions live in two parallel lists that addItem and addItemAfterAnother fill and that update
 * turns into rows. onCreate picks between actions and adapter once, so setAdapter belongs before
 * the first show. Every tap closes the sheet before the chosen listener runs. The static flag is
 * set in show and cleared by the dismiss listener registered in the constructor.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DensityUtils;

/**
 * A sheet of actions that slides up from the bottom: an optional title, one row per action and a
 * cancel row. Tapping an action closes the sheet and runs it. Instead of actions it can show a
 * list adapter. isCurrentShowDialog tells whether a sheet is open.
 */
public class ActionSheetDialog extends Dialog {

    public interface ActionItemListener {
        void onClick();
    }

    public interface ItemClickListener extends ActionItemListener {
    }

    public interface OnItemClickListener extends ActionItemListener {
    }

    /** A sheet is on screen. */
    public static boolean isCurrentShowDialog = false;

    /**
     * Height in dp of each action, cancel and list row; listHeight multiplies it by a row count.
     */
    private static final int ROW_DP = 50;

    private final Context context;
    /**
     * Rows shown before the action area scrolls; 0 or less turns the limit off, as listHeight
     * checks maxVisibleRows > 0.
     */
    private final int maxVisibleRows;
    /**
     * titles and listeners are parallel: the action at index i shows titles[i] and runs
     * listeners[i]. Every insert or clear changes both lists together.
     */
    private final List<CharSequence> titles = new ArrayList<>();
    private final List<ActionItemListener> listeners = new ArrayList<>();
    private CharSequence title;
    private BaseAdapter adapter;
    private AdapterView.OnItemClickListener adapterListener;
    /**
     * Container of the action rows; null until onCreate, which is why update does nothing before
     * the first show.
     */
    private LinearLayout itemsView;
    private TextView titleView;

    public ActionSheetDialog(Context context) {
        this(context, 0);
    }

    /**
     * @param maxVisibleRows rows shown before the sheet scrolls (0: all)
     */
    public ActionSheetDialog(Context context, int maxVisibleRows) {
        super(context);
        this.context = context;
        this.maxVisibleRows = maxVisibleRows;
        // Has to come before setContentView in onCreate; it removes the window's own title bar so
        // only the title row built here shows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // One flag serves every instance and is cleared here however the sheet closes; a caller
        // that sets its own dismiss listener replaces this one, and the flag then stays true.
        setOnDismissListener(dialog -> isCurrentShowDialog = false);
    }

    public void addItem(CharSequence text, ActionItemListener listener) {
        titles.add(text);
        listeners.add(listener);
    }

    /** Adds the item right after the one titled anchor (at the end when there is none). */
    public void addItemAfterAnother(CharSequence text, CharSequence anchor, ActionItemListener listener) {
        // The default position is the end, so an anchor that matches no title appends. Titles are
        // compared by their string forms and the first match wins: with titles A, B, C and anchor
        // B the item goes to index 2, giving A, B, new, C.
        int at = titles.size();
        for (int i = 0; i < titles.size(); i++) {
            if (titles.get(i) != null && titles.get(i).toString().equals(String.valueOf(anchor))) {
                at = i + 1;
                break;
            }
        }
        titles.add(at, text);
        listeners.add(at, listener);
    }

    /**
     * The string is read once, here, and stored like any other title.
     */
    public void addItem(int textId, ActionItemListener listener) {
        addItem(context.getString(textId), listener);
    }

    /**
     * Only the lists are emptied; rows already on screen stay until update runs.
     */
    public void clearData() {
        titles.clear();
        listeners.clear();
    }

    /** Shows the list adapter's rows instead of actions; a tap goes to the listener. */
    public void setAdapter(BaseAdapter adapter, AdapterView.OnItemClickListener listener) {
        // onCreate reads the adapter once to choose the list mode, so this must come before the
        // sheet is first shown; the action lists are then not displayed.
        this.adapter = adapter;
        this.adapterListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        // Before onCreate titleView is null and the title is only stored for onCreate to apply. An
        // empty or null title hides the row.
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.action_sheet_bg));

        // The title row takes the action-row style and then overrides its colour and text size.
        titleView = row(null);
        titleView.setTextColor(context.getResources().getColor(R.color.action_sheet_title));
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        root.addView(titleView);
        // Applies a title set before onCreate, including hiding the row when there is none.
        setTitle(title == null ? null : title.toString());

        itemsView = new LinearLayout(context);
        itemsView.setOrientation(LinearLayout.VERTICAL);
        if (adapter != null) {
            ListView list = new ListView(context);
            list.setAdapter(adapter);
            // Closes the sheet first, then forwards the tap to the adapter listener if one was
            // given.
            list.setOnItemClickListener((parent, view, position, id) -> {
                dismiss();
                if (adapterListener != null) {
                    adapterListener.onItemClick(parent, view, position, id);
                }
            });
            // The list gets a fixed height from listHeight instead of wrapping its content.
            root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight()));
        } else {
            ScrollView scroll = new ScrollView(context);
            scroll.addView(itemsView);
            root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, listHeight()));
            // Fills itemsView with the actions added so far; later changes need another update
            // call.
            update();
        }

        TextView cancel = row(context.getString(R.string.action_sheet_cancel));
        // Cancel only closes the sheet; no action listener runs.
        cancel.setOnClickListener(v -> dismiss());
        // The cancel row has the same 50dp height, with an 8dp gap above that separates it from
        // the actions.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtils.dpToPx(ROW_DP));
        lp.topMargin = DensityUtils.dpToPx(8);
        root.addView(cancel, lp);

        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background with bottom gravity and full width leaves only the
            // sheet's own colours, pinned to the bottom edge.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private int listHeight() {
        // Example with 50dp rows: maxVisibleRows 4 and 6 actions give 200dp, so the area scrolls;
        // 3 actions give WRAP_CONTENT; an adapter with 3 rows gives a fixed 150dp and an empty
        // adapter 0.
        int rows = adapter != null ? adapter.getCount() : titles.size();
        if (maxVisibleRows > 0 && rows > maxVisibleRows) {
            return DensityUtils.dpToPx(ROW_DP * maxVisibleRows);
        }
        return adapter != null ? DensityUtils.dpToPx(ROW_DP * rows) : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    private TextView row(CharSequence text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(context.getResources().getColor(R.color.action_sheet_text));
        view.setBackgroundResource(R.drawable.action_sheet_item_bg);
        // Only a minimum, so a long title can grow its row, while action and cancel rows get an
        // exact 50dp from their layout params.
        view.setMinHeight(DensityUtils.dpToPx(ROW_DP));
        return view;
    }

    /** Rebuilds the rows after actions were added or cleared. */
    public void update() {
        // Before onCreate there are no views; onCreate calls update itself, so actions added
        // before show still appear.
        if (itemsView == null) {
            return;
        }
        itemsView.removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            // Captured per row so each click runs its own listener; a null listener makes the row
            // only close the sheet.
            final ActionItemListener listener = listeners.get(i);
            TextView item = row(titles.get(i));
            item.setOnClickListener(v -> {
                dismiss();
                if (listener != null) {
                    listener.onClick();
                }
            });
            // A divider 1px high goes between rows, never above the first one.
            if (i > 0) {
                View divider = new View(context);
                divider.setBackgroundColor(context.getResources().getColor(R.color.action_sheet_divider));
                itemsView.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            itemsView.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtils.dpToPx(ROW_DP)));
        }
    }

    @Override
    public void show() {
        // Set before super.show so the flag is already true while the dialog is being created.
        isCurrentShowDialog = true;
        super.show();
    }
}
