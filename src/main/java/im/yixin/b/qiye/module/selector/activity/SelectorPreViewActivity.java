/*
 * Shows the current selection of people and departments from the general person selector as a
 * checkable list, so the user can untick entries, add more, or confirm. start passes the selection
 * in as intent extras; onCreate reads them and builds a ContactSelectorAdapter whose single data
 * provider turns the account and department id lists into rows through the caches. Picking the add
 * row opens the selector again with request code 100. onActivityResult merges or replaces the
 * selection from that run. A chosen team whose cached member list is incomplete is left in teamId
 * until onReceiveRemote finishes the merge. The confirm button puts the result into
 * SelectorHelper's cached intent and finishes.
 */
package im.yixin.b.qiye.module.selector.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.FuncItem;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.provider.IDataProvider;
import im.yixin.b.qiye.module.contact.viewholder.LabelViewHolder;
import im.yixin.biz.qiye.module.selector.ContactSelectListener;
import im.yixin.biz.qiye.module.selector.SelectAllContactItem;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.biz.qiye.module.selector.SelectorOptions;
import im.yixin.b.qiye.module.selector.adapter.ContactSelectorAdapter;
import im.yixin.b.qiye.module.selector.holder.ContactDepartmentViewHolder;
import im.yixin.b.qiye.module.selector.holder.DepartmentViewHolder;
import im.yixin.b.qiye.module.selector.holder.SelectAllViewHolder;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用人员选择： 预览
 */
public class SelectorPreViewActivity extends TActionBarActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ContactSelectListener {
    /**
     * Accounts to show as selected. They are replaced after a team merge or a selector result, and
     * buildContactItems reads them on every load.
     */
    private List<String> accounts;
    /**
     * Department ids to show as selected. This may be null when start was given none, so every use
     * checks for null first.
     */
    private ArrayList<String> depIds;
    private ListView listView;
    private TextView actionButton;
    private ContactSelectorAdapter adapter;
    /**
     * Set only while a chosen team is waiting for its member list. It is cleared once the members
     * have been merged.
     */
    private String teamId;
    /**
     * Options passed on to the next selector launch. This is null when the caller gave none.
     */
    private SelectorOptions selectorOption;

    // 外界使用：跳转方法
    public static void start(Activity activity, ArrayList<String> accounts, ArrayList<String> depIds,
            SelectorOptions option, int requestCode) {
        Intent intent = new Intent(activity, SelectorPreViewActivity.class);
        intent.putStringArrayListExtra("EXTRA_ACCOUNTS", accounts);
        // Department ids and options are only put when non-null, so readIntentExtras gets null for
        // them in that case.
        if (depIds != null) {
            intent.putStringArrayListExtra("EXTRA_DEPIDS", depIds);
        }
        if (option != null) {
            intent.putExtra("EXTRA_SELEECTOR_OPTION", option);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_selector_preview);
        // The order matters: the adapter needs the extras, the list view needs the adapter,
        // refreshTitle reads the adapter's count, and load comes last so every view holder is
        // registered first.
        readIntentExtras();
        initAdapter();
        initListView();
        initActionButton();
        adapter.load(true);
    }

    private void initActionButton() {
        actionButton = (TextView) ActionBarHelper.addRightActionView(this, R.layout.action_right_text_button);
        actionButton.setOnClickListener(this);
        refreshTitle();
    }

