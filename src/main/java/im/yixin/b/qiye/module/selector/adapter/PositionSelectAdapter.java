/*
 * Selector adapter with multi-select turned off that holds an ItemRemoveListener, given at
 * construction and returned by getItemListener, for rows that remove a contact.
 */
package im.yixin.b.qiye.module.selector.adapter;

import android.content.Context;

import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.provider.IDataProvider;

/**
 * 保持顺序的选择器
 */

public class PositionSelectAdapter extends ContactSelectorAdapter {
    private ItemRemoveListener itemListener;

    public PositionSelectAdapter (Context context, ContactGroupStrategy strategy, IDataProvider dataProvider, ItemRemoveListener itemListener) {
        super(context, strategy, dataProvider, false);
        this.itemListener = itemListener;
    }

    public ItemRemoveListener getItemListener() {
        return itemListener;
    }

    /**
     * 选择器移除联系人触发的回调
     */
    public interface ItemRemoveListener {
        /**
         * 删除操作
         */
        void onItemRemove(int position);
    }
}
