/*
 * Renders a contact row for the contact list by running the base holder's binding and then
 * overriding parts of it. While the adapter has a search keyword, the row shows the real name and
 * nick name plus a subtitle listing the contact's departments. Otherwise it shows only the display
 * name and no subtitle. The right-hand view is always hidden, and a separate list-row layout is
 * inflated.
 */
package im.yixin.b.qiye.module.contact.viewholder;

import android.text.TextUtils;
import android.view.View;

import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.team.display.TeamNameFormatter;
import im.yixin.qiye.R;

import java.util.List;

public class ContactListViewHolder extends ContactViewHolder {

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem item) {
        super.refresh(adapter, position, item);
        // The cast assumes every item given to this holder wraps a ContactsContact; any other
        // IContact type throws ClassCastException here.
        ContactsContact contact = (ContactsContact)item.getContact();
        // Loads the avatar by the wrapped contact's user id after super.refresh, replacing
        // whatever icon the base class set, including a special-account icon.
        head.loadAvatar(contact.getContact().getUserId());
        if (isSearchState(adapter)) {
            TeamNameFormatter.bindTeamTitle(name, mSecondName, item.getContact().getRealName(), item.getContact().getNickName(), null, false);
            List<Contact.DepInfo> depList = contact.getContact().getDepInfos();
            // Each qualifying name gets a trailing '、', so departments A and B build "A、B、"; the
            // last character is cut off before display, giving "A、B".
            String names = "";
            if(depList != null && depList.size()>0){
                desc.setVisibility(View.VISIBLE);
                for(int i =0 ;i<depList.size();i++){
                    Department department = DepartmentDataCache.getInstance().getDepartment(depList.get(i).getDepId());
                    // A department is listed only if DepartmentDataCache has it with state 1 and
                    // the contact's own membership state is 1 or 5; all others are skipped
                    // silently.
                    if(department != null && department.getState()==1 && (depList.get(i).getState() == 1 || depList.get(i).getState() == 5)){
                        names += department.getName()+"、";
                    }
                }
                // If no department qualified, the subtitle made visible above is hidden again.
                if(!TextUtils.isEmpty(names))
                desc.setText(names.substring(0,names.length()-1));
                else desc.setVisibility(View.GONE);
            }else{
                desc.setVisibility(View.GONE);
            }
        } else {
            name.setText(contact.getDisplayName());
            // Clears the second name that the base class bound, so only the display name shows
            // outside search.
            mSecondName.setText("");
            desc.setVisibility(View.GONE);
        }
        // Base refresh never sets the right view, so it is hidden explicitly here.
        right.setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contacts_list_item;
    }
}
