/*
 * Shows one department level of the contact tree as a sectioned, searchable list, with a
 * navigation fragment holding the breadcrumb of opened departments. Tapping a department saves the
 * list's scroll position for the current level, pushes a breadcrumb, points the DataProvider at
 * the new id and reloads the ContactDataAdapter. When the adapter finishes loading, onPostLoad
 * resets the list to the top and, if a position was saved for the level now shown, scrolls back to
 * it. listPositions holds one saved position per breadcrumb level and is kept in step with the
 * navigation fragment's current index. Search text swaps the adapter between a full load and a
 * query.
 */
package im.yixin.b.qiye.module.contact;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.item.NullContactItem;
import im.yixin.b.qiye.module.contact.item.SeperateItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.model.ContactsContact;
import im.yixin.b.qiye.module.contact.model.DepartmentContact;
import im.yixin.b.qiye.module.contact.provider.DataProvider;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.contact.viewholder.ContactListViewHolder;
import im.yixin.b.qiye.module.contact.viewholder.DepaartmentViewHolder;
import im.yixin.b.qiye.module.contact.viewholder.LabelViewHolder;
import im.yixin.b.qiye.module.contact.viewholder.NullContactViewHolder;
import im.yixin.b.qiye.module.contact.viewholder.SeperateViewHolder;
import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.fragment.TabFragment;
import im.yixin.b.qiye.common.ui.views.watermark.Watermark;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class ContactListFragment  extends TabFragment implements AdapterView.OnItemClickListener,
        SearchView.OnQueryTextListener, NavigationFragment.OnItemClickListener,
        NavigationFragment.OnPopScrollPositionListener {

    private static final String TAG = ContactListFragment.class.getSimpleName();

    private DataProvider dataProvider;
    private ContactDataAdapter mAdapter;

    private ListView mListView;
    private View mListViewBg;
    private TextView mEmptyView;
    private SearchView searchView;

    private NavigationFragment mNavigationFragment;
    private View mNavigationContent;
    private boolean isNeedToTop = false;
    private String currentDepId;

    /**
     * One (first visible adapter position, top offset in pixels) pair per breadcrumb level,
     * indexed by the navigation fragment's current index.
     */
    List<Pair<Integer, Integer>> listPositions = new ArrayList<>();
    private HttpTrans mFetchContactHttpTrans;

    /**
     * Section order for this list: my department first, then a separator, other departments,
     * another separator, pinned contacts, contacts, and then "#" and A–Z from order 6. Every
     * section label is empty, so sections are ordered but not titled.
     */
    public static final class ContactListGroup extends ContactGroupStrategy {

        public ContactListGroup() {
            add(GROUP_DEPARTMENT_ME, 0, "");
            add(GROUP_SEPERATE_MY_DEP, 1, "");
            add(GROUP_DEPARTMENT, 2, "");
            add(GROUP_SEPERATE_CON_DEP, 3, "");
            add(GROUP_CONTACTS_TOP, 4, "");
            add(ContactListGroup.GROUP_CONTACTS, 5, "");
            addABC2(6);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contacts_list, container, false);
    }

    /**
     * *************************** 生命周期 ******************************
     */

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // initNavigationFragment must run first because it sets currentDepId, which initAdapter
        // passes to the DataProvider; initAdapter must run before initViews, which attaches
        // mAdapter to the list.
        super.onActivityCreated(savedInstanceState);

        setHasOptionsMenu(true);

        // refreshTree in onDestroy is called to rebuild the tree when this screen goes away.
        if (ContactsDataCache.getInstance().isInit() && ContactTreeCache.getInstance().isInit()) {
            ContactTreeCache.getInstance().cantRefreshTree();
        }

        initNavigationFragment();
        initAdapter();
        initViews();
    }

    private void initNavigationFragment() {
        // The starting department comes from the host activity's intent extra "EXTRA_DEP_ID" and
        // may be null if the extra is absent.
        currentDepId = getActivity().getIntent().getStringExtra("EXTRA_DEP_ID");
        mNavigationFragment = NavigationFragment.newNavigationFragment(currentDepId);
        mNavigationFragment.setOnItemClickListener(this);
        mNavigationFragment.setOnPopScrollPositionListener(this);
        mNavigationFragment.setContainerId(R.id.container_navigation);
        ((TActionBarActivity) getActivity()).addFragment(mNavigationFragment);
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {
            // These actions trigger a full reload of the current department.
            case 2010:
            case 2073:
            case 2118:
            case 2119:
            case 2120:
                mAdapter.load(true);
                break;
            case 2009:
                // Only reapplies the watermark when the user info response belongs to the request
                // started in initViews; other user info responses are ignored.
                if (((GetUserInfoTrans)remote.getPayload()).same(mFetchContactHttpTrans)) {
                    Watermark.applyWatermark(mListViewBg, false);
                }
                break;
            case 3037:
            case 3039:
                Watermark.applyWatermark(mListViewBg, false);
                break;
            case 3032:
                // Does the same reload as the actions above, after first calling cantRefreshTree
                // if the contacts cache is ready.
                if (ContactsDataCache.getInstance().isInit()) {
                    ContactTreeCache.getInstance().cantRefreshTree();
                }
                mAdapter.load(true);
            default:
                break;
        }
    }

    /**
     * Returns true when the back press was consumed: an open search is closed first; otherwise the
     * navigation fragment may consume it.
     */
    public boolean onBackKeyDown() {
        if (onCloseSearch()) {
            return true;
        }

        if (mNavigationFragment == null || !mNavigationFragment.onBackKeyDown()) {
            return false;
        }
        return true;
    }

    public boolean onCloseSearch() {
        if (searchView != null && !searchView.isIconified()) {
            // Clears the text without submitting, which through onQueryTextChange reloads the full
            // list before the view collapses.
            searchView.setQuery("", false);
            searchView.setIconified(true);
            return true;
        }
        return false;
    }

    private void initViews() {
        mListViewBg = findView(R.id.listview_bg);
        // The listener removes itself so the watermark is applied only once, after the first
        // layout pass; the returned request is kept so onReceiveRemote can recognise its response.
        mListViewBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mListViewBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                mFetchContactHttpTrans = Watermark.applyWatermark(mListViewBg, true);
            }
        });

        mListView = (ListView) findView(R.id.contact_list_view);
        mListView.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard on any touch; returning false lets the list still scroll and
                // handle clicks.
                showKeyboard(false);
                return false;
            }
        });
        mListView.setOnItemClickListener(this);
        mListView.setAdapter(mAdapter);

        mEmptyView = (TextView) findView(R.id.empty_view);
        mEmptyView.setVisibility(View.GONE);
        mNavigationContent = findView(R.id.container_navigation);
    }

    private void initAdapter() {

        // 部门类型与联系人类型
        dataProvider = new DataProvider(currentDepId, new int[] {
                7,
                1 }) {

        };

        mAdapter = new ContactDataAdapter(getActivity(), new ContactListGroup(), dataProvider) {
            @Override
            protected void onPostLoad(boolean empty, String queryText, boolean all, int count) {
                super.onPostLoad(empty, queryText, all, count);
                // The load can finish after the fragment is detached; touching views or getString
                // then would fail, so the result is dropped.
                if (!isAdded()) {
                    return;
                }
                // The background and breadcrumb show only when not searching, and the empty text
                // chooses between an empty department and a failed search.
                mListViewBg.setVisibility(TextUtils.isEmpty(queryText) ? View.VISIBLE : View.GONE);
                mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
                mEmptyView.setText(TextUtils.isEmpty(queryText) ? getString(R.string.empty_departmet) : getString(R.string.search_favor_failed));
                mNavigationContent.setVisibility(TextUtils.isEmpty(queryText) ? View.VISIBLE : View.GONE);
                if (isNeedToTop) {
                    // Setting the adapter again puts the list back at the top; the saved position
                    // is restored only for browsing, not for search results.
                    mListView.setAdapter(mAdapter);
                    isNeedToTop = false;
                    if (TextUtils.isEmpty(queryText) && canScrollToLastPosition()) {
                        scrollToPosition();
                    }
                }
            }
        };

        // Each adapter view type is mapped to its view holder; the types must match the ones the
        // adapter's items report.
        mAdapter.addViewHolder(-1, LabelViewHolder.class);
        mAdapter.addViewHolder(7, DepaartmentViewHolder.class);
        mAdapter.addViewHolder(-8, SeperateViewHolder.class);
        mAdapter.addViewHolder(1, ContactListViewHolder.class);
        mAdapter.addViewHolder(65544, NullContactViewHolder.class);
    }

    private boolean canScrollToLastPosition() {
        // True only when a position was saved for the level the navigation fragment is now
        // showing.
        return listPositions.size() > 0 && mNavigationFragment.getCurrentIndex() < listPositions.size();
    }

    private void scrollToPosition() {
        // The saved entry is taken and removed, so returning to the same level later does not
        // reuse an old position.
        Pair<Integer, Integer> pair = listPositions.get(mNavigationFragment.getCurrentIndex());
        listPositions.remove(mNavigationFragment.getCurrentIndex());
        mListView.setSelectionFromTop(pair.first, pair.second);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contacts_search_menu, menu);

        MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) item.getActionView();
        initSearchViewStyle();
        searchView.setOnQueryTextListener(this);
    }

    private void initSearchViewStyle() {
        SearchView.SearchAutoComplete textView = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchView.setPadding(0, 0, DensityUtils.dpToPx(12.0F), 0);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setHintTextColor(getResources().getColor(R.color.color_grey_cccccc));
        textView.setHint(AppState.getStringRes(R.string.search_contact));
        View searchView_plate = searchView.findViewById(R.id.search_plate);
        searchView_plate.setBackgroundResource(R.drawable.actionbar_search_view_bg);
        ImageView closeBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeBtn.setImageResource(R.drawable.search_close_gray);
        ImageView mag = (ImageView) searchView.findViewById(R.id.search_button);
        mag.setImageResource(R.drawable.title_search_gray);
    }

    @Override
    public boolean onQueryTextChange(final String newText) {
        // Empty text reloads the whole department; returning true marks the change as handled
        // here.
        if (TextUtils.isEmpty(newText)) {
            mAdapter.load(true);
        } else {
            mAdapter.query(newText);
        }
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 重新生成一次通讯录
        ContactTreeCache.getInstance().refreshTree();
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        // Returning false leaves submit handling to the SearchView, because results already update
        // on every text change.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BaseContactItem contactItem = (BaseContactItem) mAdapter.getItem(position);
        // Labels, separators and empty-list placeholders are not clickable; anything else is
        // treated as a ContactItem.
        if (contactItem == null || contactItem instanceof LabelItem || contactItem instanceof SeperateItem || contactItem instanceof NullContactItem) {
            return;
        }
        ContactItem item = (ContactItem) contactItem;
        if (item.getContact() instanceof DepartmentContact) {
            isNeedToTop = true;
            // The position of the level being left is saved before the breadcrumb grows, so it is
            // stored under that level's index.
            saveListScrollPosition();
            mNavigationFragment.addItem(item.getContact().getContactId(), item.getContact().getDisplayName());
            getActivity().setTitle(item.getContact().getDisplayName());
            dataProvider.setId(item.getContact().getContactId());
            mAdapter.load(true);
        } else {
            Contact contact = ((ContactsContact) item.getContact()).getContact();
            // Opens the profile by user id when there is one (flag true), otherwise by contact id
            // (flag false).
            if (!TextUtils.isEmpty(contact.getUserId())) {
                ProfileCardActivity.start(getActivity(), contact.getUserId(), true);
            } else {
                ProfileCardActivity.start(getActivity(), contact.getContactId(), false);
            }
        }
    }

    private void saveListScrollPosition() {
        Pair pair = getCurrentListPosition();
        try {
            // set throws when no entry exists yet for this index, and the catch then appends.
            // Example: empty list at index 0 appends; with two entries at index 1 the second is
            // replaced.
            listPositions.set(mNavigationFragment.getCurrentIndex(), pair);
        } catch (IndexOutOfBoundsException e) {
            listPositions.add(pair);
        }
    }

    private Pair<Integer, Integer> getCurrentListPosition() {
        View v = mListView.getChildAt(0);
        // The second value is the first visible row's top, which is negative when that row is
        // partly scrolled off.
        return Pair.create(mListView.getFirstVisiblePosition(), v.getTop());
    }

    @Override
    public void onItemClick(String depId, String depName) {
        // Breadcrumb taps save no position; onPostLoad restores whatever is already stored for the
        // level that is navigated to.
        isNeedToTop = true;
        dataProvider.setId(depId);
        getActivity().setTitle(depName);
        mAdapter.load(true);
    }

    @Override
    public void onPopScrollPosition(int i, int position) {
        // Keeps entries 0 to i only, e.g. i = 1 keeps two. subList returns a view backed by the
        // previous list, so later set, add and remove pass through to it.
        listPositions = listPositions.subList(0, i + 1);
    }
}
