/*
 * Drop-down path picker that lists PathRecord entries in a full-screen PopupWindow anchored under
 * a view and reports the chosen record to a listener. show toggles the popup, creating it when
 * none exists. The dismiss listener clears mPopWindow, so each new opening builds a fresh popup
 * from the data passed at that moment. hide closes an open popup and tells the caller whether one
 * was open. The class also serves as the adapter's ViewHolderProvider, using FilePathViewHolder
 * for every row.
 */
package im.yixin.b.qiye.module.cloudstorage.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.views.listview.MaxHeightListView;
import im.yixin.b.qiye.module.cloudstorage.adapter.FilePathListAdapter;
import im.yixin.b.qiye.module.cloudstorage.model.PathRecord;
import im.yixin.b.qiye.module.cloudstorage.viewholder.FilePathViewHolder;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DensityUtils;

import java.util.List;

public class FilePathContainer implements ViewHolderProvider {

    public interface OnPathSelectListener {
        void onPathSelect(PathRecord record);
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        return FilePathViewHolder.class;
    }

    private PopupWindow mPopWindow;

    /**
     * The list sits inside a transparent FrameLayout that fills the window below a top margin
     * equal to the status bar height; clicks on the frame outside the list dismiss the popup.
     */
    private PopupWindow createPopupWindow(Context context, List<PathRecord> data, OnPathSelectListener onClickListener) {
        PopupWindow popupWindow = new PopupWindow(context);
        MaxHeightListView listView = new MaxHeightListView(context);
        // Caps the list at half the screen height, e.g. 960 px on a 1920 px tall screen; the int
        // cast drops any fraction.
        listView.setMaxHeight((int) (DensityUtils.getScreenHeight() * 0.5F));
        listView.setBackgroundResource(R.color.white);
        listView.setDividerHeight(0);
        int padding = DensityUtils.dip2px(10.0F);
        listView.setPadding(0, padding, 0, padding);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // With a null listener, a row click does nothing and the popup stays open;
                // otherwise the popup closes before the record is handed over.
                if (onClickListener != null) {
                    popupWindow.dismiss();
                    PathRecord record = (PathRecord)adapterView.getItemAtPosition(position);
                    onClickListener.onPathSelect(record);
                }
            }
        });

        listView.setAdapter(new FilePathListAdapter(context, data, this));

        FrameLayout content = new FrameLayout(context);
        content.setBackgroundResource(R.color.transparent);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.topMargin = DensityUtils.getStatusBarHeight(context);
        content.addView(listView, params);
        content.setFocusableInTouchMode(true);
        content.setFocusable(true);
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        popupWindow.setOutsideTouchable(true);
        popupWindow.setContentView(content);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.color.bg_floatwindow));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopWindow = null;
            }
        });
        return popupWindow;
    }

    public void show(View view, List<PathRecord> data, OnPathSelectListener onClickListener) {
        // While a popup exists, the data and listener arguments are ignored, and calling show
        // while it is open closes it instead of reopening it.
        if (mPopWindow == null) {
            mPopWindow = createPopupWindow(view.getContext(), data, onClickListener);
        }
        if (mPopWindow.isShowing()) {
            mPopWindow.dismiss();
        } else {
            mPopWindow.showAsDropDown(view);
        }
    }

    public boolean hide() {
        boolean shown = mPopWindow != null && mPopWindow.isShowing();
        if (shown) {
            mPopWindow.dismiss();
        }
        return shown;
    }
}
