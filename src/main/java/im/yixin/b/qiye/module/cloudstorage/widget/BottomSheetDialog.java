/*
 * Full-width menu dialog pinned to the bottom of the screen that lists Item entries in a ListView,
 * with an optional header supplied by subclasses. Callers must call setItems before the first
 * show, because onCreate copies the items into the adapter only once, when the dialog is first
 * created. The dialog acts as its own ViewHolderProvider, giving every row the same ViewHolder,
 * which labels and colors the row from its title. A row click dismisses the dialog and then routes
 * to onHeaderClick or to the clicked Item's onClick.
 */
package im.yixin.b.qiye.module.cloudstorage.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部菜单dialog
 */
public class BottomSheetDialog extends Dialog implements ViewHolderProvider {

    private ListView mLvData;
    private TextView mBtnCancel;
    private List<Item> mItems;
    protected Context mContext;

    public static class ViewHolder extends BaseViewHolder {

        /**
         * The colors and the comparison text are static, so they are resolved once, when the class
         * loads.
         */
        private static int NORAML_COLOR = Color.parseColor("#111111");
        private static int DELETE_COLOR = Color.parseColor("#FF5151");
        private static String REMOVE_TEXT = AppState.getStringRes(R.string.klickout);
        
        private TextView mTvContent;

        @Override
        protected void inflate() {
            mTvContent = (TextView) view.findViewById(R.id.tv_content);
        }

        @Override
        protected void refresh(Object data) {
            // A row whose title equals the klickout string is drawn in DELETE_COLOR; every other
            // row gets NORAML_COLOR.
            if (data instanceof Item && TextUtils.equals(REMOVE_TEXT, ((Item)data).getTitle())){
                mTvContent.setTextColor(DELETE_COLOR);
            } else {
                mTvContent.setTextColor(NORAML_COLOR);
            }
            mTvContent.setText(((Item) data).getTitle());
        }

        @Override
        protected int getResId() {
            return R.layout.list_item_clouddisk_file_action;
        }
    }

    public static class Adapter extends BaseListAdapter<Item> {
        public Adapter(Context context, List<Item> data, ViewHolderProvider callback) {
            super(context, data, callback);
        }
    }

    public BottomSheetDialog(@NonNull Context context) {
        super(context, R.style.dialog_default_style);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Window window = getWindow();
        View decorView = window.getDecorView();
        // Clearing the decor padding, together with MATCH_PARENT width, lets the sheet reach both
        // screen edges; gravity BOTTOM pins it to the bottom, and the animation style applies when
        // it shows and hides.
        decorView.setPadding(0,0,0,0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.BottomInAndOutStyle;
        window.setAttributes(lp);

        View view = View.inflate(mContext, R.layout.dialog_clouddisk_file_actions, null);
        setContentView(view);

        mLvData = (ListView)view.findViewById(R.id.lv_data);
        mBtnCancel = (TextView)view.findViewById(R.id.btn_cancel);

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mLvData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The menu starts closing before the action runs. Positions below the header count
                // belong to header views: with one header, position 0 calls onHeaderClick and
                // position 1 maps to the first Item.
                dismiss();
                if (position < mLvData.getHeaderViewsCount()) {
                    onHeaderClick();
                } else {
                    ((Item)parent.getItemAtPosition(position)).onClick();
                }
            }
        });

        // When createHeaderView returns null, the list has no header and every position maps
        // straight to an Item.
        View header = createHeaderView();
        if (header != null) {
            mLvData.addHeaderView(header);
        }

        // The adapter starts from its own empty list and receives the contents of mItems. A null
        // mItems gives an empty menu, and items set after creation are not shown.
        Adapter adapter = new Adapter(mContext, new ArrayList<>(), this);
        if (mItems != null) {
            adapter.getItems().addAll(mItems);
        }
        mLvData.setAdapter(adapter);
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        return ViewHolder.class;
    }

    public void setItems(List<Item> items) {
        mItems = items;
    }

    /**
     * Hook for subclasses, called once from onCreate; the default null means no header.
     */
    protected View createHeaderView() {
        return null;
    }

    protected void onHeaderClick() {}

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    public interface Item {
        void onClick();
        String getTitle();
    }
}
