/*
 * Binds a team row: name, group icon as background, and a visible right-hand text that shows the
 * member count for TeamContact items.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.view.View;

import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.team.contact.TeamContact;
import im.yixin.qiye.R;

public class TeamCountHolder extends  SelectContactViewHolder{

    @Override
    protected void bindContent(ContactDataAdapter adapter, int position, ContactItem item){

        IContact contact=item.getContact();
        this.nameText.setText(contact.getDisplayName());
        this.headImage.setBackgroundResource(R.drawable.icon_group);
        this.rightText.setVisibility(View.VISIBLE);
        // Items that are not TeamContact leave rightText visible but unchanged; for 12 members it
        // reads "12人".
        if( contact instanceof TeamContact) {
            TeamContact teamContact=(TeamContact)contact;
            this.rightText.setText(teamContact.getTeamMemberCount() +"人");
        }
    }
}
