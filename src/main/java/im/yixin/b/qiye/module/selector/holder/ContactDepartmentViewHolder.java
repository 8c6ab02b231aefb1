/*
 * Binds one selector row for a person contact. It fills the name and the avatar, and only while a
 * search keyword is set it adds a second line listing the person's departments. It runs as the
 * bindContent step of SelectContactViewHolder.bind, after the divider and checkbox are updated,
 * and writes into the views that the base class found in inflate.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.text.TextUtils;
import android.view.View;

import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.team.display.TeamNameFormatter;

import java.util.List;

public class ContactDepartmentViewHolder extends SelectContactViewHolder {
    @Override
    protected void bindContent(ContactDataAdapter adapter, int position, ContactItem item) {
        IContact contact = item.getContact();
        // Rows are reused, and only the search branch's formatter writes the nickname view, so it
        // is cleared first to drop a previous row's text.
        nicknameSecondText.setText("");
        if (!isSearching(adapter)) {// 列表显示
            nameText.setText(contact.getDisplayName());
        } else {
            TeamNameFormatter.bindTeamTitle(nameText, nicknameSecondText, contact.getRealName(), contact.getNickName(), null, false);
        }
        //头像显示
        ContactsContact cc = (ContactsContact) contact;
        headImage.loadAvatar(cc.getContact().getUserId());
        //状态显示
        if (isSearching(adapter)) {// 搜索显示部门
            List<Contact.DepInfo> depInfos =  cc.getContact().getDepInfos();
            String departmentNames = "";
            if (depInfos != null && depInfos.size() > 0) {
                secondTitleText.setVisibility(View.VISIBLE);
                for (int i = 0; i < depInfos.size(); i++) {
                    // A membership is listed only when its department is in the cache with state 1
                    // and the membership state is 1 or 5. Departments missing from the cache are
                    // skipped.
                    Department department = DepartmentDataCache.getInstance().getDepartment(depInfos.get(i).getDepId());
                    if (department != null && department.getState() == 1) {
                        if (depInfos.get(i).getState() == 1 || depInfos.get(i).getState() == 5) {
                            departmentNames += department.getName() + "、";
                        }
                    }
                }
                if (!TextUtils.isEmpty(departmentNames)) {
                    // Drops the trailing separator, e.g. "A、B、" becomes "A、B". If no department
                    // qualifies, the text is cleared.
                    secondTitleText.setText(departmentNames.substring(0, departmentNames.length() - 1));
                } else {
                    secondTitleText.setText("");
                }

            } else {
                secondTitleText.setVisibility(View.GONE);
            }
        } else {
            secondTitleText.setVisibility(View.GONE);
        }
    }

}
