/*
 * Draws a selectable contact row with a small delete icon on the right. Tapping the icon reports
 * the row's position to the PositionSelectAdapter's item listener. The subtitle is filled in by
 * contact kind: phone contacts get a default head image, and users and team members get an avatar
 * by account. Departments get no avatar and a subtitle whose content depends on the department
 * info mode preference and on whether the adapter is in department mode.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.view.View;
import android.view.ViewGroup;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.model.PhoneContact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.tree.Node;
import im.yixin.b.qiye.module.selector.adapter.PositionSelectAdapter;
import im.yixin.b.qiye.module.team.contact.TeamMemberContact;
import im.yixin.qiye.R;

/**
 * 列表，多一个删除按钮
 */
public class DeletableContactViewHolder extends SelectContactViewHolder {
    @Override
    protected void bindContent(final ContactDataAdapter adapter, final int position, final ContactItem item) {
        rightText.setVisibility(View.VISIBLE);
        rightText.setBackgroundResource(R.drawable.ic_delete);
        ViewGroup.LayoutParams lp =  rightText.getLayoutParams();
        lp.width = DensityUtils.dip2px(22.0F);
        lp.height = DensityUtils.dip2px(22.0F);
        rightText.setLayoutParams(lp);
        // The click handler casts the adapter, so this holder must only be used with a
        // PositionSelectAdapter. Any other adapter makes the cast throw a ClassCastException.
        rightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((PositionSelectAdapter)adapter).getItemListener().onItemRemove(position);
			}
		});
        // Clears the bottom line's right margin so the line runs to the right edge next to the
        // icon.
        ViewGroup.MarginLayoutParams lp1 = (ViewGroup.MarginLayoutParams) bottomLine.getLayoutParams();
        lp1.rightMargin = 0;
        bottomLine.setLayoutParams(lp1);

        IContact contact = item.getContact();
        nameText.setText(contact.getDisplayName());
        secondTitleText.setVisibility(View.GONE);
        headImage.setVisibility(View.VISIBLE);
        if (contact instanceof PhoneContact) {
            headImage.setImageResource(R.drawable.default_card_head);
        } else if (contact instanceof ContactsContact) {
            headImage.loadAvatar(((ContactsContact) contact).getContact().getUserId());
        } else if(contact instanceof TeamMemberContact) {
            headImage.loadAvatar(((TeamMemberContact)contact).getTeamMember().getAccount());
        }else if(contact instanceof DepartmentContact){
            DepartmentContact department = (DepartmentContact) item.getContact();

            // The node comes from ContactTreeCache and supplies the child department and member
            // counts used below.
            Node node = ContactTreeCache.getInstance().getNode(department.getDepartment().getDeptId());
            headImage.setVisibility(View.GONE);
            // Mode 1 shows counts in the subtitle. Any other mode shows only the "my department"
            // text for the user's own department and hides the subtitle otherwise.
            if (AccountPrefs.getDeptInfoMode() == 1) {
                secondTitleText.setVisibility(View.VISIBLE);
                int ppNum = 0;//人数
                // Uses the tree's counts only when all three sync versions are non-zero. Example:
                // 5 child contacts and 3 child users give 8. Otherwise it falls back to the
                // department's own user count.
                if(isDeptCountEnabled()){
                    ppNum = node.getChildContactsNum()+node.getChildUsersNum();
                }else{
                    ppNum = department.getDepartment().getUserNum();
                }
                int spNum = node.getChildDepNum();//子部门数
                // In department mode only the child department count is shown. With 2 child
                // departments, child_department_number is formatted with 2.
                if(((PositionSelectAdapter)adapter).isDepartmentMode()){//只显示子部门数
                    if(department.isMyDep()){
                        secondTitleText.setText(context.getString(R.string.department_my));
                    }else{
                        if(node.getChildDepNum()>0){
                            secondTitleText.setText(context.getString(R.string.child_department_number,spNum));
                        }else{
                            secondTitleText.setText(context.getString(R.string.no_child_department));
                        }
                    }
                }else{
                    if (department.isMyDep()) {//我的部门
                        secondTitleText.setText(context.getString(R.string.department_my_num, ppNum));
                    } else {
                        if (node.getChildDepNum() > 0) {
                            // Example: 2 child departments and 8 people format department_number
                            // with (2, 8). A department with no child departments uses the variant
                            // that takes only the people count.
                            secondTitleText.setText(context.getString(R.string.department_number, spNum, ppNum));
                        } else {
                            secondTitleText.setText(context.getString(R.string.department_number_no_dep, ppNum));
                        }
                    }
                }
            } else {
                if (department.isMyDep()) {
                    secondTitleText.setVisibility(View.VISIBLE);
                    secondTitleText.setText(context.getString(R.string.department_my));
                } else {
                    secondTitleText.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * True only when the contacts, department relation and departments sync versions are all
     * non-zero.
     */
    private boolean isDeptCountEnabled(){
        return AccountPrefs.getContactsSyncVersion()!=0L&&AccountPrefs.getDeptRelationSyncVersion()!=0L&&AccountPrefs.getDepartmentsSyncVersion()!=0L;
    }
}
