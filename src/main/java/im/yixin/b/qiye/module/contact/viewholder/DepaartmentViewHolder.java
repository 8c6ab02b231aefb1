/*
 * Renders a department row with no avatar, a next arrow on the right, and an optional subtitle.
 * When the show-count preference is 1, the subtitle shows member and subdepartment counts taken
 * from the department's ContactTreeCache node. Otherwise it only marks the user's own department.
 * Member counts come from the tree only when three sync timetags are all non-zero; if any is zero,
 * the department's stored user count is used instead.
 */
package im.yixin.b.qiye.module.contact.viewholder;

import android.graphics.drawable.Drawable;
import android.view.View;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.tree.Node;
import im.yixin.qiye.R;

public class DepaartmentViewHolder extends ContactViewHolder {

    @Override
    public void refresh(ContactDataAdapter adapter, int position, ContactItem item) {
        headLayout.setVisibility(View.GONE);

        right.setVisibility(View.VISIBLE);
        // The arrow needs explicit bounds because setCompoundDrawables, unlike its
        // WithIntrinsicBounds variant, draws nothing without them.
        Drawable drawable = context.getResources().getDrawable(R.drawable.list_next);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        right.setCompoundDrawables(drawable, null, null, null);

        DepartmentContact departmentContact = (DepartmentContact) item.getContact();
        name.setText(departmentContact.getDisplayName());
        if (AccountPrefs.getShowContactsNumber() == 1) {
            desc.setVisibility(View.VISIBLE);
            Department department = departmentContact.getDepartment();
            Node node = ContactTreeCache.getInstance().getNode(department.getDeptId());
            // Without a tree node only the department's stored user count can be shown, and the
            // divider must still be refreshed before the early return.
            if (node == null) {
                desc.setText(context.getString(R.string.department_number_no_dep, department.getUserNum()));
                desc.setVisibility(View.VISIBLE);
                refreshDivider(adapter, position);
                return;
            }
            int usersNum;
            if (isInited()) {
                // Once all three timetags are set, the count is the node's child contacts plus its
                // child users; for example, 3 + 7 gives 10.
                usersNum = node.getChildContactsNum() + node.getChildUsersNum();
            } else {
                usersNum = department.getUserNum();
            }
            int depsNum = node.getChildDepNum();
            // The user's own department uses its own string showing only members; other
            // departments show the subdepartment count only when it is positive.
            if (departmentContact.isMyDep()) {
                desc.setText(context.getString(R.string.department_my_num, usersNum));
            } else {
                if (node.getChildDepNum() > 0) {
                    desc.setText(context.getString(R.string.department_number, depsNum, usersNum));
                } else {
                    desc.setText(context.getString(R.string.department_number_no_dep, usersNum));
                }
            }
        } else {
            if (departmentContact.isMyDep()) {
                desc.setVisibility(View.VISIBLE);
                desc.setText(context.getString(R.string.department_my));
            } else {
                desc.setVisibility(View.GONE);
            }
        }
        refreshDivider(adapter, position);
    }

    /**
     * All three timetags must be non-zero; any zero makes refresh fall back to the department's
     * stored user count.
     */
    private boolean isInited() {
        return AccountPrefs.getLastUpdateContactTimetag() != 0 && AccountPrefs.getUpdateVisibleTimetag() != 0 && AccountPrefs.getLastUpdateDepartmentTimetag() != 0;
    }
}
