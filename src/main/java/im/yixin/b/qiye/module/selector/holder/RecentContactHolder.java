/*
 * Binds a recent-session row. The name is set first. Team sessions get the group icon and return
 * early, leaving teamTypeText as it was. The current account's own session shows a fixed head
 * image, and other sessions load the avatar by contact id.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.view.View;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.qiye.module.recent.RecentContactWrapper;
import im.yixin.qiye.R;

public class RecentContactHolder extends SelectContactViewHolder {



    @Override
    protected void bindContent(ContactDataAdapter adapter, int position, ContactItem item){

        IContact contact=item.getContact();
        this.nameText.setText(contact.getDisplayName());

        // The item must be a RecentContactWrapper; the session type decides team versus single
        // chat.
        if( ((RecentContactWrapper) item.getContact()).getRecentContact().getSessionType()== SessionTypeEnum.Team){
            this.headImage.setImageResource(R.drawable.icon_group);
            return;
        }

        // Compares the logged-in account with the session's contact id to detect the self session.
        if( AppState.getAccount().equals(contact.getContactId()) ){
            this.headImage.setImageResource(R.drawable.file_assist_head);
            if(this.teamTypeText!=null) this.teamTypeText.setVisibility(View.GONE);
        }else{
            this.headImage.loadAvatar(contact.getContactId());
            if(this.teamTypeText!=null) this.teamTypeText.setVisibility(View.GONE);
        }
    }
}
