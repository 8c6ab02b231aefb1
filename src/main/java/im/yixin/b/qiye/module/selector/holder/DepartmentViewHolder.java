/*
 * Binds a department row in the contact selector. updateCheckbox hides the checkbox when
 * multi-select is on but departments can't be picked. bindContent wires the sub-department entry
 * to the adapter's DepartmentSelectListener, then disables that entry when the row is selected or
 * selection-disabled, when it is the user's own department in department mode, or when it has no
 * visible child departments. It then fills the second line with counts from ContactTreeCache or
 * the Department, and hides the entry while a search keyword is set.
 */
package im.yixin.b.qiye.module.selector.holder;

import android.view.Gravity;
import android.view.View;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.tree.Node;
import im.yixin.b.qiye.module.selector.adapter.ContactSelectorAdapter;
import im.yixin.qiye.R;

import java.util.Iterator;
import java.util.List;

public class DepartmentViewHolder extends SelectContactViewHolder {

    @Override
    protected void updateCheckbox(ContactDataAdapter adapter, int position, ContactItem item) {
        ContactSelectorAdapter selectorAdapter = (ContactSelectorAdapter) adapter;
        // Set here because the base method is skipped when the checkbox is hidden; without it the
        // field would keep its value from the previous bind.
        selectMode = selectorAdapter.isMultiSelect();
        boolean isSelectable = selectorAdapter.isSelectableDepartments();
        if (selectMode && !isSelectable) {
            //部门不可选中
            selectImage.setVisibility(View.GONE);
        } else {
            super.updateCheckbox(adapter, position, item);
        }
    }

