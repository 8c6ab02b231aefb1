/*
 * Row holder for contact search results that shows the contact's department names, joined with
 * '、', under the row that the base holder draws. refresh first lets ContactViewHolder fill the
 * row, then leaves special accounts untouched. For other contacts it shows or hides desc according
 * to the department data and the senior-limit check.
 */
package im.yixin.b.qiye.module.contact.search;

import android.text.TextUtils;
import android.view.View;

import im.yixin.business.qiye.module.member.SeniorLimitCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.viewholder.ContactViewHolder;

import java.util.List;

public class ContactSearchViewHolder extends ContactViewHolder {

    /**
     * Turns the base holder's watermark off for search rows.
     */
    @Override
    protected boolean useWaterMark() {
        return false;
    }

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem item) {
        super.refresh(adapter, position, item);
        final IContact contact = item.getContact();

        if (isSpecialAccount(contact)) {
            return;
        }
        // Every contact that is not special and reaches this line must be a ContactsContact, or
        // the cast fails.
        ContactsContact contactsContact = (ContactsContact) contact;

        List<Contact.DepInfo> depInfos = contactsContact.getContact().getDepInfos();
        if (depInfos != null && depInfos.size() > 0) {
            desc.setVisibility(View.VISIBLE);

            String departmentName = "";
            for (int i = 0; i < depInfos.size(); i++) {
                Department department = DepartmentDataCache.getInstance().getDepartment(depInfos.get(i).getDepId());
                // A department is listed only when the cache has it, its own state is 1 and the
                // contact's membership state is 1 or 5; all others are skipped.
                if (department != null && (department != null && department.getState() == 1) && (depInfos.get(i).getState() == 1 || depInfos.get(i).getState() == 5)) {
                    departmentName += department.getName() + "、";
                }
            }
            if (!TextUtils.isEmpty(departmentName)) {
                // Drops the '、' added after the last name, so 'A、B、' becomes 'A、B'.
                String finalSkills = departmentName.substring(0, departmentName.length() - 1);
                desc.setText(finalSkills);
            } else {
                desc.setVisibility(View.GONE);
            }

            // This check runs after the text is set and overrides it, so a senior-limited contact
            // never shows departments even when some qualify.
            if (contactsContact.getContact() != null && SeniorLimitCache.getInstance().isSeniorLimit(contactsContact.getContact().getGuid())) {
                desc.setVisibility(View.GONE); // 屏蔽高管的部门
            }
        } else {
            desc.setVisibility(View.GONE);
        }

    }

    protected boolean isSpecialAccount(IContact contact) {
        return SpecialContactEnum.isSpecialAccount(contact.getContactId());
    }
}