    private void initListView() {
        listView = (ListView) findView(R.id.contact_listview_preview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @SuppressWarnings("unchecked")
    private void initAdapter() {
        // The provider ignores the query and index and rebuilds all rows from accounts and depIds
        // on each load.
        adapter = new ContactSelectorAdapter(this,
                new SelectorGroupStrategy(),
                new IDataProvider() {
                    @Override
                    public List<BaseContactItem> provide(SearchQuery query, int index) {
                        return buildContactItems();
                    }

                    @Override
                    public int getDataTypeCount() {
                        return 1;
                    }
                }, true) {

            @Override
            protected List<? extends BaseContactItem> onNonDataItems() {
                // These rows are always placed ahead of the data rows: the add row (type 0) and
                // the select-all row (type 5), which asks this activity for its state through
                // ContactSelectListener.
                List items = new ArrayList<BaseContactItem>();
                // add
                items.add(FuncItem.FUNC_ADD_RECEIVER);
                // all select
                items.add(new SelectAllContactItem(SelectorPreViewActivity.this));
                return items;
            }
        };
        adapter.setSelectAll(true);
        // These view types match what SelectorGroupStrategy.belongs checks: -1 label, 0 add, 1
        // person, 5 select-all, 7 department.
        adapter.addViewHolder(-1, LabelViewHolder.class);
        adapter.addViewHolder(1, ContactDepartmentViewHolder.class);
        adapter.addViewHolder(5, SelectAllViewHolder.class);
        adapter.addViewHolder(0, FuncItem.FuncViewHolder.class);
        adapter.addViewHolder(7, DepartmentViewHolder.class);
        adapter.setSelectedAccounts(accounts);
        if (depIds != null) {
            adapter.setSelectedDepartments(depIds);
        }
    }

    private void readIntentExtras() {
        accounts = getIntent().getStringArrayListExtra("EXTRA_ACCOUNTS");
        depIds = getIntent().getStringArrayListExtra("EXTRA_DEPIDS");
        selectorOption = (SelectorOptions) getIntent().getSerializableExtra("EXTRA_SELEECTOR_OPTION");
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Only acts while a team merge is pending, that is, after onActivityResult found the
        // cached member count too low and asked for the member list.
        if (remote.getAction() == 10005) {
            if (TextUtils.isEmpty(teamId)) {
                return;
            }
            // Starts from what is ticked now, so rows the user unticked are dropped. Team members
            // who are missing are then added, leaving out the current user.
            List<String> currentAccounts = selectedAccounts();
            List<TeamMember> members = TeamCache.getInstance().getMembersInTeam(teamId);
            for (TeamMember member : members) {
                if (!currentAccounts.contains(member.getAccount()) && !member.getAccount().equals(AppState.getAccount())) {
                    currentAccounts.add(member.getAccount());
                }
            }
            accounts = currentAccounts;
            teamId = null;
            adapter.setSelectedAccounts(accounts);
            adapter.load(true);
            refreshTitle();
        }
    }

    @Override
    public int getSelectedCount() {
        return adapter.getSelectionState();
    }

    @Override
    public void setAllSelected(boolean allSelected) {
        adapter.selectAllItems(allSelected);
        refreshTitle();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header views shift list positions, so the position is converted to an adapter index
        // before the item is looked up.
        int index = position - listView.getHeaderViewsCount();
        if (((BaseContactItem) adapter.getItem(index)).getItemType() == 0) {  //添加成员
            if (selectorOption == null) {
                selectorOption = SelectorFactory.createCustomizedSelector(selectedAccounts());
            } else {
                SelectorOptions newOption = SelectorFactory.createCustomizedSelector(selectedAccounts());
                selectorOption.title = newOption.title;
                selectorOption.showABC = newOption.showABC;
                selectorOption.itemNotSelectDisableFilter = newOption.itemNotSelectDisableFilter;
                selectorOption.customization = newOption.customization;
            }

            // Passes the current ticked ids so the new selector starts with them already selected.
            selectorOption.alreadySelectedAccounts = selectedAccounts();
            SelectorFactory.launch(this, selectorOption, 100);
        } else {
            if (adapter.isItemSelected(index)) {
                adapter.deselectItem(index);
            } else {
                adapter.selectItem(index);
            }
            refreshTitle();
        }
    }

    private void refreshTitle() {
        // Builds the label from the string resource, the adapter's selected count and a closing
        // parenthesis.
        actionButton.setText(AppState.getStringRes(R.string.auto_gen_stringid231) + adapter.getSelectedCount() + ")");
    }

    private List<BaseContactItem> buildContactItems() {
        List<BaseContactItem> contactItems = new ArrayList<>();

        // build contact items
        for (String account : accounts) {
            Contact contact = ContactsDataCache.getInstance().getContact(account);
            if (contact != null) {
                contactItems.add(new ContactItem(new ContactsContact(contact), 1));
            }
        }

        // build department items
        List<BaseContactItem> departmentContactItems = new ArrayList<>();
        if (depIds != null) {
            for (String depId : depIds) {
                Department department = DepartmentDataCache.getInstance().getDepartment(depId);
                if (department != null) {
                    departmentContactItems.add(new ContactItem(new DepartmentContact(department, false), 7));
                }
            }
        }
        if (departmentContactItems.size() > 0) {
            contactItems.addAll(departmentContactItems);
        }

        // add label item to contact items
        if (contactItems.size() > 0) {
            contactItems.add(createLabelItem(departmentContactItems.size() > 0));
        }

        return contactItems;
    }

    private LabelItem createLabelItem(final boolean includeDepartments) {
        // Chooses one of two label texts depending on whether any department rows were built.
        return new LabelItem(AppState.getStringRes(includeDepartments ? R.string.auto_gen_stringid232 : R.string.auto_gen_stringid233)) {

            @Override
            public String belongsGroup() {
                return "GROUP_SELECTED";
            }
        };
    }

    private class SelectorGroupStrategy extends ContactGroupStrategy {
        // 构造组策略
        public SelectorGroupStrategy() {
            add("GROUP_ADD", 0, "");
            add("GROUP_ALL", 1, "");
            add("GROUP_SELECTED", 2, "");
            addABC2(3);
            add("GROUP_DEPARTMENT", 3, "");
        }

        @Override
        public String belongs(BaseContactItem item) {
            if (item.getItemType() == 0) {
                return "GROUP_ADD";
            }

            if (item.getItemType() == 5) {
                return "GROUP_ALL";
            }

            if (item.getItemType() == 7) {
                return "GROUP_DEPARTMENT";
            }

            // Person rows and labels fall through to the base strategy.
            return super.belongs(item);
        }
    }

    @Override
    public void onClick(View v) {
        // buildItems returns the rows currently ticked. Only these are returned to the caller.
        List<ContactItem> list = adapter.buildItems();

        ArrayList<String> accounts = new ArrayList<>();
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> types = new ArrayList<>();
        ArrayList<String> icons = new ArrayList<>();
        ArrayList<String> guids = new ArrayList<>();
        for (ContactItem item : list) {
            accounts.add(item.getContact().getContactId());
            names.add(item.getContact().getDisplayName());
            types.add(item.getContact().getContactType());
            // Icons and guids are only collected for type-1 person rows. With departments ticked,
            // these two lists are shorter than the id, name and type lists.
            if (item.getItemType() == 1) {
                icons.add(((ContactsContact) item.getContact()).getContact().getIcon());
                guids.add(((ContactsContact) item.getContact()).getContact().getGuid());
            }
        }

        returnResult(accounts, names, types, icons, guids);
    }

    public void returnResult(ArrayList<String> accounts, ArrayList<String> names, ArrayList<Integer> types, ArrayList<String> icons, ArrayList<String> guids) {
        Intent intent = new Intent();

        intent.putStringArrayListExtra("RESULT_DATA_ID", accounts);
        intent.putStringArrayListExtra("RESULT_DATA_NAME", names);
        intent.putIntegerArrayListExtra("RESULT_DATA_TYPE", types);
        intent.putStringArrayListExtra("icons", icons);
        intent.putStringArrayListExtra("guids", guids);

        // The data goes through SelectorHelper's cached intent, and the activity result carries an
        // empty intent. The caller must read the data from SelectorHelper.
        SelectorHelper.setCachedIntent(intent);
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    private ArrayList<String> selectedAccounts() {
        ArrayList<String> accounts = new ArrayList<>();
        // Collects the contact id of every ticked row, so the list holds department ids too when
        // departments are ticked.
        for (ContactItem item : adapter.buildItems()) {
            accounts.add(item.getContact().getContactId());
        }

        return accounts;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            List<String> resultAccounts = SelectorHelper.getResultDataIds();
            List<Integer> resultTypes = SelectorHelper.getResultDataTypes();

            // Missing, empty or mismatched result lists are ignored, so the current selection
            // stays unchanged.
            if (resultAccounts == null || resultAccounts.size() == 0) {
                return;
            }
            if (resultTypes == null || resultTypes.size() == 0 || resultTypes.size() != resultAccounts.size()) {
                return;
            }
            // Only the first entry's type is checked. When it is 2, the first id is treated as a
            // team and its members are merged into the selection.
            if (resultTypes.get(0) == 2) { // 群组
                teamId = resultAccounts.get(0);
                Team team = TeamCache.getInstance().getTeam(teamId);
                List<TeamMember> members = TeamCache.getInstance().getMembersInTeam(teamId);
                // If the cache holds fewer members than the team reports, the member list is
                // requested and teamId stays set. onReceiveRemote completes the merge when the
                // remote arrives.
                if (team.getMemberCount() != members.size()) {
                    TeamCache.getInstance().requestMemberList(teamId);
                    return;
                }
                accounts = selectedAccounts();
                for (TeamMember member : members) {
                    if (!accounts.contains(member.getAccount()) && !member.getAccount().equals(AppState.getAccount())) {
                        accounts.add(member.getAccount());
                    }
                }
                teamId = null;
            } else {
                if (accounts == null) {
                    accounts = new ArrayList<>();
                }
                accounts.clear();
                if (depIds == null) {
                    depIds = new ArrayList<>();
                }
                depIds.clear();
                int n = resultAccounts.size();
                for (int i = 0; i < n; i++) {
                    int type = resultTypes.get(i);
                    if (type == 1) {
                        accounts.add(resultAccounts.get(i));
                    } else if (type == 7) {
                        depIds.add(resultAccounts.get(i));
                    }
                }
            }

            adapter.resetSelectedAccounts(accounts);
            adapter.setSelectedDepartments(depIds);
            adapter.load(true);
            refreshTitle();

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
