/*
 * Extends the app grid adapter for the manager screen: a tap removes the item from this adapter's
 * list and, through the linked adapter, inserts it into the other list. The isMyApp flag chooses
 * the action icon and where inserted items go. Every insert or removal calls onChangeData, which
 * counts changes and reports them to the listener if one is set.
 */
package im.yixin.b.qiye.module.work.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import im.yixin.qiye.common.util.NumberParser;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.qiye.R;

import java.util.List;

public class AppManagerAdapter extends AppItemAdapter {

    public static interface IDataChange {
        public void onDataChange(int changeTier/*改变次数*/);
    }

    private boolean mIsMyApp;
    private AppManagerAdapter mOtherAdapter;
    private IDataChange mDataChangeListener;

    /**
     * Number of changes since this adapter was created, passed to the listener.
     */
    private int mChangeTimes = 0;

    public void setAssociateAdapter(AppManagerAdapter otherAdapter) {
        this.mOtherAdapter = otherAdapter;
    }

    public AppManagerAdapter(Context context, List<AppItem> list, boolean isMyApp) {
        super(context, list);
        mIsMyApp = isMyApp;
    }

    public void setDataChangeListener(IDataChange listener) {
        if(mDataChangeListener != listener) {
            mDataChangeListener = listener;
        }
    }
    @Override
    public void prepareItemView(AppItemViewHolder viewHolder, View itemView) {
        super.prepareItemView(viewHolder, itemView);

        viewHolder.iconImage = (ImageView) itemView.findViewById(R.id.action_icon);
    }

    @Override
    public void refresh(AppItem item, AppItemViewHolder holder) {

        // The super call sets an item click that opens the app. The listener set below replaces
        // it, so in this adapter a tap moves the item instead.
        super.refresh(item, holder);

        // 状态管理
        if(mIsMyApp) {
            holder.iconImage.setImageResource(R.drawable.app_manager_add);
        }else {
            holder.iconImage.setImageResource(R.drawable.app_manager_remove);
        }

        // The position is read at click time, not bind time, because earlier removals shift items.
        View.OnClickListener listener = v -> changeAction(holder.getAdapterPosition(), item);
        holder.itemView.setOnClickListener(listener);
        holder.iconImage.setOnClickListener(listener);

    }

    public void changeAction(int position, AppItem item) {
        removeItem(position, true);
    }

    public void onChangeData() {
        mChangeTimes ++;

        if(mDataChangeListener != null) {
            mDataChangeListener.onDataChange(mChangeTimes);
        }
    }

    /**
     * Removing here and inserting into the other adapter means one tap fires onChangeData on both
     * adapters, the other one first. The range-changed notify rebinds the items that moved up.
     */
    public void removeItem(int position, boolean needNotifyOther) {

        if(position < 0 || position >= mList.size()) {
            return;
        }

        AppItem item = mList.remove(position);

        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mList.size() - position);

        if(needNotifyOther && mOtherAdapter != null) {
            mOtherAdapter.insertItem(item, false);
        }

        onChangeData();
    }

    public void insertItem(AppItem item, boolean needNotify) {

        int insertPosition = -1;

        // In the my-app list the item goes before the first entry whose sort number is not greater
        // than its own: inserting 5 into sort numbers [9, 5, 2] lands at index 1. If no such entry
        // is found, or in the common list, the item is appended.
        if(mIsMyApp) {

            int itemSortNum = NumberParser.parseInteger(item.getSortNum());

            int len = mList.size();
            for(int i = 0; i < len; i++) {

                AppItem subItem = mList.get(i);

                int originalSortNumber = NumberParser.parseInteger(subItem.getSortNum());

                if(itemSortNum >= originalSortNumber) {
                    insertPosition = i;
                    break;
                }
            }
        }

        if(insertPosition >= 0) {
            mList.add(insertPosition, item);
        }else {
            mList.add(item);

            insertPosition = mList.size() - 1;
        }

        notifyItemInserted(insertPosition);
        notifyItemRangeChanged(insertPosition, mList.size() - insertPosition);

        onChangeData();
    }

    @Override
    public int itemLayoutId() {
        return R.layout.view_app_manager_item;
    }
}
