/*
 * Adds selection state to a contact list adapter, kept as two sets of contact IDs: one for person
 * accounts and one for departments. Row operations look up the item at a position and send a
 * DepartmentContact's ID to the department set and any other contact's ID to the account set, then
 * refresh the list. buildItems turns the ID sets back into ContactItems through the contact and
 * department caches, using type 1 for people and 7 for departments. getSelectionState sums up the
 * rows as a code from 0 to 3, and the flags departmentMode, selectableDepartments and selectAll
 * change how the sets are counted, built and toggled.
 */
package im.yixin.b.qiye.module.selector.adapter;

import android.content.Context;

import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.provider.IDataProvider;
import im.yixin.b.qiye.module.team.contact.TeamMemberContact;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 联系人选择数据适配器
 */
public class ContactSelectorAdapter extends ContactDataAdapter {
    /**
     * 部门选择回调
     */
    public DepartmentSelectListener getDepartmentListener() {
        return departmentListener;
    }

    public void setDepartmentListener(DepartmentSelectListener departmentListener) {
        this.departmentListener = departmentListener;
    }

    /*
     * 部门选择回调
     */
    private DepartmentSelectListener departmentListener;

    /**
     * 监听器
     */
    public interface DepartmentSelectListener {
        /**
         * 部门选择回调
         */
        void onDepartmentSelected(Department department);
    }

    /**
     * 是否可以选择部门
     */
    private boolean selectableDepartments = true;

    public boolean isSelectableDepartments() {
        return selectableDepartments;
    }

    public void setSelectableDepartments(boolean selectableDepartments) {
        this.selectableDepartments = selectableDepartments;
    }

    /**
     * 部门模式
     */
    private boolean departmentMode = false;

    /**
     * 已选定人员列表
     */
    private HashSet<String> selectedAccounts = new HashSet<String>();
    /**
     * 已选定部门列表
     */
    private HashSet<String> selectedDepartments = new HashSet<String>();

    /**
     * When true, getSelectedCount also counts departments and buildItems does not stop early when
     * no account is selected.
     */
    private boolean selectAll = false;

    public void setSelectAll(boolean selectAll) {
        this.selectAll = selectAll;
    }

    /**
     * 已选定数量，全选时包含部门
     */
    public final int getSelectedCount() {
        // Example: 3 accounts and 2 departments give 5 with selectAll and 3 without.
        if (selectAll) {
            return selectedAccounts.size() + selectedDepartments.size();
        }
        return selectedAccounts.size();
    }

    /**
     * 是否为多选模式
     */
    private boolean multiSelect;

    public ContactSelectorAdapter(Context context,
                                  ContactGroupStrategy strategy, IDataProvider dataProvider,boolean multiChoice) {
        super(context, strategy, dataProvider);
        this.multiSelect = multiChoice;
    }

    /**
     * Replaces the set's contents; duplicate IDs collapse and the given order is not kept.
     */
    public final void setSelectedAccounts(List<String> accounts) {
        this.selectedAccounts.clear();
        this.selectedAccounts.addAll(accounts);
    }

    public final void setSelectedDepartments(List<String> departments) {
        this.selectedDepartments.clear();
        this.selectedDepartments.addAll(departments);
    }

    public final void resetSelectedAccounts(List<String> accounts){
        selectedAccounts.clear();
        selectedAccounts.addAll(accounts);
    }

    /**
     * 已选定项列表
     */
    public final List<ContactItem> buildItems() {

        // Department mode lists only departments. IDs missing from DepartmentDataCache are
        // skipped, and output follows HashSet iteration, not selection order.
        if (departmentMode) {
            if (selectedDepartments.isEmpty()) {
                return new ArrayList<ContactItem>(0);
            }

            List<ContactItem> list = new ArrayList<ContactItem>();
            Department department = null;

            for (String item : selectedDepartments) {
                department = DepartmentDataCache.getInstance().getDepartment(item);

                if (department != null) {
                    list.add(new ContactItem(new DepartmentContact(department, false),
                            7));
                }
            }

            return list;
        }
        else {
            // Returns empty when no account is selected and selectAll is false, even if
            // departments are selected; otherwise people come first as type 1, then departments as
            // type 7.
            if (selectedAccounts.isEmpty() && !selectAll) {
                return new ArrayList<ContactItem>(0);
            }

            List<ContactItem> list = new ArrayList<ContactItem>();
            Contact account = null;

            for (String item : selectedAccounts) {
                account = ContactsDataCache.getInstance().getContact(item);

                if (account != null) {
                    list.add(new ContactItem(new ContactsContact(account), 1));
                }
            }

            if (!selectedDepartments.isEmpty()) {
                Department department = null;

                for (String item : selectedDepartments) {
                    department = DepartmentDataCache.getInstance().getDepartment(item);

                    if (department != null) {
                        list.add(new ContactItem(new DepartmentContact(department, false),
                                7));
                    }
                }

            }

            return list;
        }
    }



