/*
 * Binds a generic contact row. inflate looks up every child view once and keeps it in a protected
 * field, then refresh fills those fields for each item. Subclasses override refresh, call super,
 * and then adjust the same fields. The avatar is chosen in this order: a team icon for
 * TeamContact, the file assistant icon, other special-account icons, and otherwise a loaded
 * avatar. Divider visibility depends on the row's position and on the next adapter item, and
 * getLayoutId lets subclasses swap the layout as long as it keeps the same view ids.
 */
package im.yixin.b.qiye.module.contact.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.views.imageview.HeadImageView;
import im.yixin.b.qiye.common.ui.views.watermark.Watermark;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.item.SeperateItem;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.qiye.module.recent.FileAssistant;
import im.yixin.b.qiye.module.team.contact.TeamContact;
import im.yixin.b.qiye.module.team.display.TeamNameBinder;
import im.yixin.b.qiye.module.team.display.TeamNameFormatter;
import im.yixin.qiye.R;

public class ContactViewHolder extends BaseContactViewHolder<ContactItem> {

    protected RelativeLayout headLayout;
    protected HeadImageView head;
    protected TextView name;
    protected TextView desc;
    protected TextView right;
    protected View fullDivider;
    protected View marginDivider;
    protected TextView mSecondName;
    /**
     * mTeamTypeTextView is null-checked in the non-team branch of refresh, so a layout may omit
     * team_type_text for non-team rows.
     */
    protected TextView mTeamTypeTextView;

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem item) {
        IContact contact = item.getContact();
        name.setText(contact.getDisplayName());
        // desc starts hidden on every row; subclasses that need a subtitle make it visible again
        // after calling super.
        desc.setVisibility(View.GONE);
        boolean isTeam = contact instanceof TeamContact;
        if (isTeam) {
            head.setImageResource(R.drawable.icon_group);
        } else {
            // The file assistant is checked before the general special-account lookup, so its icon
            // wins for that account.
            if (FileAssistant.isAssistantAccount(contact.getContactId())) {
                head.setImageResource(SpecialContactEnum.FILE_ASSISTANT.getIcon());
            } else if (SpecialContactEnum.isSpecialAccount(contact.getContactId())) {
                head.setImageResource(SpecialContactEnum.getSpecialContactByUid(contact.getContactId()).getIcon());
            } else {
                final String contactId = contact.getContactId();
                // For ContactsContact rows the avatar key is the wrapped contact's user id rather
                // than the contact id; other types use the contact id directly.
                String userId = contact instanceof ContactsContact?((ContactsContact) contact).getContact().getUserId():contactId;
                head.loadAvatar(userId);
            }
        }
        refreshDivider(adapter, position);
        TeamNameFormatter.bindTeamTitle(name, mSecondName, item.getContact().getRealName(), item.getContact().getNickName(), null, false);
        if(isTeam)
            TeamNameBinder.bindTeamType(((TeamContact) contact).getTeam(), mTeamTypeTextView);
        else {
            if(mTeamTypeTextView != null)
                mTeamTypeTextView.setVisibility(View.GONE);
        }
    }

    /**
     * The last row (count equals position + 1) shows only the full-width divider. Every other row
     * hides it and shows the margin divider unless the next item is a LabelItem or SeperateItem.
     * Example: with 5 items, position 4 is last and gets the full divider, and position 2 followed
     * by a LabelItem at 3 shows neither divider.
     */
    protected void refreshDivider(ContactDataAdapter adapter, final int position) {
        if (adapter.getCount() == (position + 1)) {
            fullDivider.setVisibility(View.VISIBLE);
            marginDivider.setVisibility(View.GONE);
        } else {
            fullDivider.setVisibility(View.GONE);
            if (adapter.getCount() > (position + 1)
                    && (adapter.getItem(position + 1) instanceof LabelItem || adapter.getItem(position+1) instanceof SeperateItem)) {
                marginDivider.setVisibility(View.GONE);
            } else {
                marginDivider.setVisibility(View.VISIBLE);
            }
        }
    }

    protected boolean isSearchState(ContactDataAdapter adapter) {
        // Search mode requires a non-null query with a non-empty keyword; an empty keyword counts
        // as normal browsing.
        return adapter.getQuery() != null && !TextUtils.isEmpty(adapter.getQuery().keyword);
    }

    @Override
    public View inflate(LayoutInflater inflater) {
        // The view is inflated with a null parent, so layout_ attributes on the layout's root are
        // not applied.
        View root = inflater.inflate(getLayoutId(), null);
        // The watermark background is used only when the watermark flag is set and the subclass
        // has not opted out through useWaterMark.
        root.setBackgroundResource(Watermark.hasWatermarkFlag(false) && useWaterMark() ? R.drawable.contact_list_item_selecter : R.drawable.list_item_selecter);
        headLayout = (RelativeLayout) root.findViewById(R.id.head_layout);
        head = (HeadImageView) root.findViewById(R.id.contacts_item_head);
        name = (TextView) root.findViewById(R.id.contacts_item_name);
        desc = (TextView) root.findViewById(R.id.contacts_item_desc);
        right = (TextView) root.findViewById(R.id.contacts_item_right);
        fullDivider = root.findViewById(R.id.full_divider);
        marginDivider = root.findViewById(R.id.margin_divider);
        mSecondName = root.findViewById(R.id.contacts_item_name_second);
        mTeamTypeTextView = root.findViewById(R.id.team_type_text);
        return root;
    }

    /**
     * Hook that lets subclasses opt out of the watermark background; it defaults to true.
     */
    protected boolean useWaterMark() {
        return true;
    }

    protected int getLayoutId() {
        return R.layout.contacts_item;
    }
}
