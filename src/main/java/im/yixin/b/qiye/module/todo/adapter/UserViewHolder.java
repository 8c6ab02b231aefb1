/*
 * Shows one user row, with an avatar and the cached contact name, for an item that is a user id.
 */
package im.yixin.b.qiye.module.todo.adapter;

import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.qiye.R;

public class UserViewHolder extends BaseViewHolder {

    private HeadImageView mHeadView;
    private TextView mNameView;

    @Override
    protected int getResId() {
        return R.layout.item_user;
    }

    @Override
    protected void inflate() {
        mHeadView = findView(R.id.head_view);
        mNameView = findView(R.id.name_view);
    }

    @Override
    protected void refresh(Object data) {
        // The item must be a non-null Long; anything else fails at the cast or at toString.
        Long uid = (Long) data;
        mHeadView.setAccount(uid.toString());
        Contact contact = ContactsDataCache.getInstance().getContact(uid.toString());
        // If the contact is not cached, the name is cleared so a recycled row shows no old name;
        // the avatar is still set from the id.
        if (contact != null) {
            mNameView.setText(contact.getName());
        } else {
            mNameView.setText("");
        }
    }
}