    /**
     * 设置选中项
     */
    public final void selectItem(int position) {
        // Rows that are not ContactItem are ignored, yet the list is still refreshed; adding an ID
        // already present changes nothing.
        BaseContactItem baseitem = (BaseContactItem) getItem(position);
        if (baseitem != null && baseitem instanceof ContactItem) {
            ContactItem item = (ContactItem) baseitem;
            IContact account = item.getContact();
            if (account instanceof im.yixin.b.qiye.module.contact.model.DepartmentContact) {
                selectedDepartments.add(account.getContactId());
            } else {
                selectedAccounts.add(item.getContact().getContactId());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 判断某一行是否被选中
     */
    public final boolean isItemSelected(int position) {
        BaseContactItem baseitem = (BaseContactItem) getItem(position);
        if (baseitem != null && baseitem instanceof ContactItem) {
            ContactItem item = (ContactItem) baseitem;
            IContact account = item.getContact();
            if (account instanceof im.yixin.b.qiye.module.contact.model.DepartmentContact) {
                return selectedDepartments.contains(account.getContactId());
            } else {
                return selectedAccounts.contains(item.getContact().getContactId());
            }
        }


        return false;
    }

    /**
     * 取消选定某个部门
     */
    public final void deselectDepartment(String departmentId) {
        // Unlike deselectItem this does not call notifyDataSetChanged, so the caller must refresh
        // the list.
        selectedDepartments.remove(departmentId);
    }

    /**
     * 取消选中项
     */
    public final void deselectItem(int position) {
        BaseContactItem baseitem = (BaseContactItem) getItem(position);
        if (baseitem != null && baseitem instanceof ContactItem) {
            ContactItem item = (ContactItem) baseitem;
            IContact account = item.getContact();
            if (account instanceof im.yixin.b.qiye.module.contact.model.DepartmentContact) {
                selectedDepartments.remove(account.getContactId());
            } else {
                selectedAccounts.remove(item.getContact().getContactId());
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 提供全选、全不选、半选择判断：
     * 0 无联系人项，1 无可选项，2 可选项全部选中，3 存在未选中项
     */
    public final int getSelectionState() {
        // The state only rises: 1 at the first ContactItem, 2 at the first enabled one, 3 at the
        // first enabled unselected one, where the loop stops. A department counts as unselected
        // only when departments are selectable. Example: [label, disabled A, selected B,
        // unselected C] gives 1 at A, 2 at B, 3 at C.
        int state = 0;
        for (int i = 0; i < getCount(); i++) {
            BaseContactItem baseitem = (BaseContactItem) getItem(i);
            if (baseitem != null && baseitem instanceof ContactItem) {
                if (state == 0) {
                    state = 1;
                }
                if (isEnabled(i)) {
                    if (state == 1) {
                        state = 0x0002;
                    }
                    ContactItem item = (ContactItem) baseitem;
                    IContact account = item.getContact();
                    if (account instanceof im.yixin.b.qiye.module.contact.model.DepartmentContact) {
                        if (selectableDepartments) {
                            if (!selectedDepartments.contains(account.getContactId())) {
                                state = 0x0003;
                                break;
                            }
                        }
                    }
                    else {

                        if (!selectedAccounts.contains(item.getContact().getContactId())) {
                            state = 0x0003;
                            break;
                        }
                    }
                }
            }

        }
        return state;
    }

    /**
     * Toggles every ContactItem row, enabled or not: ContactsContact and TeamMemberContact rows
     * change the account set, department rows change the department set only when departments are
     * selectable, and other contact kinds are left alone.
     */
    public void selectAllItems(boolean isChecked){
        BaseContactItem baseitem = null;

        for(int i=0;i<getCount();i++){
            baseitem = (BaseContactItem) getItem(i);
            if(baseitem != null && baseitem instanceof ContactItem){
                ContactItem  item = (ContactItem) baseitem;
                if(item.getContact() instanceof ContactsContact || item.getContact() instanceof TeamMemberContact){
                    if(isChecked){
                        selectedAccounts.add(item.getContact().getContactId());
                    }
                    else{
                        selectedAccounts.remove(item.getContact().getContactId());
                    }
                }else if(item.getContact() instanceof DepartmentContact && selectableDepartments){
                    if(isChecked){
                        selectedDepartments.add(item.getContact().getContactId());
                    } else {
                        selectedDepartments.remove(item.getContact().getContactId());
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    public boolean isMultiSelect() {
        return multiSelect;
    }

    public boolean isDepartmentMode() {
        return departmentMode;
    }

    public void setDepartmentMode(boolean departmentMode) {
        this.departmentMode = departmentMode;
    }

}
