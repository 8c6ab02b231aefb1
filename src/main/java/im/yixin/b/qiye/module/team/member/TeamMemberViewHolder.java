/*
 * Binds one row of a team member list on top of the contact row binding. It marks the team owner
 * and shows a desktop-online icon after the name, based on the cached contact's desktop status. It
 * also labels the current user's own row and picks the name text. With no search query on the
 * adapter that text is the plain display name; otherwise TeamNameFormatter combines the real name,
 * remark name and team nickname.
 */
package im.yixin.b.qiye.module.team.member;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.viewholder.ContactViewHolder;
import im.yixin.b.qiye.module.team.contact.TeamMemberContact;
import im.yixin.b.qiye.module.team.display.TeamNameFormatter;
import im.yixin.qiye.R;

/**
 * 群用户
 */
public class TeamMemberViewHolder extends ContactViewHolder {

    private View ownerView;
    private TextView descView;
    private TextView secondNameView;
    protected Drawable desktopDrawable;

    @Override
    public void refresh(ContactDataAdapter contactAdapter, int position, ContactItem item) {
        super.refresh(contactAdapter, position, item);

        TeamMemberContact contact = (TeamMemberContact) item.getContact();
        if (contact.getTeamMember().getType() == TeamMemberType.Owner) {
            ownerView.setVisibility(View.VISIBLE);
        } else {
            ownerView.setVisibility(View.GONE);
        }
        if(desktopDrawable == null){
            // Loaded once per holder. Bounds are set by hand because setCompoundDrawables draws a
            // drawable at its own bounds, which would otherwise be empty.
            desktopDrawable = ContextCompat.getDrawable(context, R.drawable.desktop_online);
            desktopDrawable.setBounds(0, 0, desktopDrawable.getIntrinsicWidth(), desktopDrawable.getIntrinsicHeight());
        }
        Contact users = ContactsDataCache.getInstance().getContact(contact.getContactId());
        // Only a desktop status of exactly 1 shows the icon, and a contact missing from the cache
        // shows none. The drawable is cleared in every other case because the row may be reused.
        if (users != null && users.getDesktopStatus()== 1) {
            name.setCompoundDrawables(null, null, desktopDrawable, null);
        }else{
            name.setCompoundDrawables(null, null, null, null);
        }

        if (AppState.getAccount().equals(contact.getContactId())) {
            head.setAccount(contact.getContactId());
        }

        if (AppState.getAccount().equals(contact.getContactId())) {
            right.setText(R.string.auto_gen_stringid920);
        } else {
            right.setText("");
        }

        // With no search query the second-name line is emptied, and the own-row label is set again
        // after the display name.
        if (contactAdapter.getQuery() == null) {
            if (secondNameView != null) {
                secondNameView.setText("");
            }

            name.setText(contact.getDisplayName());
            if (AppState.getAccount().equals(contact.getContactId())) {
                right.setText(R.string.auto_gen_stringid920);
            } else {
                right.setText("");
            }
        } else {
            Contact contactInfo = ContactsDataCache.getInstance().getContact(contact.getContactId());

            // Without a cached contact, the real name falls back to the member's display name and
            // no remark name is passed.
            String realName = contactInfo != null ? contactInfo.getRealName() : contact.getDisplayName();
            String remarkName = contactInfo != null ? contactInfo.getRemarkName() : null;
            String teamName = contact.getTeamMember().getTeamNick();

            TeamNameFormatter.bindTeamTitle(name, secondNameView, realName, remarkName, teamName, true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.team_member_item;
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        // Views are looked up after the base layout is inflated. secondNameView is null-checked in
        // refresh because findViewById may return null.
        View view = super.inflate(inflater);
        ownerView = view.findViewById(R.id.team_owner);
        descView = (TextView) view.findViewById(R.id.contacts_item_desc);
        secondNameView = (TextView) view.findViewById(R.id.contacts_item_name_second);
        return view;
    }

    @Override
    protected boolean useWaterMark() {
        return false;
    }
}
