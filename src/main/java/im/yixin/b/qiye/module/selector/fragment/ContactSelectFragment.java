/*
 * Shows a searchable, selectable contact list whose whole behaviour comes from the SelectorOptions
 * stored under the "EXTRA_DATA" argument. onActivityCreated builds, in order, the options, a
 * DataProvider, a ContactSelectorAdapter, the views, the pre-selection, an optional
 * NavigationFragment breadcrumb and a BottomSelectFragment that holds the running selection. Row
 * clicks either descend into a department, which pushes a breadcrumb, saves the scroll position
 * and reloads, or select items: multi mode toggles the adapter and mirrors the change into the
 * bottom fragment, and single mode delivers one result. Search text switches the adapter between
 * load and query, and remote events trigger reloads, selection pruning or watermarking.
 */
package im.yixin.b.qiye.module.selector.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.permision.PermisionActivity;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.liv.LetterIndexView;
import im.yixin.b.qiye.common.ui.views.watermark.Watermark;
import im.yixin.b.qiye.common.contacts.ContactsCache;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.module.contact.ContactsCustomization;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.FuncItem;
import im.yixin.b.qiye.module.contact.IContact;
import im.yixin.b.qiye.module.contact.NavigationFragment;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.model.PhoneContact;
import im.yixin.b.qiye.module.contact.provider.DataProvider;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.tree.Node;
import im.yixin.b.qiye.module.contact.viewholder.LabelViewHolder;
import im.yixin.b.qiye.module.contact.viewholder.NullContactViewHolder;
import im.yixin.b.qiye.module.contact.viewholder.SeperateViewHolder;
import im.yixin.qiye.module.me.UserFlags;
import im.yixin.biz.qiye.module.selector.ContactSelectListener;
import im.yixin.biz.qiye.module.selector.SelectAllContactItem;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.biz.qiye.module.selector.SelectorGroupStrategy;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.biz.qiye.module.selector.SelectorOptions;
import im.yixin.biz.qiye.module.selector.SelectorResultHandler;
import im.yixin.b.qiye.module.selector.adapter.ContactSelectorAdapter;
import im.yixin.b.qiye.module.selector.holder.ContactDepartmentViewHolder;
import im.yixin.b.qiye.module.selector.holder.ContactUserHolder;
import im.yixin.b.qiye.module.selector.holder.ContactViewHolder2;
import im.yixin.b.qiye.module.selector.holder.DepartNumberViewHolder;
import im.yixin.b.qiye.module.selector.holder.DepartNumberViewHolder2;
import im.yixin.b.qiye.module.selector.holder.DepartmentViewHolder;
import im.yixin.b.qiye.module.selector.holder.EmailContactViewHolder2;
import im.yixin.b.qiye.module.selector.holder.EmailViewHolder;
import im.yixin.b.qiye.module.selector.holder.PhoneViewHolder;
import im.yixin.b.qiye.module.selector.holder.RecentContactHolder;
import im.yixin.b.qiye.module.selector.holder.SelectAllViewHolder;
import im.yixin.b.qiye.module.selector.holder.TeamCountHolder;
import im.yixin.b.qiye.module.selector.holder.TeamMemberHolder;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.telemeeting.telbean.TelContact;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择器-Fragment.
 */

