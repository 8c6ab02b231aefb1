/*
 * Bottom bar of a contact selector that keeps the picked people and departments in two
 * insertion-ordered maps keyed by contact id, shows a count tip and a confirm button, and turns
 * the selection into a result. The host changes the maps through addContact, removeContact and the
 * list variants, then calls refreshState to update the bar. The starting selection comes from the
 * SelectionListener in onActivityCreated. onConfirm picks one of three paths by SelectorOptions
 * flags; they end in deliverResult, which either shows a send dialog or caches the result Intent
 * through SelectorHelper and finishes the activity.
 */
package im.yixin.b.qiye.module.selector.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.model.SpecialContactsContact;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.biz.qiye.module.selector.SelectorOptions;
import im.yixin.biz.qiye.module.selector.SelectorResultHandler;
import im.yixin.b.qiye.module.selector.activity.ContactSelectShowAllActivity;
import im.yixin.qiye.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * 组织架构选择组件
 */
public class BottomSelectFragment extends TFragment implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance: initOption and onStart store requestCode +
     * hashCode() of the fragment set up or started last, and onReceiveRemote of any other instance
     * then finds a mismatch and ignores the remote.
     */
    private static int requestId;

    // 控件
    private TextView selectButton;
    private TextView selectNumTip;
    private RelativeLayout ctrlLayout;

    // 选人数据来源
    private SelectionListener listener;
    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    /**
     * LinkedHashMap keeps insertion order, so results list items in the order they were added;
     * keying by contact id makes a second add of the same id replace the first.
     */
    protected HashMap<String, IContact> selectedContacts = new LinkedHashMap<>();
    protected HashMap<String, IContact> selectedDepartments = new LinkedHashMap<>();
    private SelectorOptions option;

    /**
     * The options travel in the arguments Bundle, but the listener is held only in the field, so a
     * fragment rebuilt from its arguments alone has no listener.
     */
    public static BottomSelectFragment newInstance(SelectorOptions option,SelectionListener listener){
        BottomSelectFragment bottomSelectFragment=new BottomSelectFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("EXTRA_OPTION", option);
        bottomSelectFragment.setArguments(bundle);
        bottomSelectFragment.setListener(listener);
        return bottomSelectFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(),null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: views must exist before initOption toggles ctrlLayout, and option must be
        // loaded before refreshState reads option.multi.
        super.onActivityCreated(savedInstanceState);

        // 初始化控件
        initViews();

        // 载入选人操作类型
        initOption();

        // 加载传入数据
        loadListenerContacts();

        // 刷新状态
        refreshState();
    }



    private void initViews() {
        this.selectButton = (TextView) findView(R.id.btnSelect);
        this.selectNumTip = (TextView) findView(R.id.tv_num_tip);
        this.ctrlLayout = (RelativeLayout) findView(R.id.rlCtrl);

        this.selectButton.setOnClickListener(this);
        this.selectNumTip.setOnClickListener(this);
    }
    /**
     * init option.
     */
    private void initOption() {
        option = (SelectorOptions) getArguments().getSerializable("EXTRA_OPTION");
        requestId = option.requestCode + hashCode();
        // The count tip and confirm button are shown only in multi-select mode.
        if (this.option.multi) {
            this.ctrlLayout.setVisibility(View.VISIBLE);
        } else {
            this.ctrlLayout.setVisibility(View.GONE);
        }
    }

    private void loadListenerContacts() {
        if (this.listener == null) {
            return;
        }

        // The listener supplies the preselected items; addContacts stores departments directly, so
        // no ancestor pruning happens for them.
        List<IContact> listenerContact = this.listener.createAddMemberSelector();
        if (listenerContact != null) {
            this.addContacts(listenerContact);
        }
    }

    @Override
    public void onStart() {
        // Reclaims the shared requestId when this instance comes to the foreground, so remotes
        // reach it again.
        requestId = option.requestCode + hashCode();
        super.onStart();
    }

    /**
     * ****************************** 状态刷新，更新数量提示/确定按钮 ***************************************
     */

    public void refreshState() {
        // In single-select mode the bar is hidden, so the button and tip are not updated.
        if (!this.option.multi) {
            return;
        }

        updateSelectButton();
        updateTipText();
    }

    private void updateTipText() {
        int selectedDepartCount = selectedDepartments.size();
        int selectedContactsCount = selectedContacts.size();

        // The four branches cover every zero/non-zero pairing; with 2 contacts and 1 department
        // the last branch formats the string with (2, 1), contacts first. With nothing selected
        // the tip is dimmed and not clickable.
        if (selectedDepartCount == 0 && selectedContactsCount == 0) {
            selectNumTip.setEnabled(false);
            selectNumTip.setAlpha(0.5f);
            selectNumTip.setText(getString(R.string.select_num_tip0));
        } else if (selectedDepartCount == 0 && selectedContactsCount > 0) {
            selectNumTip.setEnabled(true);
            selectNumTip.setAlpha(1.0f);
            selectNumTip.setText(getString(R.string.select_num_tip1, selectedContactsCount));
        } else if (selectedDepartCount > 0 && selectedContactsCount == 0) {
            selectNumTip.setEnabled(true);
            selectNumTip.setAlpha(1.0f);
            selectNumTip.setText(getString(R.string.select_num_tip2, selectedDepartCount));
        } else if (selectedDepartCount > 0 && selectedContactsCount > 0) {
            selectNumTip.setEnabled(true);
            selectNumTip.setAlpha(1.0f);
            selectNumTip.setText(getString(R.string.select_num_tip3, selectedContactsCount, selectedDepartCount));
        }
    }


    private void updateSelectButton() {
        // Disabled only while contacts are below minSelectNum and no department is chosen; with
        // minSelectNum 2, one contact alone keeps it disabled, but adding any department enables
        // it.
        if (this.selectedContacts.size() < this.option.minSelectNum && this.selectedDepartments.size() == 0) {
            this.selectButton.setEnabled(false);
            this.selectButton.setBackgroundResource(R.drawable.bg_selector_btn_enable);
            this.selectButton.setTextColor(Color.parseColor("#1affffff"));
        } else {
            this.selectButton.setEnabled(true);
            this.selectButton.setBackgroundResource(R.drawable.main_green_btn_bg);
            this.selectButton.setTextColor(Color.WHITE);
        }
    }

    /**
     * Joins with "、": ["A", "B", "C"] gives "A、B、C", and an empty list gives an empty string.
     */
    private String joinNames(List<String> names) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < names.size(); i++) {
            result.append(names.get(i));
            if (i != names.size() - 1) {
                result.append("、");
            }
        }
        return result.toString();
    }

    /**
     * Both bounds are inclusive: with min 1 and max 50, a size of 0 shows the minimum tip, 51 the
     * maximum tip, and 1 to 50 pass.
     */
    private boolean checkCount(int contactsSize) {
        if (this.option.minSelectNum > contactsSize) {
            return showLimitTip(true);
        }

        if (this.option.maxSelectNum < contactsSize) {
            return showLimitTip(false);
        }

        return true;
    }

    /**
     * Always returns false after the toast, so checkCount can return its value directly.
     */
    private boolean showLimitTip(boolean isToLess) {
        if (isToLess) {
            ToastUtils.showToast(getContext(), this.option.minSelectedTip);
        } else {
            ToastUtils.showToast(getContext(), this.option.maxSelectedTip);
        }
        return false;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Another instance overwrote the shared requestId, so this remote belongs to it.
        if (requestId != option.requestCode + hashCode()) {
            return;
        }
        if ( SelectorResultHandler.handleRemoteResult(getActivity(), remote, option) ) {
        }
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSelect:// 确定按钮
                onConfirm();
                break;
            case R.id.tv_num_tip:// 数字提示
                // Hands the whole selection, contacts before departments, to the show-all screen;
                // the cast holds because getAllSelected builds an ArrayList.
                List<IContact> selected = getAllSelected();
                ContactSelectShowAllActivity.start(this.getActivity(), (ArrayList<IContact>) selected,
                        option.requestCode == 109,
                        option.isGetDepartment, 111);
                break;
            default:
                break;
        }
    }

    public void finishWithSelection() {
            // The selection travels only in the cached Intent under "data"; the activity result
            // itself is RESULT_CANCELED with an empty Intent.
            List<IContact> selected = getAllSelected();
            Intent intent = new Intent();
            intent.putExtra("data",(Serializable) selected);
            SelectorHelper.setCachedIntent(intent);
            this.getActivity().setResult(Activity.RESULT_CANCELED, new Intent());
            this.getActivity().finish();
    }

    /**
     * 点击确定
     */
    public void onConfirm() {

        // Department-only mode: selected contacts are ignored and the limits apply to the
        // department count.
        if (this.option.isGetDepartment) {// 可获取部门
            List<IContact> result = new ArrayList<>(selectedDepartments.values());
            if (checkCount(result.size())) {
                returnResult(result);
            }
        } else {
            // Hybrid mode returns contacts and departments as they are, with no expansion into
            // members.
            if (option.hybridContactAndDepart) {
                confirmWithDepartments(new ArrayList(selectedContacts.values()), new ArrayList(selectedDepartments.values()));
            } else {
                // 获取选择id/人列表结果/部门下的所有人员
                Set<String> selectedids = new HashSet();
                List<IContact> result = new ArrayList();
                List<IContact> selectsDepartments = new ArrayList();
                // Seeding the id set lets confirmSelection skip department members already picked
                // one by one.
                for (IContact c : selectedContacts.values()) {
                    selectedids.add(c.getContactId());
                }
                result.addAll(selectedContacts.values());

                List<ContactsContact> contactInDep = null;
                // Either the department items themselves join the result and contactInDep stays
                // null, or each department is expanded into its members through collectContacts.
                if (option.isContainDepartmentId) {// 部门id
                    result.addAll(selectedDepartments.values());
                } else {// 部门下人员
                    selectsDepartments.addAll(selectedDepartments.values());
                    contactInDep = SelectorHelper.collectContacts(selectsDepartments, option);
                }

                // 验证确认
                confirmSelection(selectedids, result, contactInDep);
            }
        }
    }

    /**
     * 点击确定确认选择
     */
    private void confirmSelection(Set<String> selectedIds, List<IContact> result,
                                  List<ContactsContact> contactInDep) {
        final FragmentActivity context = getActivity();

        boolean containEmptyDep = false;
        // Null means departments were not expanded, so containEmptyDep suppresses the "department
        // has no contacts" toast below.
        if (contactInDep == null) {
            contactInDep = Collections.emptyList();
            containEmptyDep = true;
        }
        int nonSpecStartIndex = contactInDep.size();
        // For this option type a SpecialContactsContact at index 0 is not counted as a member:
        // with 3 collected entries and a special first one, nonSpecStartIndex becomes 2.
        if (option.type == 65543
                && contactInDep.size() > 0 && contactInDep.get(0) instanceof SpecialContactsContact) {
            nonSpecStartIndex--;
        }

        // Fires only when nothing was picked directly, departments are selected and their
        // expansion yields no regular member, e.g. one department whose only entry is the special
        // one (nonSpecStartIndex 0).
        if (result.size() == 0 && this.selectedDepartments.size() > 0 && nonSpecStartIndex <= 0 && containEmptyDep == false) {
            ToastUtils.showToast(getContext(), getString(R.string.select_dep_no_contact_tip));
            return;
        }

        // 第一个为特殊联系人时跳过，并在返回前弹窗确认
        int startIndex = nonSpecStartIndex == contactInDep.size() ? 0 : 1;
        // startIndex 1 skips the special entry; members are appended in collected order, and ids
        // already present are dropped, so each person appears once.
        for (int i = startIndex; i < contactInDep.size(); ++i) {
            ContactsContact c = contactInDep.get(i);
            if (!selectedIds.contains(c.getContactId())) {
                result.add(c);
                selectedIds.add(c.getContactId());
            }
        }

        // The limits apply to the merged, de-duplicated list, not to what the user ticked.
        if (!checkCount(result.size())) {
            return;
        }

        int m = startIndex;
        final List<IContact> contacts = result;

        // A skipped special entry means the user must confirm in a dialog first; cancelling
        // returns nothing and leaves the screen open.
        if (m != 0) {
            ConfirmDialog.create(context, "", AppState.getStringRes(R.string.auto_gen_stringid252), false,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void doOkAction() {
                            returnResult(contacts);
                        }

                        @Override
                        public void doCancelAction() {
                        }
                    }).show();
        } else {
            returnResult(contacts);
        }
    }

    /**
     * 操作数据的返回结果
     */
    private void returnResult(List<IContact> datas) {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> types = new ArrayList<>();
        // When the handler takes the selection, nothing is delivered from here.
        if (SelectorResultHandler.dispatchSelection(getActivity(), this.option, datas)) {
            return;
        }
        // The three lists stay parallel: index i of ids, names and types describes the same item.
        for (IContact c : datas) {
            ids.add(c.getContactId());
            names.add(c.getDisplayName());
            types.add(c.getContactType());
        }
        deliverResult(ids, names, types,datas);
    }

    /**
     * 确认选择
     */
    private void confirmWithDepartments(List<IContact> selectedContacts, List<IContact> selectedDepartments) {
        // Contacts and departments count together against the limits, e.g. 3 contacts plus 2
        // departments count as 5.
        if (checkCount(selectedContacts.size() + selectedDepartments.size())) {
            buildAndReturn(selectedContacts, selectedDepartments);
        }
    }

    private void buildAndReturn(List<IContact> selectedContacts,
                                List<IContact> selectedDepartments) {
        ArrayList<String> ids = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> types = new ArrayList<>();
        for (IContact c : selectedContacts) {
            // For ContactsContact the id is the GUID of the wrapped contact rather than
            // getContactId; departments always use getContactId and follow all contacts. An empty
            // list is passed on, so selectorDatasHandler receives no IContact objects on this
            // path.
            if (c instanceof ContactsContact) {
                ids.add(((ContactsContact) c).getContact().getGuid());
            } else {
                ids.add(c.getContactId());
            }
            names.add(c.getDisplayName());
            types.add(c.getContactType());
        }
        for (IContact c : selectedDepartments) {
            ids.add(c.getContactId());
            names.add(c.getDisplayName());
            types.add(c.getContactType());
        }
        deliverResult(ids, names, types,new ArrayList<IContact>());
    }

    /**
     * Puts the three parallel lists in an Intent and lets selectorDatasHandler, when set, add to
     * it. With requestCode 104 the Intent goes to a send-confirmation dialog showing the joined
     * names and the activity stays open; otherwise it is cached and the activity finishes with
     * RESULT_OK and an empty Intent.
     */
    public void deliverResult(ArrayList<String> ids, ArrayList<String> names, ArrayList<Integer> types,List<IContact> contacts) {
        Intent i = new Intent();
        i.putStringArrayListExtra("RESULT_DATA_ID", ids);
        i.putStringArrayListExtra("RESULT_DATA_NAME", names);
        i.putIntegerArrayListExtra("RESULT_DATA_TYPE", types);

        // 处理自定义Intent
        if (this.option.selectorDatasHandler != null) {
            this.option.selectorDatasHandler.handler(i,contacts);
        }

        if (this.option.requestCode == 104) {
            SelectorHelper.showConfirmSendDialog(getActivity(), joinNames(names), names.size(), i);
            return;
        }

        SelectorHelper.setCachedIntent(i);
        this.getActivity().setResult(Activity.RESULT_OK, new Intent());
        this.getActivity().finish();
    }

    /**
     * 已选联系人数量
     */
    public int getSelectedCount() {
        // Counts only individual contacts; departments are not included.
        return this.selectedContacts.size();
    }

    /**
     * 已选联系人与部门 (a new list: contacts first, then departments)
     */
    public List<IContact> getSelectedContacts() {
        List<IContact> result = new ArrayList<>(this.selectedContacts.values());
        result.addAll(this.selectedDepartments.values());
        return result;
    }

    /**
     * ********************** 对外数据交互接口 ****************************
     */

    public void addContact(IContact contact) {
        // Departments go through addDepartment for ancestor pruning; other contacts replace any
        // entry with the same id.
        if (contact instanceof DepartmentContact) {
            addDepartment(contact);
        } else {
            this.selectedContacts.put(contact.getContactId(), contact);
        }
    }

    /**
     * 关联的部门之间是互斥的,优先保留上级部门查询的人数比较多
     */
    private void addDepartment(IContact contact) {
        // Keys are copied first so removing inside the loop does not disturb iteration. Each
        // selected department whose ancestors include the new one is removed and reported when a
        // listener is set.
        String[] keyArray = new String[this.selectedDepartments.size()];
        String[] keys = this.selectedDepartments.keySet().toArray(keyArray);
        for (int i = 0; i < keys.length; i++) {
            String deptId = keys[i];
            List<Department> result = DepartmentDataCache.getInstance().getSuperDepartments(deptId);
            for (int j = 0; j < result.size(); j++) {
                Department depart = result.get(j);
                // With D2 selected and D1 among its ancestors, adding D1 removes D2. Adding a
                // child while its ancestor is selected removes nothing, so both stay.
                if (depart.getDeptId().equals(contact.getContactId())) {
                    if (this.listener != null) {
                        this.listener.onDepartmentRemoved(deptId);
                    }
                    this.selectedDepartments.remove(deptId);
                    break;
                }
            }
        }
        this.selectedDepartments.put(contact.getContactId(), contact);
    }

    /**
     * Null is ignored; the map is picked by whether the item is a DepartmentContact. The bar is
     * not refreshed here, so callers call refreshState.
     */
    public void removeContact(IContact contact) {
        if (contact == null) {
            return;
        }

        HashMap<String, IContact> map = this.selectedContacts;
        if (contact instanceof DepartmentContact) {
            map = this.selectedDepartments;
        }
        if (map.containsKey(contact.getContactId())) {
            map.remove(contact.getContactId());
        }
    }

    /**
     * Unlike addContact, departments are stored without ancestor pruning and no listener callback
     * fires.
     */
    public void addContacts(List<IContact> contacts) {
        for (IContact contact : contacts) {
            if (contact instanceof DepartmentContact) {
                this.selectedDepartments.put(contact.getContactId(), contact);
            } else {
                this.selectedContacts.put(contact.getContactId(), contact);
            }

        }

    }

    public void removeContacts(List<IContact> contacts) {
        for (IContact contact : contacts) {
            if (contact instanceof DepartmentContact) {
                this.selectedDepartments.remove(contact.getContactId());
            } else {
                this.selectedContacts.remove(contact.getContactId());
            }
        }
    }

    /**
     * Fires no listener callbacks and does not refresh the bar.
     */
    public void clearSelection() {
        this.selectedContacts.clear();
        this.selectedDepartments.clear();
    }

    /**
     * Returns a new list each call, contacts first, then departments.
     */
    public List<IContact> getAllSelected() {
        List<IContact> all = new ArrayList<IContact>();
        all.addAll(this.selectedContacts.values());
        all.addAll(this.selectedDepartments.values());
        return all;
    }

    public List<IContact> getSelectedDepartments() {
        List<IContact> departments = new ArrayList<IContact>();
        departments.addAll(this.selectedDepartments.values());
        return departments;
    }

    /**
     * An overriding layout must still contain btnSelect, tv_num_tip and rlCtrl, because initViews
     * casts those views.
     */
    protected int getLayoutId() {
        return R.layout.contacts_selector_bottom;
    }

    @Override
    public int getContainerId() {
        return R.id.bottom_select_container;
    }

    // ------------------------  选择监听接口  ------------------------
    public interface SelectionListener {
        /**
         * 部门因其上级部门被选中而移除
         */
        void onDepartmentRemoved(String deptId);

        /**
         * 创建系统默认的添加成员操作列表
         */
        List<IContact> createAddMemberSelector();
    }
}
