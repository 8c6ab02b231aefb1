package im.yixin.b.qiye.module.contact;

import android.content.Context;

import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.viewholder.BaseContactViewHolder;

import java.io.Serializable;
import java.util.List;

/**
 * 通讯录/选择器的二次定制：列表顶部的功能项及其点击 (kept in SelectorOptions, so Serializable)
 */
public interface ContactsCustomization extends Serializable {

    /**
     * @return 功能项的 ViewHolder 类
     */
    Class<? extends BaseContactViewHolder<? extends BaseContactItem>> onGetFuncViewHolderClass();

    /**
     * @return 功能项列表
     */
    List<BaseContactItem> onGetFuncItems();

    /**
     * 功能项点击
     */
    void onFuncItemClick(Context context, BaseContactItem item);
}
