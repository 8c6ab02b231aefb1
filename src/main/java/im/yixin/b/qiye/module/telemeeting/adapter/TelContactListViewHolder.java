/*
 * Binds one contact row in a BaseViewHolder-based list. The name text always comes from the
 * contact, while the head image depends on whether the contact's uid is positive.
 */
package im.yixin.b.qiye.module.telemeeting.adapter;

import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.qiye.R;

public class TelContactListViewHolder extends BaseViewHolder {

    private TextView mName;
    private HeadImageView mHeadView;
    private TelContact telContact;

    @Override
    protected void inflate() {
        mHeadView = (HeadImageView)view.findViewById(R.id.tel_head);
        mName = (TextView)view.findViewById(R.id.tel_name);
    }

    @Override
    protected void refresh(Object item) {
        telContact = (TelContact)item;
        // Resetting the head view first means a recycled row's previous image does not carry over
        // into either branch below.
        mHeadView.reset();
        // A positive uid loads the avatar keyed by the uid written as a decimal string. A uid of
        // zero or below gets the default_card_head drawable.
        if(telContact.getUid() > 0){
            mName.setText(telContact.getName());
            mHeadView.loadAvatar(telContact.getUid()+"");
        }else{
            mName.setText(telContact.getName());
            mHeadView.setImageResource(R.drawable.default_card_head);
        }

    }

    @Override
    protected BaseListAdapter getAdapter() {
        return super.getAdapter();
    }

    @Override
    protected int getResId() {
        return R.layout.tel_contact_list_item;
    }
}