public class ContactSelectFragment extends TFragment
        implements AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener,
        NavigationFragment.OnItemClickListener,
        NavigationFragment.OnPopScrollPositionListener,
        ContactSelectorAdapter.DepartmentSelectListener,
        ContactSelectListener,
        BottomSelectFragment.SelectionListener {

    private SearchView searchView;

    private View navigationView;

    private ListView listView;

    private DataProvider dataProvider;

    private SelectorOptions options;

    ContactsCustomization customization;

    private TextView emptyView;

    private View emptyLayout;

    private BottomSelectFragment bottomFragment;

    private NavigationFragment navigationFragment;

    private ContactSelectorAdapter adapter;

    /**
     * Last text seen by onQueryTextChange; clearSearchQuery reads it to decide whether a search
     * has to be cleared after a selection.
     */
    private String query;

    private View listBgView;

    /**
     * Transaction returned by the first watermark call in initViews; onReceiveRemote reapplies the
     * watermark only when a 2009 payload matches this transaction.
     */
    private HttpTrans listBgTrans;

    /**
     * Team item whose single selection is waiting for the team member list; action 10005 in
     * onReceiveRemote retries it.
     */
    private BaseContactItem pendingItem;

    /**
     * Set by createDataProvider for types 1, 65536, 65543 and 7. It decides whether the breadcrumb
     * exists, whether onActivityCreated starts a load, whether actions 2119/2120 reload, and how
     * the empty view is handled.
     */
    private boolean navigationEnabled = false;

    /**
     * Set by createDataProvider for types 65540 and 65542 only; buildFuncItems then adds the
     * selector's contact function items.
     */
    private boolean funcItemsEnabled = false;

    /**
     * Set right before a department change so that onLoadFinished reattaches the adapter and
     * restores the saved scroll for that level; onLoadFinished clears it again.
     */
    private boolean reloadPending = false;

    /**
     * Only buildFuncItems assigns it, and only to true; onLoadFinished subtracts the select-all
     * row when it decides whether the list is empty.
     */
    private boolean hasAllSelectItem = false; // 可全选组织部分设置有全选 item

    /**
     * One (first visible position, top pixel offset) pair per breadcrumb level, indexed by
     * navigationFragment.getCurrentIndex(); saveScrollPosition writes it, restoreScrollPosition
     * consumes it, onPopScrollPosition truncates it.
     */
    List<Pair<Integer, Integer>> scrollPositions = new ArrayList<>();

    /**
     * Must be called before onActivityCreated for the FUNC view holder to come from the
     * customization; buildFuncItems reads the field again on every load.
     */
    public void setCustomization(ContactsCustomization customization) {
        this.customization = customization;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout has to provide every id that initViews and initLetterIndex look up.
        return inflater.inflate(R.layout.contacts_selector, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needed so that onCreateOptionsMenu runs; until it does, searchView stays null and
        // isSearching returns false.
        setHasOptionsMenu(true);

        // 拿当前的 configuration
        createTeamCustomization();

        // 数据提供者
        createDataProvider();

        // 适配器
        createAdapter();

        // 视图初始化
        initViews();

        // 已选中的账号
        createSelectTeamCustomization();

        // 导航条FRA
        createNewChatCustomization();

        // 底部Fra
        createAtCustomization();

        // 右边 字母 索引
        initLetterIndex();

        // 载入数据
        if (!navigationEnabled) {
            // With navigation enabled, this method starts no load; loads then come from breadcrumb
            // and department callbacks.
            reloadData();
        }
    }

    /**
     * 导航条FRA
     */
    private void createNewChatCustomization() {
        // Leaves navigationFragment null for non-navigation types, which is why
        // createTeamTypeSelector and setAllSelected check it for null.
        if (!navigationEnabled) {
            return;
        }

        // The root breadcrumb uses id "0", the same id that setAllSelected treats as the top level
        // and skips.
        navigationFragment = NavigationFragment.newNavigationFragment("" + 0);
        navigationFragment.setContainerId(R.id.navigation);
        navigationFragment.setOnItemClickListener(this);
        navigationFragment.setOnPopScrollPositionListener(this);
        ((TActionBarActivity) getActivity()).addFragment(navigationFragment);
    }

    private void createAtCustomization() {
        // Created for every type and given this fragment as its SelectionListener, so later code
        // mostly uses bottomFragment without a null check.
        bottomFragment = BottomSelectFragment.newInstance(options, this);
        ((TActionBarActivity) getActivity()).addFragment(bottomFragment);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contacts_search_menu, menu);
        // The search view exists only from here on, after onActivityCreated has run.
        searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();

        // 注意：在searchView设置之后
        createTeamMemberOnlySelector();

        // The listener is attached only after styling, so the style and hint setup cannot fire
        // query callbacks.
        searchView.setOnQueryTextListener(this);
    }

    /**
     * 设置样式
     */
    private void createTeamMemberOnlySelector() {
        // Reaches the appcompat SearchView's internal text field, plate and buttons through their
        // ids to restyle them.
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchView.setPadding(0, 0, DensityUtils.dpToPx(12.0F), 0);
        searchAutoComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.color_grey_cccccc));

        // The hint depends on options.type; types without a case get an empty hint.
        String phoneHint = createPhoneMeetingCustomization();
        searchAutoComplete.setHint(phoneHint);

        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.actionbar_search_view_bg);
        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.search_close_gray);
        ((ImageView) searchView.findViewById(R.id.search_button)).setImageResource(R.drawable.title_search_gray);
    }


    /**
     * 拿当前的 configuration
     */
    private void createTeamCustomization() {
        Bundle arguments = getArguments();
        // Every later step reads options, so a missing "EXTRA_DATA" argument makes the next line
        // throw a NullPointerException.
        options = (SelectorOptions) arguments.getSerializable("EXTRA_DATA");

        if (TextUtils.isEmpty(options.maxSelectedTip)) {
            // Builds the default tip by concatenation, e.g. maxSelectNum 50 gives select_max +
            // "50" + person. The text is written back into the shared options object, which is
            // later passed to the bottom fragment and SelectorFactory.
            options.maxSelectedTip = getString(R.string.select_max) + options.maxSelectNum + getString(R.string.person);
        }

        if (TextUtils.isEmpty(options.minSelectedTip)) {
            options.minSelectedTip = getString(R.string.select_min) + options.minSelectNum + getString(R.string.person);
        }
    }

    // 搜索框提示文字
    private String createPhoneMeetingCustomization(){
        // Types with no case, such as 7 and 10, keep this empty string.
        String phoneHint = "";
        switch (options.type) {
            case 1:
                phoneHint = getString(R.string.search_contact);
                break;
            case 2:
                phoneHint = getString(R.string.search_team);
                break;
            case 3:
                phoneHint = getString(R.string.search_team_member);
                break;
            case 4:
                phoneHint = getString(R.string.search_recente_contact);
                break;
            case 6:
                phoneHint = getString(R.string.search_phone_contact);
                break;
            case 65536:
                phoneHint = getString(R.string.search_contact);
                break;
            case 65540:
                phoneHint = getString(R.string.search_contact);
                break;
            case 65542:
                phoneHint = getString(R.string.search_contact);
                break;
            case 65543:
                phoneHint = getString(R.string.search_contact);
                break;
            case 196608:
            case 196609:
            case 196610:
            case 196611:
                phoneHint = getString(R.string.search_team_member);
                break;
            default:
                break;
        }

        return phoneHint;
    }

    /**
     * 数据提供者
     */
    private void createDataProvider() {
        // Sets the navigation and function-item flags as side effects, so it must run before
        // createNewChatCustomization and buildFuncItems read them.
        switch (options.type) {
            case 1:
            case 65536:
            case 65543:
                navigationEnabled = true;
                // These types start from an empty id and also request item type 7, which the rest
                // of this class treats as department rows.
                dataProvider = new DataProvider("", new int[]{7, options.type});
                break;
            case 65540:
            case 65542:
                funcItemsEnabled = true;
                dataProvider = new DataProvider("", new int[]{7, options.type});

                break;
            case 3:
            case 196608:
            case 196609:
            case 196610:
            case 196611:
                // Team-scoped types load their items for options.teamId.
                dataProvider = new DataProvider(options.teamId, new int[]{options.type});
                break;
            case 10:
                // Type 10 is scoped by options.scopeIdsType instead of an id.
                dataProvider = new DataProvider(options.scopeIdsType, new int[]{options.type});
                break;
            case 6:
                dataProvider = new DataProvider(new int[]{options.type});
                break;
            case 7:
                navigationEnabled = true;
                // Starts at the first child of the root "0"; with no children the start id is the
                // empty string.
                List<Department> tops = DepartmentDataCache.getInstance().getChildDepartments("0");
                String startDeptid = tops != null && tops.size() > 0 ? tops.get(0).getDeptId() : "";
                dataProvider = new DataProvider(startDeptid, new int[]{options.type});
                // In department mode the provider is told to return departments.
                dataProvider.setGetDepartment(options.isGetDepartment);
                break;
            default:
                dataProvider = new DataProvider(new int[]{options.type});
                break;
        }
    }


    private void createAdapter() {
        // The anonymous subclass hooks the adapter's load cycle: onNonDataItems supplies the
        // function rows for each load, and onPostLoad forwards to onLoadFinished, ignoring
        // noChange.
        adapter = new ContactSelectorAdapter(getActivity(),
                new SelectorGroupStrategy(options.showABC), dataProvider, options.multi) {

            @Override
            protected List<BaseContactItem> onNonDataItems() {
                return buildFuncItems();
            }

            @Override
            protected void onPostLoad(boolean nonDataBuilt, String message, boolean noChange, int items) {
                onLoadFinished(nonDataBuilt, message, items);
            }
        };

        // View holders are registered right after construction, before filters and listeners are
        // set and before the adapter is attached to the list.
        registerViewHolders();
        adapter.setFilter(options.itemFilter);
        adapter.setSelectedDisableFilter(options.itemSelectedDisabledFilter);
        adapter.setNotSelectedDisableFilter(options.itemNotSelectDisableFilter);
        adapter.setDepartmentListener(this);
        adapter.setSelectableDepartments(options.isCanSelectDepartment);
        // Department mode and selectable departments both come straight from options, so
        // onItemClick and the adapter read the same flags.
        adapter.setDepartmentMode(options.isGetDepartment);
    }

    /**
     * Maps item type ints to view holder classes for the current options.type; -1 label rows are
     * registered for every type.
     */
    private void registerViewHolders() {
        // 字母分割
        adapter.addViewHolder(-1, LabelViewHolder.class);

        // 类别

        switch (options.type) {
            case 1:
                // requestCode 109 swaps in the email view holder for contact rows; the department,
                // separator and empty-row holders are the same either way.
                if (options.requestCode == 109) {
                    adapter.addViewHolder(1, EmailViewHolder.class);
                } else {
                    adapter.addViewHolder(1, ContactDepartmentViewHolder.class);
                }

                adapter.addViewHolder(7, DepartmentViewHolder.class);
                // 每个分组间的分割线
                adapter.addViewHolder(-8, SeperateViewHolder.class);

                // 空白人员，没有数据
                adapter.addViewHolder(65544, NullContactViewHolder.class);
                break;
            case 2:
                adapter.addViewHolder(2, TeamCountHolder.class);
                break;
            case 3:
                adapter.addViewHolder(3, TeamMemberHolder.class);
                break;
            case 4:
                adapter.addViewHolder(4, RecentContactHolder.class);
                break;
            case 65540:
                if (options.requestCode == 109) {
                    adapter.addViewHolder(1, EmailContactViewHolder2.class);
                } else {
                    adapter.addViewHolder(1, ContactViewHolder2.class);
                }
                break;

            case 6:
            case 65543:
            case 196611:
                // In this branch type 3 rows use PhoneViewHolder, unlike the team-member case
                // above.
                adapter.addViewHolder(6, PhoneViewHolder.class);
                adapter.addViewHolder(7, DepartmentViewHolder.class);
                adapter.addViewHolder(1, DepartNumberViewHolder.class);
                adapter.addViewHolder(3, PhoneViewHolder.class);
                // 每个分组间的分割线
                adapter.addViewHolder(-8, SeperateViewHolder.class);

                // 空白人员，没有数据
                adapter.addViewHolder(65544, NullContactViewHolder.class);
                break;

            case 65542:
                adapter.addViewHolder(1, DepartNumberViewHolder2.class);
                break;
            case 7:
                adapter.addViewHolder(7, DepartmentViewHolder.class);
                adapter.addViewHolder(-8, SeperateViewHolder.class);
                break;

            case 10:
                adapter.addViewHolder(10, ContactUserHolder.class);
                break;
            default:
                break;
        }

        // 增加 全选按钮
        if (options.isCanAllSelect) {
            // Type 5 is the row type of the select-all item that buildFuncItems may add.
            adapter.addViewHolder(5, SelectAllViewHolder.class);
        }

        // FUNC
        adapter.addViewHolder(0, customization == null ? FuncItem.FuncViewHolder.class :
                customization.onGetFuncViewHolderClass());
    }

    /**
     * Adapter 非数据类型
     */
    private List<BaseContactItem> buildFuncItems() {
        // 拿到功能item
        if (isSearching()) {
            // 搜索模式过滤出人
            return new ArrayList(0);
        }

        // Rebuilt on every load in this order: selector function items, customization items, then
        // the select-all row last.
        List<BaseContactItem> funcItems = new ArrayList<>();
        if (funcItemsEnabled) {
            funcItems.addAll(FuncItem.provideSelectorContactsFunc());
        }

        if (customization != null) {
            funcItems.addAll(customization.onGetFuncItems());
        }

        // The select-all row needs both isCanAllSelect and multi, and only types 7, 1 and 65543
        // get it.
        if (options.isCanAllSelect && options.multi) {
            if (options.type == 7
                    || options.type == 1
                    || options.type == 65543) {
                hasAllSelectItem = true;
                funcItems.add(new SelectAllContactItem(this));
            }
        }
        return funcItems;
    }

    /**
     * ***************************** 生命周期 *******************************
     */
    @Override
    public void onResume() {
        // For types 65540 and 65542 the contact tree is refreshed and the list fully reloaded
        // every time the fragment resumes.
        if (options != null && (options.type == 65540
                || options.type == 65542)) {
            ContactTreeCache.getInstance().refreshTree();
            if (adapter != null) {
                adapter.load(true);
            }
        }
        super.onResume();
    }

    /**
     * True only when a pair is stored for the current depth, e.g. with 2 stored pairs, index 1 is
     * true and index 2 is false.
     */
    private boolean hasScrollPosition() {
        return scrollPositions.size() > 0 && navigationFragment.getCurrentIndex() < scrollPositions.size();
    }

    private void restoreScrollPosition() {
        // Reads the pair for the current depth and removes it so it is applied once, then scrolls
        // to that position with the stored top offset.
        Pair<Integer, Integer> pos = scrollPositions.get(navigationFragment.getCurrentIndex());
        scrollPositions.remove(pos);
        listView.setSelectionFromTop(pos.first, pos.second);
    }

    /**
     * A non-empty message marks a search result; the breadcrumb bar is hidden during searches and
     * shown again when the message is empty.
     */
    private void onLoadFinished(boolean nonDataBuilt, String message, int items) {
        navigationView.setVisibility(TextUtils.isEmpty(message) ? View.VISIBLE : View.GONE);
        if (reloadPending || !TextUtils.isEmpty(message)) {
            // 重置数据
            // 有搜索条件
            listView.setAdapter(adapter);
            if (reloadPending) {
                if (navigationEnabled && TextUtils.isEmpty(message) && hasScrollPosition()) {
                    restoreScrollPosition();
                }
            }
            // Cleared in both branches, so a saved position is only restored by the load that
            // directly follows a department change.
            reloadPending = false;
        }
        // 显示Empty
        if (!UserFlags.isFlag8Disabled() && TextUtils.isEmpty(message) && navigationEnabled) {
            emptyView.setVisibility(View.GONE);
            return;
        } else {
            if (TextUtils.isEmpty(message)) {
                // 不计全选 item
                emptyView.setVisibility(items == (hasAllSelectItem ? 1 : 0) ? View.VISIBLE : View.GONE);
            } else {
                emptyView.setVisibility(items == 0 ? View.VISIBLE : View.GONE);
            }
        }
        // Search results get the generic empty text; normal loads get options.emptyText.
        createAdminPickerSelector(message);
    }

    /**
     * 空视图文案
     *
     * @param message
     */
    private void createAdminPickerSelector(String message) {
        if (!TextUtils.isEmpty(message)) {
            emptyView.setText(R.string.search_empty_def);
        } else {
            emptyView.setText(options.emptyText);
        }
    }

    /**
     * 是否搜索模式
     */
    private boolean isSearching() {
        // Also false before onCreateOptionsMenu has created the search view.
        return searchView != null && !TextUtils.isEmpty(searchView.getQuery());
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {
            case 2009:
                GetUserInfoTrans usInfoTrans = (GetUserInfoTrans) remote.getPayload();
                // Only the transaction started by this fragment's own watermark call triggers a
                // reapply.
                if (usInfoTrans.same(listBgTrans)) {
                    // 水印
                    Watermark.applyWatermark(listBgView, false);
                }
                break;
            case 3031:
                // Action 3031 reloads and then prunes the selection: each selected PhoneContact
                // whose contact id matches no phone in ContactsCache is removed.
                reloadData();
                // 移除已不在电话联系人中的已选手机联系人
                List<IContact> iContacts = bottomFragment.getAllSelected();
                if (iContacts.size() > 0) {
                    List<TelContact> selectedids = ContactsCache.getInstance().getContacts();
                    for (int i = 0; i < iContacts.size(); i++) {
                        if (iContacts.get(i) instanceof PhoneContact) {
                            // With an empty cache every selected phone contact is removed; i--
                            // makes the loop re-check the index that the next entry has shifted
                            // into.
                            if (selectedids.isEmpty()) {
                                iContacts.remove(i);
                                i--;
                                continue;
                            }
                            for (int j = 0; j < selectedids.size(); j++) {
                                if (TextUtils.equals(iContacts.get(i).getContactId(), selectedids.get(j).getPhone())) {
                                    break;
                                }

                                // Removal happens only after the last phone has been compared
                                // without a break, e.g. id c against phones [a, b]: j=0 misses,
                                // j=1 misses and is last, so c is removed.
                                if (j == selectedids.size() - 1) {
                                    iContacts.remove(i);
                                    i--;
                                }
                            }
                        }
                    }
                }
                // The selection is replaced by the pruned list even when nothing was removed,
                // which rebuilds the adapter's selected state.
                createAdminSelector(iContacts);
                break;
            case 10005:
                // Action 10005 retries a team selection that was waiting for members; with none
                // waiting it just reloads.
                if (pendingItem != null) {
                    selectItem(pendingItem);
                } else {
                    reloadData();
                }

                break;
            case 2119:
            case 2120:
                // Actions 2119 and 2120 reload only in navigation mode.
                if (navigationEnabled) {
                    reloadData();
                }
                break;
            case 3038:
            case 3039:
                // Actions 3038 and 3039 reapply the watermark directly, with no transaction check.
                Watermark.applyWatermark(listBgView, false);
                break;
        }
    }


    private void initViews() {
        listBgView = findView(R.id.listview_bg);
        // The watermark needs the background's measured size, so it is applied on the first layout
        // pass; the listener removes itself first so this runs once.
        listBgView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                listBgView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                listBgTrans = Watermark.applyWatermark(listBgView, true);
            }
        });

        //adapter需要在此之前被赋值
        listView = (ListView) findView(R.id.contact_list_view);
        // The adapter must already exist here, which is why createAdapter runs before initViews.
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any scroll state change hides the soft keyboard.
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        listView.setOnItemClickListener(this);

        emptyLayout = findView(R.id.empty_layout);
        emptyView = (TextView) findView(R.id.empty_view);
        // Initial empty text; onLoadFinished replaces it after each load.
        emptyView.setText(options.emptyText);
        navigationView = findView(R.id.navigation);
    }

    /**
     * Uses findViewInRoot, so the fragment's view has to exist.
     */
    private void initLetterIndex() {
        // 初始化字母索引
        TextView tvHintLetter = (TextView) findViewInRoot(R.id.tv_hit_letter);
        LetterIndexView livIndex = (LetterIndexView) findViewInRoot(R.id.liv_index);
        livIndex.setLetters(getResources().getStringArray(R.array.letter_list));

        ImageView hitLetterIcon = (ImageView) findViewInRoot(R.id.img_hit_letter);
        // The letter index is shown when options.showABC is set or for types 65540 and 65542;
        // otherwise it is hidden.
        if (options.showABC || options.type == 65540
                || options.type == 65542) {
            adapter.createLivIndex(listView, livIndex, tvHintLetter, hitLetterIcon).refreshLetters();
        } else {
            livIndex.setVisibility(View.GONE);
        }
    }

    /**
     * *************************** 功能菜单 start ************************************
     */
    public void createMultiContactSelector() {

        // Public entry that asks the bottom fragment to finish with the selection; it does nothing
        // unless the type is 1, 65543 or 6.
        if (null == options || (options.type != 1 &&
                options.type != 65543 &&
                options.type != 6)) {
            return;
        }

        if (null != bottomFragment) {
            bottomFragment.finishWithSelection();
        }
    }

    /**
     * Back handling: first collapses an open search, then pops one breadcrumb level; returns false
     * when neither consumed the key.
     */
    public boolean createTeamTypeSelector() {
        if (createTeamOnlySelector()) {
            return true;
        }

        return navigationFragment != null && navigationFragment.onBackKeyDown();
    }

    public boolean createTeamOnlySelector() {
        // Clears the query without submitting, then collapses the search view; returns true only
        // when it was expanded.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            return true;
        }
        return false;
    }

    private View findViewInRoot(int resId) {
        // getView() is used, so this works only after onCreateView has returned a view.
        return getView().findViewById(resId);
    }

    /**
     * Exposes the bottom fragment that holds the current selection.
     */
    public BottomSelectFragment createEmailSelector() {
        return bottomFragment;
    }

    /**
     * *************************** 功能菜单 end ************************************
     */

    // 载入数据
    private void reloadData() {
        // Always forces a full load for the provider's current id.
        adapter.load(true);
    }

    public void createSelectTeamCustomization() {
        // Pre-selection from options: in department mode the ids mark departments; otherwise they
        // mark accounts, and with isContainDepartmentId the same list also marks departments.
        if (options.alreadySelectedAccounts != null) {
            if (options.isGetDepartment) {
                adapter.setSelectedDepartments(options.alreadySelectedAccounts);
            } else {
                adapter.setSelectedAccounts(options.alreadySelectedAccounts);

                if (options.isContainDepartmentId) {
                    adapter.setSelectedDepartments(options.alreadySelectedAccounts);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public List<IContact> createAddMemberSelector() {
        // For these types options.extra is cast to a list of IContact and becomes the whole
        // selection through createAdminSelector, and an empty list is returned; null extra means
        // clearing the selection.
        if (options.type == 65542
                || options.type == 6
                || options.type == 1
                || options.type == 65543) {
            List<IContact> otherContacts = (List<IContact>) options.extra;
            if (otherContacts == null) {
                otherContacts = new ArrayList<>();
            }

            createAdminSelector(otherContacts);
            return new ArrayList<>(0);
        }

        // For other types the result is the contact of every item the adapter builds.
        List<IContact> contacts = new ArrayList<>();

        for (ContactItem item : adapter.buildItems()) {
            contacts.add(item.getContact());
        }
        return contacts;
    }

    @Override
    public void onDepartmentRemoved(String s) {
        // Keeps the adapter's department checkmarks in sync when the bottom fragment removes a
        // department.
        adapter.deselectDepartment(s);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long id) {

        // The click position includes header views, so it is shifted to the adapter's index.
        i -= listView.getHeaderViewsCount();

        BaseContactItem item = (BaseContactItem) adapter.getItem(i);
        if (item == null) {
            return;
        }
        int type = item.getItemType();

        // Function rows: the phone-contact row asks for the contacts permission, the contacts row
        // opens a derived selector with the current selection, and any other row goes to the
        // customization.
        if (type == 0 && item == FuncItem.FUNC_PHONE_CONTACT) {
            requestContactsPermission();
            return;
        }

        if (type == 0 && item == FuncItem.FUNC_CONTACTS) {
            SelectorOptions redirectOptions = SelectorFactory.deriveSelector(options, bottomFragment.getAllSelected());
            // The derived options carry the bottom fragment's current selection into the new
            // selector, which is launched with request code 8.
            SelectorFactory.launch(getContext(), redirectOptions, 8);
            return;
        }

        if (type == 0 && customization != null) {
            customization.onFuncItemClick(getActivity(), item);
            return;
        }

        // 进入下一级，并记住上一级的scroll position
        if (item.getItemType() == 7) {
            if (!options.isGetDepartment && (!options.multi || !options.isCanSelectDepartment)) {
                // The flag and the scroll save come before changing the provider id, so
                // onLoadFinished can restore this level's position when the user comes back.
                reloadPending = true;
                saveScrollPosition();
                Department department = ((DepartmentContact) ((ContactItem) item).getContact()).getDepartment();
                navigationFragment.addItem(department.getDeptId(), department.getName());
                dataProvider.setId(department.getDeptId());
                reloadData();
                return;
            }

            // Department rows that are neither navigable nor selectable ignore the click.
            if (!options.isCanSelectDepartment) {
                return;
            }
        }

        if (options.multi) {
            toggleItemSelection(i, item);
        } else {
            selectItem(item);
        }

        // Both the list and the bottom bar are refreshed after every selection change.
        adapter.notifyDataSetChanged();

        bottomFragment.refreshState();
    }

    /**
     * Overwrites the slot for the current depth, or appends when the index is past the end, e.g.
     * with 1 stored pair and index 1, set throws and the pair is added.
     */
    private void saveScrollPosition() {
        Pair<Integer, Integer> pos = currentScrollPosition();
        try {
            scrollPositions.set(navigationFragment.getCurrentIndex(), pos);
        } catch (IndexOutOfBoundsException e) {
            scrollPositions.add(pos);
        }
    }

    private Pair<Integer, Integer> currentScrollPosition() {
        // The first visible child's top gives the pixel offset that setSelectionFromTop uses
        // later.
        View v = listView.getChildAt(0);
        return Pair.create(listView.getFirstVisiblePosition(), v.getTop());
    }

    private void requestContactsPermission() {
        // Not yet denied: the permission activity is started for READ_CONTACTS with request code
        // 107; otherwise the read-contacts dialog is shown.
        if (!SelectorHelper.isContactsPermissionDenied(getActivity())) {
            PermisionActivity.start(getActivity(), "android.permission.READ_CONTACTS", 107);
        } else {
            SelectorHelper.showReadContactsDialog(getActivity());
        }
    }

    /**
     * ******************************** 选择对象 ***********************************
     */
    // 单选
    protected void selectItem(BaseContactItem item) {
        // Only ContactItem rows carry a contact; other rows are ignored.
        if (!(item instanceof ContactItem)) {
            return;
        }

        IContact contact = ((ContactItem) item).getContact();

        // 如果是团队的话，则需要拉取群成员
        if (options.type == 2 && options.isGetTeamMember) {
            String teamId = contact.getContactId();
            Team team = TeamCache.getInstance().getTeam(teamId);
            List<TeamMember> members = TeamCache.getInstance().getMembersInTeam(team.getId());
            if (team.getMemberCount() > members.size()) {
                TeamCache.getInstance().requestMemberList(team.getId());
                pendingItem = item;
                LoadingDialog.show(getContext(), "");
                return;
            } else {
                // Reached once the cache is complete, including on the retry, so the pending item
                // and the loading dialog are cleared.
                pendingItem = null;
                LoadingDialog.dismiss();
            }
        }

        List<IContact> contactList = new ArrayList<>(1);
        contactList.add(contact);

        // When SelectorResultHandler handles the selection, no result goes through the bottom
        // fragment.
        if (SelectorResultHandler.dispatchSelection(getActivity(), options, contactList)) {
            return;
        }

        ArrayList<String> ids = new ArrayList<>(1);
        ArrayList<String> names = new ArrayList<>(1);
        ArrayList<Integer> contactTypes = new ArrayList<>(1);

        // Phone-book contacts are identified by their GUID instead of the contact id.
        if (contact instanceof ContactsContact && ((ContactsContact) contact).getContact() != null) {
            ids.add(((ContactsContact) contact).getContact().getGuid());
        } else {
            ids.add(contact.getContactId());
        }

        if (options.isContainDepartmentId && options.alreadySelectedAccounts != null
                && options.alreadySelectedAccounts.size() > 0) {
            // Already-selected ids are appended after the chosen id, so ids can hold more entries
            // than names and contactTypes.
            ids.addAll(options.alreadySelectedAccounts);
        }

        names.add(contact.getDisplayName());
        contactTypes.add(contact.getContactType());

        bottomFragment.deliverResult(ids, names, contactTypes, contactList);
    }

    protected void toggleItemSelection(int i, BaseContactItem item) {
        // Disabled rows cannot be toggled.
        if (!adapter.isEnabled(i)) {
            return;
        }

        IContact contact = null;
        if (item instanceof ContactItem) {
            contact = ((ContactItem) item).getContact();
        }

        // Deselecting also removes the contact from the bottom fragment when the row has one.
        if (adapter.isItemSelected(i)) {
            // 取消选中
            adapter.deselectItem(i);

            if (contact != null) {
                bottomFragment.removeContact(contact);
            }
        } else {
            // 选中
            // 已选中上级部门时不可再选
            if (item.getItemType() == 7) {
                // A department cannot be selected while any of its ancestors is selected, e.g.
                // ancestors [A, B] with B in the bottom bar shows a toast and stops.
                List<String> list = DepartmentDataCache.getInstance().getSuperDepartmentIds(contact.getContactId());
                if (list != null && bottomFragment != null) {
                    List<IContact> contacts = bottomFragment.getSelectedDepartments();
                    for (IContact department : contacts) {
                        boolean isAlReadyParent = false; // 是否父类型

                        if (list.contains(department.getContactId())) {
                            isAlReadyParent = true;
                        }
                        if (isAlReadyParent) {
                            ToastUtils.showToast(getString(R.string.parent_depart_already_select));
                            return;
                        }
                    }
                }
            }

            // The count limit is checked against the bottom fragment, e.g. maxSelectNum 3 with 3
            // selected shows maxSelectedTip and selects nothing.
            if (bottomFragment.getSelectedCount() < options.maxSelectNum) {
                adapter.selectItem(i);

                if (contact != null) {
                    bottomFragment.addContact(contact);
                }
            } else {
                ToastUtils.showToast(getContext(), options.maxSelectedTip);
            }

            // The search is cleared after every selection attempt, including one stopped by the
            // count limit.
            clearSearchQuery();
        }
    }

    private void clearSearchQuery() {
        // hack：清空搜索状态
        if (!TextUtils.isEmpty(query) && searchView != null) {
            searchView.setQuery("", true);
            searchView.setIconified(true);
            showKeyboard(false);
        }
    }

    /**
     * **************************** 数据查询 ****************************
     */
    @Override
    public boolean onQueryTextChange(String s) {
        // An empty query restores the full list; any other text filters the adapter.
        query = s; // 记录下来用于在toggle时使用

        if (TextUtils.isEmpty(s)) {
            adapter.load(true);
        } else {
            adapter.query(s);
        }
        return true;
    }

    /**
     * ***************************** 全选 *******************************
     */
    @Override
    public int getSelectedCount() {
        // Delegates to the adapter's selection state, which the select-all row reads.
        return adapter.getSelectionState();
    }

    @Override
    public void setAllSelected(boolean isSelectedAll) {
        // In department mode, select-all is refused when the current department or any ancestor is
        // already selected; the root "0" is never checked. E.g. current D with ancestors [A] gives
        // [A, D], and a selected D shows a toast.
        if (options.isGetDepartment && isSelectedAll && navigationFragment != null && bottomFragment != null) {
            String currentDepId = navigationFragment.getCurrentDepId();
            if (!"0".equals(currentDepId)) {
                List<String> list = DepartmentDataCache.getInstance().getSuperDepartmentIds(currentDepId);
                if (list == null) {
                    // A null ancestor list is replaced so the current department can still be
                    // added to it.
                    list = new ArrayList<>(1);
                }
                list.add(currentDepId);
                List<IContact> contacts = bottomFragment.getSelectedDepartments();
                for (IContact department : contacts) {
                    boolean isAlReadyParent = false; // 是否父类型

                    if (list.contains(department.getContactId())) {
                        isAlReadyParent = true;
                    }
                    if (isAlReadyParent) {
                        ToastUtils.showToast(getString(R.string.parent_depart_already_select));
                        return;
                    }
                }
            }
        }

        // After the adapter flips its rows, the enabled ContactItem rows are collected, skipping
        // departments when they are not selectable, and added to or removed from the bottom
        // fragment.
        adapter.selectAllItems(isSelectedAll);

        List<IContact> selectedAll = new ArrayList<>();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            if (!adapter.isEnabled(i)) {
                continue;
            }

            BaseContactItem item = (BaseContactItem) adapter.getItem(i);
            if (item.getItemType() == 7 && !options.isCanSelectDepartment) {
                continue;
            }

            if (item instanceof ContactItem) {
                IContact contact = ((ContactItem) item).getContact();
                if (contact != null) {
                    selectedAll.add(contact);
                }
            }
        }
        if (isSelectedAll) {
            bottomFragment.addContacts(selectedAll);
        } else {
            bottomFragment.removeContacts(selectedAll);
        }

        adapter.notifyDataSetChanged();

        bottomFragment.refreshState();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView; filtering happens in
        // onQueryTextChange.
        return false;
    }

    /**
     * Replaces the whole selection: it clears the bottom fragment and the adapter, splits the
     * contacts into department ids and account ids, and applies both. It does nothing before the
     * bottom fragment exists.
     */
    public void createAdminSelector(List<IContact> otherContacts) {
        if (bottomFragment == null) {
            return;
        }
        // 清除原有的选中
        bottomFragment.clearSelection();
        adapter.selectAllItems(false);
        List<String> accounts = new ArrayList<>();
        List<String> departmentIds = new ArrayList<>();

        for (IContact iContact : otherContacts) {
            if (iContact instanceof DepartmentContact) {
                departmentIds.add(iContact.getContactId());
            } else {
                accounts.add(iContact.getContactId());
            }
        }

        adapter.setSelectedAccounts(accounts);
        adapter.setSelectedDepartments(departmentIds);

        bottomFragment.addContacts(otherContacts);

        adapter.notifyDataSetChanged();
        bottomFragment.refreshState();
    }

    @Override
    public void onItemClick(String id, String name) {
        // A breadcrumb click loads that level; the reload flag lets onLoadFinished restore a
        // scroll saved for that depth.
        reloadPending = true;
        dataProvider.setId(id);
        reloadData();
    }

    @Override
    public void onDepartmentSelected(Department department) {
        // In department mode, a department is opened only if it has children: from the tree node
        // when cached, otherwise from child departments that pass the visibility check. Otherwise
        // the click is silently ignored.
        if (options.isGetDepartment) {
            Node node = ContactTreeCache.getInstance().getNode(department.getDeptId());
            if (node == null) {
                List<Department> departments = DepartmentDataCache.getInstance().getChildDepartments(department.getDeptId());
                if (departments == null || departments.isEmpty()) {
                    return;
                } else {
                    // 再判断下可见性
                    Iterator<Department> iterator = departments.iterator();

                    while (iterator.hasNext()) {
                        String ownerId = iterator.next().getDeptId();
                        if (!VisiblePermissionHelper.isDepartVisible(ownerId, false)) {
                            iterator.remove();
                        }
                    }
                    if (departments.isEmpty()) {
                        return;
                    }
                }
            } else {
                if (node.getChildDepNum() == 0) {
                    return;
                }
            }
        }

        // Same push sequence as a department row click: flag, save scroll, add breadcrumb, switch
        // id, reload.
        reloadPending = true;
        saveScrollPosition();
        navigationFragment.addItem(department.getDeptId(), department.getName());
        dataProvider.setId(department.getDeptId());
        reloadData();
    }

    @Override
    public void onPopScrollPosition(int index, int count) {
        // Keeps the entries for levels 0 through index, e.g. index 1 with 4 stored pairs keeps 2.
        scrollPositions = scrollPositions.subList(0, index + 1);
    }
}
