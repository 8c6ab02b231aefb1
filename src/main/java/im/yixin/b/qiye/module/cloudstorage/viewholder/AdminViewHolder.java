/*
 * Binds an AdminItem to a list row showing avatar, name and department name.
 */
package im.yixin.b.qiye.module.cloudstorage.viewholder;

import android.text.TextUtils;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.cloudstorage.model.AdminItem;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.qiye.R;

public class AdminViewHolder extends BaseViewHolder {

    private HeadImageView mIvHead;
    private TextView mTvName;
    private TextView mTvDepart;

    @Override
    protected void inflate() {
        mIvHead = (HeadImageView) view.findViewById(R.id.iv_head);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvDepart = (TextView) view.findViewById(R.id.tv_depart);
    }

    @Override
    protected void refresh(Object obj) {
        AdminItem adminItem = (AdminItem) obj;
        // A contact missing from the cache, or one with an empty user id, gets the unregistered
        // card picture; otherwise the avatar is loaded by guid. The second lookup runs only when
        // the first found a contact, because || short-circuits.
        if (ContactsDataCache.getInstance().getContact(adminItem.getGuid()) == null
                || TextUtils.isEmpty(ContactsDataCache.getInstance().getContact(adminItem.getGuid()).getUserId())) {
            mIvHead.setImageResource(R.drawable.card_unregister);
        } else {
            mIvHead.loadAvatar(adminItem.getGuid());
        }
        // Name and department come straight from the item, even when the contact is missing from
        // the cache.
        mTvName.setText(adminItem.getName());
        mTvDepart.setText(adminItem.getDepartName());
    }

    @Override
    protected int getResId() {
        return R.layout.item_cdisk_admin;
    }
}
