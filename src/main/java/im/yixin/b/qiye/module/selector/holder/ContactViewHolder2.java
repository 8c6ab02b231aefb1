/*
 * Binds a selector row for a person contact with an email second line, department names while
 * searching, and a hidden tag on the right. Control passes through the name step, then the
 * department step, which can replace or hide the second line set by the name step, then avatar
 * loading. The right-hand tag comes last and is either set or hidden, so a reused row keeps
 * nothing from its previous contact.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.team.display.TeamNameFormatter;
import im.yixin.qiye.R;

import java.util.List;

public class ContactViewHolder2 extends SelectContactViewHolder {
    @Override
    protected void bindContent(ContactDataAdapter adapter, int position, ContactItem item) {
        ContactsContact contact = (ContactsContact) item.getContact();
        nicknameSecondText.setText("");
        if (!isSearching(adapter)) {// 列表显示
            nameText.setText(contact.getDisplayName());
            secondTitleText.setText(contact.getContact().getEmail());
            secondTitleText.setVisibility(View.VISIBLE);
        } else {
            secondTitleText.setVisibility(View.VISIBLE);
            // While searching, the email is a fallback: it stays on the second line when the
            // contact has departments but none qualifies below, because no branch clears it.
            secondTitleText.setText(contact.getContact().getEmail());
            TeamNameFormatter.bindTeamTitle(nameText, nicknameSecondText, contact.getRealName(), contact.getNickName(), null, false);
        }

        if (isSearching(adapter)) {// 搜索显示部门
            List<Contact.DepInfo> depInfos =  contact.getContact().getDepInfos();
            String departmentNames = "";
            if (depInfos != null && depInfos.size() > 0) {
                secondTitleText.setVisibility(View.VISIBLE);
                for (int i = 0; i < depInfos.size(); i++) {
                    Department department = DepartmentDataCache.getInstance().getDepartment(depInfos.get(i).getDepId());
                    if (department != null && department.getState() == 1) {
                        if (depInfos.get(i).getState() == 1 || depInfos.get(i).getState() == 5) {
                            departmentNames += department.getName() + "、";
                        }
                    }
                }
                if (!TextUtils.isEmpty(departmentNames)) {
                    // Department names replace the email; for example, qualifying departments A
                    // and B give "A、B".
                    secondTitleText.setText(departmentNames.substring(0, departmentNames.length() - 1));
                }
            } else {
                secondTitleText.setVisibility(View.GONE);
            }
        } else {
            // Outside search this branch sets the second line GONE, so the email written by the
            // list branch above ends up hidden.
            secondTitleText.setVisibility(View.GONE);
        }

        //头像显示
        headImage.loadAvatar(contact.getContact().getUserId());
        //状态显示

        if (AccountPrefs.getCanSearch() == 2 && !VisiblePermissionHelper.visible(contact.getContact())) {
            rightText.setVisibility(View.VISIBLE);
            rightText.setText(AppState.getStringRes(R.string.has_hidden));
            Drawable drawable = context.getResources().getDrawable(R.drawable.often_contact_hide);
            // setCompoundDrawables draws the drawable within its own bounds, so the bounds are set
            // to its minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            rightText.setCompoundDrawables(null, null, drawable, null);
            rightText.setCompoundDrawablePadding(DensityUtils.dpToPx(10.0F));
        }else {
            rightText.setVisibility(View.GONE);
        }
    }
}
