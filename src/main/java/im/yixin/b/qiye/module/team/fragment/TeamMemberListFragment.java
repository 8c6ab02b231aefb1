/*
 * Lists a team's members in a searchable, letter-indexed list and offers actions on a tapped
 * member that depend on the caller's own role. onActivityCreated sets things up in a fixed order:
 * the list and empty views, then the team id and the caller's own TeamMember from the activity
 * intent, then the contact adapter that loads items for that team, then the letter index built
 * from that adapter, then the action sheet, and finally the first load. A tap fills the shared
 * menuItems, and onClick maps the chosen row back to an action. Some actions finish later through
 * remote events handled in onReceiveRemote.
 */
package im.yixin.b.qiye.module.team.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ItemViewHolder;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.liv.LetterIndexController;
import im.yixin.b.qiye.common.ui.views.liv.LetterIndexView;
import im.yixin.b.qiye.module.contact.ContactGroupStrategy;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.adapter.ContactDataAdapter;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.item.LabelItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.contact.provider.DataProvider;
import im.yixin.b.qiye.module.contact.viewholder.LabelViewHolder;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.team.contact.TeamMemberContact;
import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.b.qiye.module.team.item.TeamMemberItems;
import im.yixin.b.qiye.module.team.member.TeamMemberViewHolder;
import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.business.qiye.module.member.SeniorLimitCache;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.CheckAddAdminsTrans;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class TeamMemberListFragment extends TFragment implements DialogInterface.OnClickListener,
        AdapterView.OnItemClickListener, SearchView.OnQueryTextListener, ViewHolderProvider {

    private ListView listView;
    private View emptyView;
    private ContactDataAdapter contactAdapter;
    private SearchView searchView;

    private String teamId;
    private TeamMember selfMember;
    private LetterIndexController letterIndex;

    private ActionSheetDialog menuDialog;
    private BaseAdapter menuAdapter;
    /**
     * All three build*Menu methods fill this list and onClick reads it. The order is always see,
     * then an optional send, then role-specific entries, and onClick's position mapping depends on
     * that order.
     */
    private List<Pair<?, ?>> menuItems = new ArrayList<>();

    /**
     * This is set on every member tap and read later by the menu handlers, the delete confirmation
     * and the admin-check branch of onReceiveRemote.
     */
    private TeamMemberContact selectedMember;

    private List<BaseContactItem> contactItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_team_member_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initContactAdapter needs listView, emptyView and the teamId set by initTeamInfo, and
        // initLetterIndex needs contactAdapter, so these calls cannot be reordered.
        initListView();
        setHasOptionsMenu(true);
        initTeamInfo();
        initContactAdapter();
        initLetterIndex();
        initMenu();
        reloadList();
    }

    private void initListView() {
        listView = (ListView) getView().findViewById(R.id.lv_team_member);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the keyboard.
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {

            }
        });

        emptyView = findView(R.id.empty_view);
    }

    private void initTeamInfo() {
        teamId = getActivity().getIntent().getStringExtra("EXTRA_ID");
        // The caller's own membership comes from the intent, so every role check uses the value
        // captured when the screen opened.
        selfMember = (TeamMember) getActivity().getIntent().getSerializableExtra("EXTRA_DATA");
    }

    private void initMenu() {
        // The dialog is built only once; later calls keep the same dialog and adapter, and both
        // render menuItems.
        if (menuDialog == null) {
            menuAdapter = new BaseListAdapter<>(getActivity(), menuItems, this);
            menuDialog = new ActionSheetDialog(getActivity(), 4);
            menuDialog.setAdapter(menuAdapter, this);
        }
    }

    /**
     * Owner menu: see, then send unless messaging is limited, then promote or demote depending on
     * the target's current role, then delete. It always has three or four rows.
     */
    private void buildAdminMenu(boolean isSenior) {
        menuItems.clear();
        menuItems.add(new Pair<>(getString(R.string.alert_menu_see), 0));

        if (!isSenior) {
            menuItems.add(new Pair<>(getString(R.string.alert_menu_send), 0));
        }

        menuItems.add(new Pair<>(getString(isManager(selectedMember.getTeamMember()) ? R.string.alert_menu_cancel_admin : R.string.alert_menu_set_admin), 0));
        menuItems.add(new Pair<>(getString(R.string.alert_menu_delete), 0));
    }

    /**
     * A manager may delete only members of Normal type, so for another manager or the owner this
     * menu has just see and the optional send.
     */
    private void buildNormalMenu(boolean isSenior) {
        menuItems.clear();
        menuItems.add(new Pair<>(getString(R.string.alert_menu_see), 0));

        if (!isSenior) {
            menuItems.add(new Pair<>(getString(R.string.alert_menu_send), 0));
        }

        if (selectedMember.getTeamMember().getType() == TeamMemberType.Normal) {
            menuItems.add(new Pair<>(getString(R.string.alert_menu_delete), 0));
        }
    }

    /**
     * Normal members get only see and the optional send.
     */
    private void buildMemberMenu(boolean isSenior) {
        menuItems.clear();
        menuItems.add(new Pair<>(getString(R.string.alert_menu_see), 0));

        if (!isSenior) {
            menuItems.add(new Pair<>(getString(R.string.alert_menu_send), 0));
        }
    }

    private boolean isOwner(TeamMember teamMember) {
        return teamMember.getType() == TeamMemberType.Owner;
    }

    private boolean isManager(TeamMember teamMember) {
        return teamMember.getType() == TeamMemberType.Manager;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {
            case 2010:
            case 2081:
            case 7017:
            case 10003:
            case 10004:
            case 10005:
                reloadList();
                break;
            case 10013:
                LoadingDialog.dismissDialog();
                // The payload is read as a Boolean, and the list reloads only when it is true; the
                // loading dialog is closed either way.
                if ((Boolean) remote.getPayload()) {
                    reloadList();
                }
                break;
            case 2020:
                CheckAddAdminsTrans trans = (CheckAddAdminsTrans) remote.getPayload();
                HttpResHintUtils.showHint(getContext(), trans);
                // On success the target is added as a manager through TeamApi, and the method
                // returns with the loading dialog still showing. The dialog is dismissed here only
                // when the check fails.
                if (trans.isSuccess()) {
                    List<String> members = new ArrayList<>();
                    members.add(selectedMember.getContactId());
                    TeamApi.addManagers(getActivity(), teamId, members, false);

                    return;
                }

                LoadingDialog.dismissDialog();

                break;
            case 7037:
                if (contactAdapter != null) {
                    // This redraws rows from the current data without reloading it.
                    contactAdapter.notifyDataSetChanged();
                }

                break;
        }
    }

    private void initLetterIndex() {
        LetterIndexView indexView = (LetterIndexView) getView().findViewById(R.id.liv_index);
        indexView.setTextColor(getResources().getColor(R.color.contacts_letters_color));
        ImageView hintIcon = (ImageView) getView().findViewById(R.id.img_hit_letter);
        TextView hintText = (TextView) getView().findViewById(R.id.tv_hit_letter);
        // The index is created from contactAdapter, so this must run after initContactAdapter.
        letterIndex = contactAdapter.createLivIndex(listView, indexView, hintText, hintIcon);
        letterIndex.refreshLetters();
    }

    private void reloadList() {
        contactAdapter.load(true);
    }

    private void initContactAdapter() {
        TeamMemberProvider dataProvider = new TeamMemberProvider(teamId, 3);
        contactAdapter = new ContactDataAdapter(getActivity(), new TeamMemberGroupStrategy(), dataProvider) {
            @Override
            protected void onPostLoad(boolean empty, String queryText, boolean all, int count) {
                super.onPostLoad(empty, queryText, all, count);
                // The empty view shows only when a search query returns nothing; an empty list
                // with no query keeps it hidden.
                emptyView.setVisibility(empty && !TextUtils.isEmpty(queryText) ? View.VISIBLE : View.GONE);
            }
        };

        contactAdapter.addViewHolder(-1, LabelViewHolder.class);
        // Both of these item types use TeamMemberViewHolder, while label rows use LabelViewHolder.
        contactAdapter.addViewHolder(196609, TeamMemberViewHolder.class);
        contactAdapter.addViewHolder(196610, TeamMemberViewHolder.class);
        listView.setAdapter(contactAdapter);
    }

    private class TeamMemberProvider extends DataProvider {

        /**
         * Despite its name, this holds the team id passed by initContactAdapter, and it is handed
         * to TeamMemberItems.buildMemberItems on every load.
         */
        private String keyword;

        public TeamMemberProvider(String keyword, int... type) {
            super(type);
            this.keyword = keyword;
        }

        @Override
        public List<BaseContactItem> provide(SearchQuery query, int type) {
            // Each load or query overwrites contactItems with the newest result.
            contactItems = TeamMemberItems.buildMemberItems(query, keyword, true);
            return contactItems;
        }
    }

    private static final class TeamMemberGroupStrategy extends ContactGroupStrategy {

        public TeamMemberGroupStrategy() {
            // Items of type 196609 go into this labelled group. Every other item falls back to the
            // parent's grouping, which includes the letter groups added by addABC.
            add("GROUP_TEAM_MEMBER_MANAGER", -1, AppState.getStringRes(R.string.auto_gen_stringid321));
            addABC(1);
        }

        @Override
        public String belongs(BaseContactItem item) {
            if (item.getItemType() != 196609) {
                return super.belongs(item);
            }

            return "GROUP_TEAM_MEMBER_MANAGER";
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        BaseContactItem item = (BaseContactItem) contactAdapter.getItem(i);
        // Section label rows are not members, so taps on them are ignored.
        if (item instanceof LabelItem) return;
        selectedMember = (TeamMemberContact) ((ContactItem) contactAdapter.getItem(i)).getContact();

        // The messaging limit is checked only when the contact is in ContactsDataCache. Otherwise
        // the member counts as not limited and the send row is offered.
        boolean isSeniorLimit = false;
        Contact contact = ContactsDataCache.getInstance().getContact(selectedMember.getContactId());
        if (contact != null) {
            isSeniorLimit = SeniorLimitCache.getInstance().isSeniorLimit(contact.getGuid());
        }

        // Tapping your own row skips the menu and opens your own profile.
        if (selectedMember.getTeamMember().getAccount().equals(NimKit.getAccount())) {
            ProfileCardActivity.start(getActivity(), selectedMember.getContactId());
            return;
        }

        // The menu is chosen by the caller's role, not the target's. If the caller's type matches
        // none of these three, menuItems is left unchanged.
        if (selfMember.getType() == TeamMemberType.Owner) {
            buildAdminMenu(isSeniorLimit);
        } else if (selfMember.getType() == TeamMemberType.Manager) {
            buildNormalMenu(isSeniorLimit);
        } else if (selfMember.getType() == TeamMemberType.Normal) {
            buildMemberMenu(isSeniorLimit);
        }

        // menuItems was refilled in place, so the shared adapter must be notified before the
        // dialog shows.
        menuAdapter.notifyDataSetChanged();
        menuDialog.show();
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        // Rows of the action sheet use ItemViewHolder.
        return ItemViewHolder.class;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contacts_search_menu, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.action_search);
        MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search action closes the whole screen, and returning false stops
                // the item itself from collapsing.
                getActivity().finish();
                return false;
            }
        });

        searchView = (SearchView) searchMenuItem.getActionView();
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchView.setPadding(0, 0, DensityUtils.dpToPx(12.0F), 0);
        searchAutoComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        searchAutoComplete.setHint(getString(R.string.search_team_member));
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.actionbar_search_view_bg);
        ImageView closeBtn = (ImageView) searchView.findViewById(R.id.search_close_btn);
        closeBtn.setImageResource(R.drawable.search_close_gray);
        ImageView searchBtn = (ImageView) searchView.findViewById(R.id.search_button);
        searchBtn.setImageResource(R.drawable.title_search_gray);
        searchView.setOnQueryTextListener(this);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int position) {
        // the "send" entry is missing when messaging is limited; shift later entries to their usual slot
        if (position > 0 && !getString(R.string.alert_menu_send).equals(menuItems.get(1).first)) {
            position++;
        }
        switch (position) {
            case 0:
                ProfileCardActivity.start(getActivity(), selectedMember.getContactId());
                break;
            case 1:
                SessionLauncher.openSession(getActivity(), selectedMember.getContactId());
                break;
            case 2:
                // Only the owner menu has the admin toggle at position 2; in the manager menu that
                // slot holds delete.
                if (isOwner(selfMember)) {
                    List<String> members = new ArrayList<>();
                    members.add(selectedMember.getContactId());

                    // Demoting calls TeamApi directly. Promoting first calls checkAddAdmins with a
                    // loading dialog shown, and the 2020 branch of onReceiveRemote takes the
                    // CheckAddAdminsTrans result and adds the manager if the check succeeds.
                    if (isManager(selectedMember.getTeamMember())) {
                        TeamApi.removeManagers(getActivity(), teamId, members);
                    } else {
                        LoadingDialog.showDialog(getActivity(), getString(R.string.loading));
                        FNHttpClient.checkAddAdmins(teamId, 1);
                    }
                } else {
                    confirmDelete();
                }

                break;
            case 3:
                confirmDelete();
                break;
        }
    }

    private void confirmDelete() {
        ConfirmDialog.createOkCancelDialog(getActivity(), "", getString(R.string.confirm_delete, selectedMember.getDisplayName()), getString(R.string.ok), getString(R.string.cancel), true, new ConfirmDialog.ConfirmListener() {
            @Override
            public void doOkAction() {
                // The member is removed only after the user confirms.
                TeamApi.removeMember(getActivity(), teamId, selectedMember.getContactId());
            }

            @Override
            public void doCancelAction() {

            }
        }).show();
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Clearing the query reloads the full list instead of running an empty search.
        if (TextUtils.isEmpty(newText)) {
            contactAdapter.load(true);
        } else {
            contactAdapter.query(newText);
        }

        return true;
    }

    public boolean closeSearch() {
        // This returns true only when it has just collapsed an open search view, and it clears the
        // query first so the full list comes back through onQueryTextChange.
        if (searchView != null && !searchView.isIconified()) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
            return true;
        }

        return false;
    }

    @Override
    public boolean enabled(int position) {
        // Every action-sheet row can be clicked.
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getContainerId() {
        return R.id.fragment_container;
    }
}