    @Override
    protected void bindContent(final ContactDataAdapter adapter, int position, ContactItem item) {
        headImage.setVisibility(View.GONE);

        final DepartmentContact departmentContact = (DepartmentContact) item.getContact();
        final ContactSelectorAdapter selectorAdapter = (ContactSelectorAdapter) adapter;

        boolean isSelected = selectorAdapter.isItemSelected(position);
        boolean disabled = selectorAdapter.isSelectedDisabled(item);

        // The listener is attached before any setDisabledState call, because disabling removes it
        // and enabling does not put it back. Attaching it afterwards would undo the removal done
        // for disabled rows.
        subDepartmentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ContactSelectorAdapter.DepartmentSelectListener listener = selectorAdapter.getDepartmentListener();
                if (listener != null) {
                    listener.onDepartmentSelected(departmentContact.getDepartment());
                }
            }
        });
        rightText.setGravity(Gravity.CENTER);
        // Every later call passes true, so the checks below can only further disable the entry,
        // never re-enable it.
        setDisabledState(isSelected || disabled);
        subDepartmentView.setVisibility(View.VISIBLE);
        nameText.setText(departmentContact.getDisplayName());

        //节点
        Department department = departmentContact.getDepartment();
        // The node is null when the department is not in the tree cache; both the visibility check
        // and the count text branch on that.
        Node node = ContactTreeCache.getInstance().getNode(department.getDeptId());

        boolean isDepartmentMode = selectorAdapter.isDepartmentMode();
        if (isDepartmentMode) {//选部门模式才去控制部门可见性。如果选择人或其他类型不需要处理可见性
            // 我的部门，禁用下级入口
            if (departmentContact.isMyDep()) {
                setDisabledState(true);
            } else {
                if (node == null) {
                    // Without a tree node, the child ids come from DepartmentDataCache and are
                    // filtered through VisiblePermissionHelper. Removal goes through the iterator
                    // so entries can be dropped while walking the list.
                    List<String> childIds = DepartmentDataCache.getInstance().getChildDepartmentIds(department.getDeptId());
                    if (childIds != null && !childIds.isEmpty()) {
                        Iterator<String> iterator = childIds.iterator();
                        while (iterator.hasNext()) {
                            String departmentId = iterator.next();
                            if (!VisiblePermissionHelper.isDepartVisible(departmentId, false)) {
                                iterator.remove();
                            }
                        }

                        // Example: three child ids that are all invisible leave an empty list, so
                        // the entry is disabled just as when no children exist.
                        if (childIds.isEmpty()) {
                            setDisabledState(true);
                        }
                    } else {
                        setDisabledState(true);
                    }
                } else {
                    if (node.getChildDepNum() == 0) {
                        //没有子部门，禁用下级入口
                        setDisabledState(true);
                    }
                }
            }
        }

        // 部门人数
        if (AccountPrefs.getShowContactsNumber() == 1) {//显示联系人数
            secondTitleText.setVisibility(View.VISIBLE);
            if (node == null) {
                if (isDepartmentMode) {
                    secondTitleText.setText(context.getString(R.string.no_child_department));
                } else {
                    secondTitleText.setText(context.getString(R.string.department_number_no_dep, department.getUserNum()));
                }
                secondTitleText.setVisibility(View.VISIBLE);
            } else {
                // 查询该部门人数
                int depNum;
                // With all three sync timetags set, the count is the node's contacts plus its
                // users, e.g. 3 + 12 = 15; otherwise the Department's user number is used.
                if (hasOrgConfig()) {
                    depNum = node.getChildContactsNum() + node.getChildUsersNum();
                } else {
                    depNum = department.getUserNum();
                }
                int childNum = node.getChildDepNum();
                // Department mode shows only child-department counts. Other modes pair the child
                // count with depNum, and the own department shows depNum alone.
                if(isDepartmentMode) {
                    if (departmentContact.isMyDep()) {//我的部门
                        secondTitleText.setText(context.getString(R.string.department_my));
                    } else {
                        if (node.getChildDepNum() > 0) {
                            secondTitleText.setText(context.getString(R.string.child_department_number, childNum));
                        } else {
                            secondTitleText.setText(context.getString(R.string.no_child_department));
                        }
                    }
                }else {
                    if (departmentContact.isMyDep()) {//我的部门 只显示人数
                        secondTitleText.setText(context.getString(R.string.department_my_num, depNum));
                    } else {
                        if (node.getChildDepNum() > 0) {
                            secondTitleText.setText(context.getString(R.string.department_number, childNum, depNum));
                        } else {
                            secondTitleText.setText(context.getString(R.string.department_number_no_dep, depNum));
                        }
                    }
                }
            }
        } else {
            // With counts turned off, only the own department keeps a label on the second line.
            if (departmentContact.isMyDep()) {
                secondTitleText.setVisibility(View.VISIBLE);
                //我的部门
                secondTitleText.setText(context.getString(R.string.department_my));
            } else {
                secondTitleText.setVisibility(View.GONE);
            }
        }

        //搜索时隐藏下级入口
        if (selectorAdapter.getQuery()!= null && !StringUtils.isEmpty(selectorAdapter.getQuery().keyword)) {
            subDepartmentView.setVisibility(View.GONE);
        }
    }

    /**
     * Dims the sub-department icon to 30% opacity and disables the entry. Enabling restores full
     * opacity but not the listener, which only bindContent attaches.
     */
    private void setDisabledState(boolean isDisabled) {
        if (isDisabled) {
            iconSub.setAlpha(0.3f);
            subDepartmentView.setEnabled(false);
            subDepartmentView.setOnClickListener(null);
        } else {
            iconSub.setAlpha(1f);
            subDepartmentView.setEnabled(true);
        }
    }

    /**
     * True only when the contact, visibility and department timetags are all non-zero; a zero in
     * any of them makes the count fall back to the Department's user number.
     */
    private boolean hasOrgConfig() {
        return AccountPrefs.getLastUpdateContactTimetag() != 0 && AccountPrefs.getUpdateVisibleTimetag() != 0 && AccountPrefs.getLastUpdateDepartmentTimetag() != 0;
    }
}
