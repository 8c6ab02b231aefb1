/*
 * Shows a single-choice list in a dialog with confirm and cancel buttons, and reports the choice
 * through OnSelectedListener. The constructor stores the title, the items and the starting index.
 * onCreate builds the views and gives the same list and index to a SelectorAdapter, which moves
 * the selection as rows are tapped. On confirm, the adapter's index is read back and used to pick
 * the item from that same list for the listener. Tapping a row does not close the dialog; the
 * buttons do.
 */
package im.yixin.b.qiye.common.ui.views.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 展示List类型选择的Dialog,没有点击关闭,所以需要实现选择监听
 */
public class ListDialog extends Dialog implements View.OnClickListener {
    private Context context;

    private View rootView;
    /** 标题文案 */
    private String title;
    /** 所有选择项 */
    private List<SelectorItem> items;
    /** 初始选择的index */
    private int initialIndex;
    /**
     * 确定按钮的文字颜色
     */
    private int textColor = positiveColor;
    /**
     * 对应的自定义适配器
     */
    private SelectorAdapter adapter;

    /**
     * Static and resolved once, when the class is initialised, from the application context, so
     * AppState must already hold a context the first time this class is used.
     */
    public static final int positiveColor = ContextCompat.getColor(AppState.getContext(), R.color.txt_green);

    private View titleLayout;
    private TextView titleText;
    private Button positiveButton;
    private Button negativeButton;
    private View dividerView;
    private ListView listView;

    public interface OnSelectedListener {
        void onSelected(SelectorItem item, int index);
    }

    private OnSelectedListener listener;

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * items must not be null, because onCreate calls items.size(). A negative selectedIndex starts
     * with no row marked; if the user confirms without tapping a row, the dialog closes without
     * calling the listener.
     */
    public ListDialog(Context context, String title, int selectedIndex, List<SelectorItem> items) {
        super(context, R.style.dialog_default_style);
        this.items = items;
        initialIndex = selectedIndex;
        this.context = context;
        this.title = title;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootView = View.inflate(context, R.layout.nim_easy_dialog_listview_btn, null);

        ViewGroup.LayoutParams layoutParams;
        //如果超过4个选项，就保持最大高度为屏幕的一半
        if (items.size() > 4) {
            int screenHeight = DensityUtils.getScreenHeight();
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    screenHeight / 2);    // 最大高度仅为屏幕高度的一半
        } else {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        setContentView(rootView, layoutParams);

        titleLayout = findViewById(R.id.easy_dialog_title_view);
        titleText = (TextView) findViewById(R.id.easy_dialog_title_text_view);
        bindTitle(title);
        positiveButton = (Button) findViewById(R.id.easy_dialog_positive_btn);
        negativeButton = (Button) findViewById(R.id.easy_dialog_negative_btn);
        // The cancel button and its divider are always shown here, since this dialog has no
        // configurable button texts.
        negativeButton.setVisibility(View.VISIBLE);
        dividerView = findViewById(R.id.easy_dialog_btn_divide_view);
        dividerView.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.easy_dialog_list_view);

        // The adapter gets the same list instance, so the index it reports in onClick addresses
        // items directly.
        adapter = new SelectorAdapter(items, initialIndex, getContext());
        listView.setAdapter(adapter);
        positiveButton.setOnClickListener(this);
        positiveButton.setTextColor(textColor);
        negativeButton.setOnClickListener(this);
    }

    /**
     * An empty title hides the title row. A non-empty title only sets the text and leaves the
     * row's visibility as the layout defines it.
     */
    private void bindTitle(String title) {
        if (StringUtils.isEmpty(title)) {
            titleLayout.setVisibility(View.GONE);
        } else {
            titleText.setText(title);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.easy_dialog_positive_btn:
                // With no listener set, confirm does nothing, not even close. With a listener, a
                // selected row is reported and the dialog then closes, while a negative index just
                // closes it.
                if (listener != null) {
                    int selectedIndex = adapter.getSelectedIndex();
                    if (selectedIndex >= 0) {
                        SelectorItem item = items.get(selectedIndex);
                        listener.onSelected(item, selectedIndex);
                        dismiss();
                    } else {
                        this.dismiss();
                    }
                }
                break;
            case R.id.easy_dialog_negative_btn:
                this.dismiss();
                break;
        }
    }
}
