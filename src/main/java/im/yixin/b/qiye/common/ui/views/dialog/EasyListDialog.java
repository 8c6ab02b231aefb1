/*
 * A pop-up list of text options, each stored as a (text, color) pair, with an optional title and
 * one optional bottom button. Callers add items and set text and listeners before show. The first
 * show triggers onCreate, which inflates the layout and applies the title, button and list state
 * stored so far. Tapping a row passes the row's pair to the item callback and closes the dialog.
 * The static showing flag is set in show and cleared by the dismiss listener.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.R;

import java.util.LinkedList;
import java.util.List;

public class EasyListDialog extends AlertDialog
        implements ViewHolderProvider {
    /**
     * Shared by every instance: set true just before super.show and cleared in the dismiss
     * listener, so it follows whichever instance last opened or closed.
     */
    public static boolean showing = false;

    private Context context;

    private View titleView;

    private TextView titleTextView;

    /**
     * Kept so that a title set before onCreate, when titleTextView is still null, can be applied
     * once the views exist.
     */
    private String titleText;

    private boolean titleVisible = false;

    private View bottomView;

    private boolean bottomVisible = false;

    private Button positiveButton;

    private String positiveText;

    private ListView listView;

    private BaseAdapter adapter;

    /**
     * Mirrors items.size() after each addItem; show and onCreate check it to decide whether there
     * is anything to list.
     */
    private int itemCount = 0;

    private AdapterView.OnItemClickListener itemClickListener;

    private ItemClickCallback itemClickCallback;

    private ButtonClickListener buttonClickListener;

    /**
     * Each pair holds the row text first and its color string second; the adapter and the click
     * callback both read from this same list.
     */
    private List<Pair<String, String>> items = new LinkedList<Pair<String, String>>();

    private String defaultColor = "#333333";

    public EasyListDialog(Context context) {
        super(context, R.style.dialog_default_style);
        this.context = context;
        initDialog();
    }

    private void initDialog() {
        // The adapter wraps the same items list, so rows added later appear after
        // notifyDataSetChanged; this dialog supplies the view holder types.
        adapter = new BaseListAdapter<>(context, items, this);
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (itemClickCallback != null) {
                    // The clicked position indexes items directly, which relies on the rows being
                    // in the same order as items.
                    itemClickCallback.onItemClick(view, position, items.get(position));
                }
                // The dialog closes after every row tap, even when no callback is set.
                dismiss();
            }
        };

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showing = false;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_easy_dialog_listview_btn);

        LinearLayout dialogLayout = (LinearLayout)
                findViewById(R.id.easy_alert_dialog_layout);
        ViewGroup.LayoutParams layoutParams = dialogLayout.getLayoutParams();
        // The dialog width is forced to DensityUtils.getDialogWidth(), overriding whatever the
        // layout declares.
        layoutParams.width = DensityUtils.getDialogWidth();
        dialogLayout.setLayoutParams(layoutParams);

        titleView = findViewById(R.id.easy_dialog_title_view);
        if (titleView != null) {
            // Replays visibility chosen before onCreate; at that point the setters only stored the
            // flag because titleView was still null.
            setTitleVisible(titleVisible);
        }

        titleTextView = (TextView) findViewById(R.id.easy_dialog_title_text_view);
        if (titleTextView != null && titleText != null) {
            setTitleText(titleText);
        }

        bottomView = findViewById(R.id.easy_dialog_bottom_root);
        if (bottomView != null) {
            setBottomVisible(bottomVisible);
        }
        // The layout's negative button is always hidden, so only the positive button can appear.
        findViewById(R.id.easy_dialog_negative_btn).setVisibility(View.GONE);
        positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);
        // The click listener is attached only here, so it exists only if positive text was set
        // before the dialog was created.
        if (positiveButton != null && positiveText != null) {
            setPositiveText(positiveText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog is dismissed before the listener runs, so the listener sees it
                    // already closing.
                    dismiss();
                    if (buttonClickListener != null) {
                        buttonClickListener.onClick(view);
                    }
                }
            });
        }

        listView = (ListView) findViewById(R.id.easy_dialog_list_view);
        // On the first show, show's refreshAdapter runs before onCreate has found listView, so the
        // adapter and click listener are bound here.
        if (itemCount > 0) {
            refreshAdapter();
        }
    }

    public void setTitleText(String titleText) {
        this.titleText = titleText;
        // Null or empty text hides the title bar; any other text shows it.
        titleVisible = !TextUtils.isEmpty(this.titleText);
        setTitleVisible(titleVisible);

        if (titleVisible && titleTextView != null) {
            titleTextView.setText(this.titleText);
        }
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        // Null or empty text hides the bottom area holding the button.
        bottomVisible = !TextUtils.isEmpty(this.positiveText);
        setBottomVisible(bottomVisible);

        if (bottomVisible && positiveButton != null) {
            positiveButton.setText(this.positiveText);
        }
    }

    /**
     * 设置标题可见性
     *
     * @param visible
     */
    public void setTitleVisible(boolean visible) {
        titleVisible = visible;
        if (titleView != null) {
            titleView.setVisibility(titleVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 设置底部按钮可见性
     *
     * @param visible
     */
    public void setBottomVisible(boolean visible) {
        bottomVisible = visible;
        if (bottomView != null) {
            bottomView.setVisibility(bottomVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 添加默认颜色的选项
     *
     * @param msg
     */
    public void addDefaultColorItem(String msg) {
        addItem(msg, defaultColor);
    }

    public void addItem(String msg, String color) {
        // A null or empty color falls back to defaultColor, so every stored pair carries a color.
        if (StringUtils.isEmpty(color)) {
            color = defaultColor;
        }
        Pair<String, String> item = new Pair<String, String>(msg, color);
        items.add(item);
        itemCount = items.size();
    }

    /**
     * 设置底部按钮的点击事件
     *
     * @param buttonClickListener
     */
    public void setButtonClickListener(ButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    /**
     * It always notifies the adapter, but it binds the adapter and click listener only once
     * listView has been found in onCreate.
     */
    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
        if (listView != null) {
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
        }
    }

    public void setItemClickCallback(ItemClickCallback itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per item, for example three items give 3.
        return items.size();
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        return ItemViewHolder.class;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public void show() {
        // With no items the call returns without showing, and showing stays false.
        if (itemCount <= 0) {
            // 没有选项，不显示
            return;
        }

        refreshAdapter();
        showing = true;
        super.show();
    }

    public interface ButtonClickListener {
        void onClick(View view);
    }

    public interface ItemClickCallback {
        void onItemClick(View view, int position, Pair<String, String> item);
    }
}
