/*
 * Runs a search screen where typed text passes through a text watcher into a grouped adapter,
 * which gets its rows from a data provider. The launching intent carries a SearchOption and,
 * optionally, a list of server-side results to reuse once. The option sets the item types, the
 * per-type limits and an optional preset query. A server-side user search is started from a result
 * row. Its reply arrives in onReceiveRemote, is turned into contact items kept in
 * cloudSearchResult, and the current query is rerun so the provider returns those items for type
 * 0. Tapping a row opens a profile or a chat, or starts a nested instance of this screen with a
 * narrower option.
 */
package im.yixin.b.qiye.module.contact.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.widget.ClearableEditText;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.VisiblePermissionHelper;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.viewholder.LabelViewHolder;
import im.yixin.b.qiye.module.contact.viewholder.MsgRecordViewHolder;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.session.search.SessionSearcher.SessionSearchItem;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.display.TeamManager;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.SearchUserListReqInfo;
import im.yixin.b.qiye.network.http.res.SearchUserListResInfo;
import im.yixin.b.qiye.network.http.trans.GetVisiblePermissionTrans;
import im.yixin.b.qiye.network.http.trans.SearchUserListTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class GlobalSearchActivity extends TActionBarActivity implements AdapterView.OnItemClickListener {

    private ImageView backBtn;
    private ClearableEditText searchView;
    private GlobalSearchAdapter mAdapter;
    private ContactSearchDataProvider dataProvider;
    private View mBackgroundView;
    private View mRootView;
    private ListView mListView;
    private View mEmptyView;

    private SearchOption option;

    /**
     * Set to true when the server-search row is tapped and reset to false on every text change.
     */
    private boolean isLoading = false; // 自己用于判断，不暴露

    /**
     * Server results already converted to contact items. While non-null, the provider serves them
     * for type 0. Each text change clears this field, and it is refilled from the intent extra or
     * from a network reply.
     */
    private ArrayList<BaseContactItem> cloudSearchResult;
    /**
     * Raw server reply kept while visibility-permission info is not yet available. It is converted
     * once the permission reply (action 2122) arrives.
     */
    private List<SearchUserListResInfo.SearchResult> results;
    private long lastClickTime = 0;
    private static final String EXTRA_OPTION = "EXTRA_OPTION";
    private static final String EXTRA_CLOUD_RESULT = "EXTRA_CLOUD_RESULT";
    /**
     * Static, so it is shared by every instance. onResume stores the resumed instance's hashCode
     * here, so only the most recently resumed screen in a stack of nested searches handles
     * user-search replies.
     */
    private static int objectId = 0;
    /**
     * A click that comes within this many milliseconds of the last accepted click is ignored.
     */
    public static final int MIN_CLICK_DELAY_TIME = 800;

    public SearchOption getOption() {
        return option;
    }

    /** 全局搜索 */
    public static final void start(Context context) {
        // Default launch: no preset query, types 1, 2 and 8, a limit of three each, and "more"
        // rows enabled.
        start(context, new SearchOption(null, new int[]{1, 2, 8},
                new int[]{3, 3, 3}, true), null);
    }

    // 联系人和群
    public static final void startForContacts(Context context) {
        start(context, new SearchOption(null, new int[]{1, 2}, new int[]{3, 3}, true), null);
    }

    /**
     * The option and, when given, the result list go into the intent through the Serializable
     * overload. An ArrayList is written only if every item in it can be serialized.
     */
    public static final void start(Context context, SearchOption option, ArrayList<BaseContactItem> searchResult) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_OPTION, option);
        if(searchResult != null){
            intent.putExtra(EXTRA_CLOUD_RESULT,searchResult);
        }
        intent.setClass(context, GlobalSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must be found before listeners are attached to them. initView reads the option and
        // may set preset text, and the watcher dereferences option, so initView has to run before
        // any text change.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.global_search_layout);
        findViews();
        setViewListeners();
        initView();
    }

    private void setViewListeners() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalSearchActivity.this.onBackPressed();
            }
        });

        // onTextChanged records whether the edit was a deletion and whether it cut into the
        // session prefix. afterTextChanged then consumes those flags.
        TextWatcher textWatcher = new TextWatcher() {

            boolean removeLocalSearchPrefix = false;
            boolean isDeleteAction = false;
            int deletedCount = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                removeLocalSearchPrefix = false;
                // When more characters were replaced than inserted, the edit is a net deletion of
                // before - count characters.
                isDeleteAction = before > count;
                deletedCount = before - count;
                // 删除操作落在本地搜索前缀内时，需要整体恢复前缀
                if (isDeleteAction && option.localSearchInfo != null) {
                    // end is the offset just after the inserted text. If it lands inside [prefix
                    // start, prefix end), the deletion removed part of the prefix. Example: prefix
                    // "Ab:" spans 0..3, and deleting "b" gives start 1, count 0, so end is 1,
                    // which lies inside the prefix.
                    int end = start + count;
                    if (end >= option.localSearchInfo.start && end < option.localSearchInfo.end) {
                        removeLocalSearchPrefix = true;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // The watcher detaches itself while it edits s, so the delete and insert below
                    // do not call it again. It is re-added right after.
                    searchView.removeTextChangedListener(this);
                    if (removeLocalSearchPrefix) {
                        removeLocalSearchPrefix = false;
                        // The text has already been shortened, so end is moved back by the deleted
                        // count. Example: prefix "Dev:" (0..4), user deletes ":" → "Dev",
                        // delete(0, 3) → "", insert at start → "Dev:".
                        s.delete(option.localSearchInfo.start, Math.min(s.toString().length(), option.localSearchInfo.end - deletedCount));
                        s.insert(option.localSearchInfo.start, option.localSearchInfo.prefix);
                    }
                    searchView.addTextChangedListener(this);

                    // Trimming and collapsing runs of spaces turns "  a   b " into "a b" before
                    // the query.
                    String newText = s.toString().trim();
                    newText = newText.replaceAll(" +", " ");
                    // In a single-session search, the prefix is normalised the same way and
                    // stripped from the front, so "Dev:hello" queries "hello".
                    if (option.localSearch && option.localSearchInfo != null) {
                        String prefix = option.localSearchInfo.prefix == null ? option.localSearchInfo.prefix : option.localSearchInfo.prefix.replaceAll(" +", " ");
                        if (newText.indexOf(prefix) == 0) {
                            newText = newText.substring(prefix.length());
                        }
                    }

                    // Results passed in the intent are used only for the first non-empty query.
                    // Removing the extra stops later edits from reusing them.
                    cloudSearchResult = null;
                    // 查询时取出传入的云端搜索结果
                    if (!TextUtils.isEmpty(newText) && getIntent().hasExtra(EXTRA_CLOUD_RESULT)){
                        cloudSearchResult = (ArrayList<BaseContactItem>) getIntent().getSerializableExtra(
                                EXTRA_CLOUD_RESULT);
                        getIntent().removeExtra(EXTRA_CLOUD_RESULT);
                    }
                    // Resets the cloud-search state to 0, so the server-search row can send a new
                    // request for the new text.
                    mAdapter.setCloudSearchState(0);
                    isLoading = false;
                    // Blank text hides both the list and the empty view and runs no query.
                    if (StringUtils.isBlank(newText)) {
                        mListView.setVisibility(View.GONE);
                        mEmptyView.setVisibility(View.GONE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        mAdapter.query(newText);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        searchView.addTextChangedListener(textWatcher);

        mListView.setOnItemClickListener(this);
        // Touching the list hides the keyboard. Returning false lets scrolling and item clicks
        // still happen.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                showKeyboard(false);
                return false;
            }
        });

        // 点击空白区域返回
        mRootView = findViewById(R.id.global_search_root);
        // A press that reaches the root view closes the screen; the press is consumed so nothing
        // else handles it.
        mRootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    finish(); // 点中页面，直接结束activity
                    return true;
                }
                return false;
            }
        });

    }

    private void findViews() {
        backBtn = (ImageView) findViewById(R.id.back_btn);
        searchView = (ClearableEditText) findViewById(R.id.search_view);
        mListView = (ListView) findViewById(R.id.searchResultList);
        mEmptyView = findView(R.id.empty_view);
    }

    private void initView() {
        // The option is read here and by the watcher, so every launching intent has to carry
        // EXTRA_OPTION.
        option = (SearchOption) getIntent().getSerializableExtra(EXTRA_OPTION);
        searchView.requestFocus();
        searchView.setHint(getSearchTextHint());
        initAdapter();
        mListView.setVisibility(View.GONE);
        mListView.setAdapter(mAdapter);

        if (!TextUtils.isEmpty(option.query)) {
            // The preset text goes through the text watcher, which runs the query. The cursor is
            // then moved to the end of the text.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    searchView.setText(option.query);
                    searchView.setSelection(option.query.length());
                }
            }, 200);
        } else {
            showKeyboardDelayed(searchView);
        }
    }

    private void initAdapter() {
        SearchGroupStrategy strategy = new SearchGroupStrategy();
        // For type 0, while server results exist and the keyword is non-empty, the provider
        // returns up to showMax[0] of them, plus a -3 "more" row when show-more is on and there
        // are extra results. Example: 5 results with a limit of 3 give 3 items and a -3 row. With
        // show-more off, the list is cleared after one use, so later queries fall back to the
        // parent provider.
        dataProvider = new ContactSearchDataProvider(option){
            @Override
            public List<BaseContactItem> provide(SearchQuery queryInfo, int type) {
                if(type == 0 && cloudSearchResult != null && queryInfo != null &&
                        !TextUtils.isEmpty(queryInfo.keyword)) {
                    List<BaseContactItem> results = new ArrayList<>();
                    for (int i = 0; i < cloudSearchResult.size() && i < option.showMax[0]; i++){
                        results.add(cloudSearchResult.get(i));
                    }
                    if (option.isShowMore && cloudSearchResult.size() > option.showMax[0]) {
                        results.add(new MoreItem(-3));
                    }
                    if (!option.isShowMore){
                        cloudSearchResult = null;
                    }
                    // An empty server list yields a single -7 row and sets the cloud-search state
                    // to 2.
                    if (results.size() == 0){
                        mAdapter.setCloudSearchState(2);
                        results.add(new MoreItem(-7));
                    }
                    return results;
                } else {
                    return super.provide(queryInfo, type);
                }
            }

        };

        // After each load, the empty view's visibility follows the adapter's empty flag.
        mAdapter = new GlobalSearchAdapter(this, strategy, dataProvider) {
            @Override
            protected void onPostLoad(boolean empty, String queryString, boolean addTopInputItem, int viewMode) {
                super.onPostLoad(empty, queryString, addTopInputItem, viewMode);
                updateEmptyView(empty, queryString, viewMode);
            }
        };

        // Maps each item type to its view-holder class. Types 1 and 65536 share the contact
        // holder, and -3, -4 and -9 share MoreViewHolder, which picks its text by type.
        mAdapter.addViewHolder(-1, LabelViewHolder.class);
        mAdapter.addViewHolder(1, ContactSearchViewHolder.class);
        mAdapter.addViewHolder(65536, ContactSearchViewHolder.class);
        mAdapter.addViewHolder(2, TeamSearchViewHolder.class);
        mAdapter.addViewHolder(-3, MoreViewHolder.class);
        mAdapter.addViewHolder(-4, MoreViewHolder.class);
        mAdapter.addViewHolder(-7, CloudMoreViewHolder.class);
        mAdapter.addViewHolder(8, MsgRecordViewHolder.class);
        mAdapter.addViewHolder(-9, MoreViewHolder.class);
        mAdapter.addViewHolder(-10, LocalSearchChatViewHolder.class);

    }

    /**
     * Only the empty flag is used; the query and view mode are ignored.
     */
    private void updateEmptyView(boolean empty, String queryContent, int viewMode) {
        mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * One type gets that type's own hint, with a generic hint for unknown types. Exactly two types
     * always get the contacts-and-teams hint, whichever two they are. Any other count gets the
     * contacts, teams and messages hint.
     */
    private String getSearchTextHint() {

        if (option.types.length == 1) {
            if (option.types[0] == 1) {
                return getString(R.string.search_contact);
            } else if (option.types[0] == 2) {
                return getString(R.string.search_team);
            } else if (option.types[0] == 8) {
                return getString(R.string.global_search_msg_history);
            }

            return AppState.getStringRes(R.string.search);
        } else if (option.types.length == 2) {
            return getString(R.string.search_contact_team);
        } else {
            return getString(R.string.search_contact_team_msg);
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Action 2076 carries a user-search transaction, and action 2122 carries a
        // visibility-permission transaction.
        switch (remote.getAction()) {
            case 2076:
                // A reply is dropped unless this instance is the one most recently resumed.
                if (objectId != hashCode()) {
                    break;
                }
                SearchUserListTrans transReceive = (SearchUserListTrans) remote.getPayload();
                SearchUserListReqInfo req = (SearchUserListReqInfo) transReceive.getReqData();
                HttpResHintUtils.showHint(this, transReceive);
                LoadingDialog.dismiss();
                // The reply is applied only if it succeeded and its keyword still equals the
                // adapter's current keyword, so replies for older text are discarded.
                if (transReceive.isSuccess() && TextUtils.equals(mAdapter.getQuery().keyword,req.getKeyword())) {
                    SearchUserListResInfo result = (SearchUserListResInfo) transReceive.getResData();
                    results = result.getList();
                    // When visibility info is already known, the results are converted and the
                    // query is rerun now. Otherwise the raw list waits in results until the
                    // permission reply arrives.
                    if (VisiblePermissionHelper.visibleInfo != null || AccountPrefs.getUpdateVisibleTimetag() != 0){
                        cloudSearchResult = createSearchItem(results);
                        mAdapter.query(mAdapter.getQuery().keyword);
                        results = null;
                    }
                }
                break;
            case 2122:
                GetVisiblePermissionTrans trans = (GetVisiblePermissionTrans) remote.getPayload();
                // The permission reply is not filtered by objectId. Any instance holding pending
                // raw results converts them and requeries.
                if(trans.isSuccess()){
                    if(results !=null) {
                        cloudSearchResult = createSearchItem(results);
                        mAdapter.query(mAdapter.getQuery().keyword);
                        results = null;
                    }
                }
                break;
        }
    }

    /**
     * Sorts the list in place and skips the current account's own entry. Rows with the same guid
     * that end up adjacent are merged into one contact holding several department entries.
     * Example: rows (g1,d1), (g1,d2), (g2,d3) give two items, the first with two departments.
     */
    private ArrayList<BaseContactItem> createSearchItem(List<SearchUserListResInfo.SearchResult> results) {
        ArrayList<BaseContactItem> items = new ArrayList<>();
        if (results == null){
            return items;
        }

        Collections.sort(results);
        Contact lastContact = null;
        for (SearchUserListResInfo.SearchResult result : results) {
            if(TextUtils.equals(AppState.getAccount(), result.getU())){
                continue;
            }
            // A new contact starts whenever the guid differs from the previous row's guid.
            if (lastContact == null || !TextUtils.equals(lastContact.getGuid(), result.getG())) {
                lastContact = new Contact();
                lastContact.setContactId(result.getC());
                // A user id is set only when the value is non-empty and not "0". Such contacts
                // keep no user id, and a click then opens their profile by contact id.
                if(TextUtils.isEmpty(result.getU()) || TextUtils.equals("0",result.getU())){
                }else{
                    lastContact.setUserId(result.getU());
                }
                lastContact.setName(result.getN());
                lastContact.setIcon(result.getI());
                lastContact.setEmail(result.getE());
                lastContact.setGuid(result.getG());
                lastContact.setState(result.getS());
                List<Contact.DepInfo> infos = new ArrayList<>();
                Contact.DepInfo info = new Contact.DepInfo();
                info.setDepId(result.getD());
                info.setContactId(result.getC());
                info.setState(result.getS());
                infos.add(info);
                lastContact.setDepInfos(infos);
                // When visibility filtering is on (canSearch == 2), a hidden contact is left out.
                // It still becomes lastContact, so later rows with its guid merge into it and also
                // stay out of the list.
                if(AccountPrefs.getCanSearch() == 2 && !VisiblePermissionHelper.visible(lastContact)){
                    continue;
                }
                ContactsContact contactsContact = new ContactsContact(lastContact);
                ContactItem contactItem = new ContactItem(contactsContact, 1);
                items.add(contactItem);
            } else{
                // Each extra row adds a department entry. The contact's state takes the row's
                // state unless it is already 1 or 5, so those two values stick once reached.
                List<Contact.DepInfo> infos = lastContact.getDepInfos();
                Contact.DepInfo info = new Contact.DepInfo();
                info.setDepId(result.getD());
                info.setContactId(result.getC());
                info.setState(result.getS());
                infos.add(info);
                lastContact.setDepInfos(infos);
                if(lastContact.getState().intValue() != 1 && lastContact.getState().intValue() != 5){
                    lastContact.setState(result.getS());
                }
            }
        }
        return items;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this instance as the one that handles user-search replies.
        objectId = hashCode();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Debounces clicks by wall-clock time. lastClickTime moves only when a click is accepted.
        long currentClickTime = Calendar.getInstance().getTimeInMillis();

        if((currentClickTime - lastClickTime) > MIN_CLICK_DELAY_TIME){
            lastClickTime = currentClickTime;
            BaseContactItem item = (BaseContactItem) mAdapter.getItem(position);
            int itemType = item.getItemType();
            switch (itemType) {
                case 1:
                case 65536:
                    // A contact with a user id opens its profile by user id (flag true); otherwise
                    // it opens by contact id (flag false).
                    Contact contact = ((ContactsContact) ((ContactItem) item).getContact()).getContact();
                    if (!TextUtils.isEmpty(contact.getUserId())) {
                        ProfileCardActivity.start(this, contact.getUserId(), true);
                    } else {
                        ProfileCardActivity.start(this, contact.getContactId(), false);
                    }
                    break;
                case 2:
                    // A team row opens the team chat and closes the search screen.
                    SessionLauncher.openTeamSession(this, ((ContactItem) item).getContact().getContactId(), null);
                    finish();
                    break;
                case -3:
                    // The contacts "more" row opens a contacts-only search limited to 50 rows. It
                    // passes on the server results so they show again there.
                    GlobalSearchActivity.start(this, new SearchOption(mAdapter.getQuery().keyword, new int[]{1}, new int[]{50}, false), cloudSearchResult);
                    break;
                case -4:
                    GlobalSearchActivity.start(this, new SearchOption(mAdapter.getQuery().keyword, new int[]{2}, new int[]{50}, false), null);
                    break;
                case -7:
                    // A request is sent only in state 0. Moving to state 1 and redrawing blocks
                    // repeat requests until the next text change resets the state. Permission info
                    // is also fetched when none is known.
                    isLoading = true;
                    if (mAdapter.getCloudSearchState() == 0) {
                        mAdapter.setCloudSearchState(1);
                        mAdapter.notifyDataSetChanged();
                        FNHttpClient.searchUserList(mAdapter.getQuery().keyword);
                        if (VisiblePermissionHelper.visibleInfo == null && AccountPrefs.getUpdateVisibleTimetag() == 0){
                            FNHttpClient.getVisiblePermission();
                        }
                    }
                    break;
                case 8:
                    // A team chat is rejected with a toast if the team was removed, is missing
                    // from the cache, or is not the user's team.
                    if (item instanceof SessionSearchItem) {
                        SessionSearchItem searchItem = (SessionSearchItem) item;
                        if (searchItem == null || searchItem.getRecord() == null) {
                            return;
                        }

                        if (searchItem.getRecord().getSessionType() == SessionTypeEnum.Team) {
                            boolean teamReject = false;
                            if (TeamManager.getInstance().isTeamRemoved(searchItem.getRecord().getSessionId())) {
                                teamReject = true;
                            } else {
                                Team team1 = TeamCache.getInstance().getTeam(searchItem.getRecord().getSessionId());
                                teamReject = (team1 == null || !team1.isMyTeam());
                            }
                            if (teamReject) {
                                ToastUtils.showToast(this, R.string.session_not_exist);
                                return;
                            }
                        }

                        // More than one matching message opens a search within that chat. A single
                        // match opens the chat at that message.
                        if (searchItem.getRecord().getCount() > 1) {
                            skipMsgSessionSearch(searchItem);
                        } else {
                            skipMsgSession(searchItem.getRecord().getMessage());
                        }
                    }

                    break;
                case -9:
                    GlobalSearchActivity.start(this, new SearchOption(mAdapter.getQuery().keyword, new int[]{8},
                            new int[]{50}, false), null);
                    break;

            }
        }
    }

    /**
     * Builds a message-only option that searches within one chat with no row limit. The query is
     * prefixed with "<chat title>:", and the prefix span runs from 0 to the prefix length.
     * Example: title "Dev" and keyword "hi" give query "Dev:hi" with span 0..4. The watcher strips
     * that prefix for searching and restores it if a deletion cuts into it.
     */
    private void skipMsgSessionSearch(SessionSearchItem searchItem) {
        if (searchItem == null){
            return;
        }
        SearchOption option = new SearchOption(mAdapter.getQuery().keyword, new int[]{8},
                new int[]{Integer.MAX_VALUE}, false);
        option.localSearch = true;
        option.localSearchSession = searchItem.getRecord().getSessionId();
        option.localSearchSessionType = searchItem.getRecord().getSessionType();

        SearchOption.LocalSearchInfo localSearchInfo = new SearchOption.LocalSearchInfo();
        String title = SessionNames.getSessionTitle(option.localSearchSession, option.localSearchSessionType);
        localSearchInfo.prefix = title + ":";

        option.localSearchInfo = localSearchInfo;

        if (localSearchInfo.prefix != null) {
            option.query = localSearchInfo.prefix + option.query;

            localSearchInfo.start = 0;
            localSearchInfo.end = localSearchInfo.start + localSearchInfo.prefix.length();
        }

        GlobalSearchActivity.start(this, option, null);
    }
    /**
     * A null message shows a toast and keeps the screen open. Team and one-to-one chats open at
     * the message. Any other session type just closes the screen.
     */
    private void skipMsgSession(IMMessage message) {
        if (message == null) {
            ToastUtils.showToast(this, AppState.getStringRes(R.string.session_msg_replied_none));
            return;
        }

        if (message.getSessionType() == SessionTypeEnum.Team) {
            SessionLauncher.openTeamSession(this, message.getSessionId(), message);
        } else if (message.getSessionType() == SessionTypeEnum.P2P) {
            SessionLauncher.openSessionWithMessage(this, message.getSessionId(), message);
        }

        finish();
    }

    /**
     * Registers group keys with their order numbers and titles. belongs maps each row's item type
     * to one of these groups.
     */
    private class SearchGroupStrategy extends ContactGroupStrategy {

        public static final String GROUP_CONTACG = "CONTACT";
        public static final String GROUP_BIZ = "BIZ";
        public static final String GROUP_TEAM = "TEAM";
        public static final String GROUP_MSG_HISTORY = "MSG_HISTORY";

        public static final String GROUP_CONTACTS_MORE = "GROUP_CONTACTS_MORE";
        public static final String GROUP_TEAMS_MORE = "GROUP_TEAMS_MORE";

        SearchGroupStrategy(){
            add("?", 0, "");

            add(GROUP_CONTACG, 1, getString(R.string.group_colleague));
            add(GROUP_CONTACTS_MORE, 2, "");

            add(GROUP_TEAM, 3, getString(R.string.group_team));
            add(GROUP_TEAMS_MORE, 4, "");

            add(GROUP_BIZ, 5, getString(R.string.group_more));

            add(GROUP_MSG_HISTORY,6,AppState.getStringRes(R.string.auto_gen_stringid527));
        }

        /**
         * Type -7 shares the colleague group with type 1, so the server-search row sits under
         * contacts. Type 65536 and any other unlisted type fall into the "?" group.
         */
        @Override
        public String belongs(BaseContactItem item) {
            int type = item.getItemType();
            switch (type) {
                case 8:
                case -10:
                case -9:
                    return GROUP_MSG_HISTORY;
                case -3:
                    return GROUP_CONTACTS_MORE;
                case -4:
                    return GROUP_TEAMS_MORE;
                case 2:
                    return GROUP_TEAM;
                case 1:
                case -7:
                    return GROUP_CONTACG;
            }
            return "?";
        }
    }

}
