/*
 * Shows a team in contact search results. After the base refresh, it replaces the name with the
 * team's display name and member count and hides the second-name line. It also turns the watermark
 * off.
 */
package im.yixin.b.qiye.module.contact.search;

import android.view.View;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.viewholder.ContactViewHolder;
import im.yixin.b.qiye.module.team.contact.TeamContact;

public class TeamSearchViewHolder extends ContactViewHolder{
	@Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem item) {
        super.refresh(adapter, position, item);

        TeamContact team = (TeamContact) item.getContact();
        // A team named Dev with 12 members shows as Dev(12人).
        name.setText(team.getDisplayName() + "(" + team.getTeamMemberCount() + "人)");
        
        mSecondName.setVisibility(View.GONE);
    }

	@Override
	protected boolean useWaterMark() {
		return false;
	}
}
