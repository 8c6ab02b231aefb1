/*
 * Searches the text messages of one chat session for a keyword, one page of up to 20 at a time,
 * and links to the picture/video and file searches of the same session. Each query change starts a
 * new search through the message service. Along with the keyword it passes the accounts whose
 * names match, and it keeps only text messages that are not drafts. Only one search runs at a
 * time. A new query typed meanwhile is held in pendingQuery and replaces the running result when
 * that returns, while load-more calls made during a search are dropped. Paging continues from
 * lastResultMessage, and resetResults rebuilds the session anchor.
 */
package im.yixin.b.qiye.module.session.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;

import androidx.appcompat.widget.SearchView;
import androidx.core.internal.view.SupportMenuItem;
import androidx.core.view.MenuItemCompat;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.listview.AutoRefreshListView;
import im.yixin.b.qiye.common.ui.views.listview.ListViewHelper;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.module.session.adapter.SearchMessageAdapter;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class SearchMessageActivity extends TActionBarActivity implements View.OnClickListener {
    /**
     * The session id from the intent. It builds the anchor, picks the team for member lookup and
     * is passed to the other search screens.
     */
    private String uid;

    private SessionTypeEnum sessionType;

    private SearchView searchView;

    private AutoRefreshListView resultList;

    private View emptyView;

    private SearchMessageAdapter resultAdapter;

    private List<IMMessage> messages = new ArrayList<>();

    /**
     * Fetched from TeamCache on the first team search and reused by later searches; it stays null
     * for other session types.
     */
    private List<TeamMember> teamMembers;

    /**
     * An empty message for this session with time 0, rebuilt by resetResults; every fresh search
     * starts from it.
     */
    private IMMessage anchorMessage;

    /** The last message of the latest page, whether the filter kept it or not. */
    private IMMessage lastResultMessage;

    /**
     * True from the moment a search is sent until its callback runs; while set, new searches are
     * deferred.
     */
    private boolean searching;
    /**
     * The latest query typed during a running search, or null when there is none. An empty string
     * means the field was cleared and leads to resetResults instead of a search.
     */
    private String pendingQuery;

    /**
     * 完整的构造intent的方法
     */
    public static final void start(Context context, String uid, SessionTypeEnum sessionType) {
        Intent intent = new Intent();
        intent.setClass(context, SearchMessageActivity.class);
        intent.putExtra("intent_extra_uid", uid);
        // The enum goes in as a Serializable, and loadArguments reads it back with
        // getSerializableExtra.
        intent.putExtra("intent_extra_session_type", sessionType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.message_search_activity);
        installToolbar();

        // initViews must come first, because loadArguments calls resetResults, which notifies the
        // resultAdapter created in initViews.
        initViews();
        loadArguments();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent so loadArguments reads the new uid and type. The
        // results are then cleared and the anchor rebuilt.
        setIntent(intent);
        loadArguments();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }

    private void loadArguments() {
        uid = getIntent().getStringExtra("intent_extra_uid");
        sessionType = (SessionTypeEnum) getIntent().getSerializableExtra("intent_extra_session_type");
        resetResults();
    }

    private void initViews() {
        findViewById(R.id.btn_search_img).setOnClickListener(this);
        findViewById(R.id.btn_search_file).setOnClickListener(this);

        resultList = (AutoRefreshListView) findViewById(R.id.searchResultList);
        // Only pulling past the end triggers a load; onRefreshFromStart does nothing.
        resultList.setRefreshMode(AutoRefreshListView.RefreshMode.END);
        resultList.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty_list_item);
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the keyboard, passes the tapped message on, and closes the search screen.
                IMMessage message = (IMMessage) resultList.getAdapter().getItem(position);
                showKeyboard(false);
                openMessage(message);
                finish();
            }
        });

        resultList.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                showKeyboard(false);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

         resultList.setLoadListener(new AutoRefreshListView.LoadListener() {
         @Override
         public void onRefreshFromStart() {
             // 上拉刷新功能不开放
         }

         @Override
         public void onRefreshFromEnd() {
         	showKeyboard(false);
             // 搜索更多
         	searchMore();
         }
         });
        resultAdapter = new SearchMessageAdapter(this, messages);
        resultList.setAdapter(resultAdapter);

        emptyView.setVisibility(View.GONE);
    }

    private void openMessage(IMMessage message) {
        // Passes the message on through notifyUI with fixed codes.
        notifyUI(20000, 20002, message);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.global_search_menu, menu);

        // configure the SearchView
        final SupportMenuItem searchItem = (SupportMenuItem) menu.findItem(R.id.action_search);
        // The expansion is posted to the handler, so it runs after this method returns rather than
        // while the menu is being built.
        getHandler().post(new Runnable() {// 展开搜索框
                    @Override
                    public void run() {
                        MenuItemCompat.expandActionView(searchItem);
                    }
                });
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Collapsing the search field closes the whole screen.
                SearchMessageActivity.this.finish();
                return false;
            }
        });

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.onActionViewExpanded();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submit and text change both go through onQueryChanged, so submitting reruns the
                // current text; submit also hides the keyboard.
                onQueryChanged(s);
                showKeyboard(false);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                onQueryChanged(s);
                return true;
            }
        });

        // 修改searchview样式
        searchView.setIconified(false);
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView
                .findViewById(R.id.search_src_text);
        searchView.setPadding(0, 0, DensityUtils.dpToPx(12), 0);
        searchAutoComplete.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        searchAutoComplete.setHint(getString(R.string.search_chat_content));
        searchAutoComplete.setHintTextColor(getResources().getColor(R.color.color_grey_cccccc));
        searchView.findViewById(R.id.search_plate).setBackgroundResource(R.drawable.actionbar_search_view_bg);
        ((ImageView) searchView.findViewById(R.id.search_close_btn)).setImageResource(R.drawable.search_close_gray);
        ((ImageView) searchView.findViewById(R.id.search_button)).setImageResource(R.drawable.title_search_gray);
        searchView.setBackgroundColor(Color.WHITE);
        return true;
    }

    private void searchMore() {
        String query = searchView.getQuery().toString();
        // Continues after the latest page only when results show. With none it searches again from
        // the anchor.
        search(query, messages.size() > 0);
    }

    private void onQueryChanged(String query) {
        // A cleared field stores an empty pending query if a search is running, so its late result
        // is discarded and results are reset. Either way the list and the empty view are hidden at
        // once. Text made only of spaces empties the list but keeps it visible and sends no
        // search.
        if (TextUtils.isEmpty(query)) {
            deferIfSearching(query, false);
            resultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            resetResults();
        } else if (TextUtils.isEmpty(query.trim())) {
            messages.clear();
            resultAdapter.notifyDataSetChanged();
            resultList.setVisibility(View.VISIBLE);
        } else {
            search(query, false);
        }
    }

    public void search(final String keyword, final boolean isLoadMore) {
        // During a search, a fresh query only updates pendingQuery and a load-more call is
        // dropped; in both cases nothing new is sent.
        if (deferIfSearching(keyword, isLoadMore)) {
            return;
        }

        searching = true;

        // The lowercase form is used only to match member names; the service receives the keyword
        // as typed.
        String lowerKeyword = keyword.toLowerCase();
        final ArrayList<String> subSet = matchingAccounts(lowerKeyword);

        IMMessage msg = anchorMessage;

        if (isLoadMore) {
            // Load-more continues after the last message of the latest page, even one filtered out,
            // so a page without a text message is not fetched again.
            msg = lastResultMessage;
        }

        // Asks for at most 20 messages, starting from msg.
        NIMClient.getService(MsgService.class).searchMessageHistory(keyword, subSet, msg, 20).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                handleSearchResult(code, result, exception);
            }

            public void handleSearchResult(int code, List<IMMessage> result, Throwable exception) {
                // Cleared before anything else so flushPendingQuery can start the pending search
                // at once. A null result leaves the list unchanged.
                searching = false;
                if (result == null)
                    return;

                // Reports the raw page size, before filtering, against the 20 requested.
                resultList.updateLoadState(result.size(), 20, true);
                resultList.completeLoad();

                // A query typed during this search wins: this page is discarded, and the pending
                // query is run or, if it was empty, the results are reset.
                if (flushPendingQuery()) {
                    return;
                }
                if (!isLoadMore) {
                    messages.clear();
                }
                if (!result.isEmpty()) {
                    // An empty page keeps the earlier value, so a later load-more asks from the
                    // same point again.
                    lastResultMessage = result.get(result.size() - 1);
                }
                // Example: a page of 20 holding 15 plain text messages, 2 text drafts and 3 images
                // adds 15 rows.
                for (IMMessage message : result) {
                    if (message.getMsgType() == MsgTypeEnum.text) {
                        if (message.getStatus() != MsgStatusEnum.draft) {// 去除草稿
                            messages.add(message);
                        }
                    }
                }
                resultAdapter.setKeyword(keyword);
                resultAdapter.notifyDataSetChanged();
                resultList.setVisibility(View.VISIBLE);

                if(messages == null || messages.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }

                // Only a fresh search jumps back to the top; load-more keeps the scroll position.
                if (!isLoadMore) {
                    ListViewHelper.scrollToPosition(resultList, 0, 0);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        showKeyboard(false);
    }

    @Override
    public void finish() {
        super.finish();
        showKeyboard(false);
    }

    @Override
    public void onClick(View v) {
        // Opens the picture/video or file search for the same session; this screen stays open
        // underneath.
        switch (v.getId()) {
            case R.id.btn_search_img:
                SearchPicVideoActivity.start(this, uid, sessionType);
                break;
            case R.id.btn_search_file:
                SearchFileActivity.start(this, uid, sessionType);
                break;
            default:
                break;
        }
    }

    /**
     * Returns whether a search is running. Only then, and only for a fresh query, is the keyword
     * stored, replacing any earlier pending one, so just the latest query is run later.
     */
    private boolean deferIfSearching(final String keyword, final boolean isLoadMore) {
        if (searching && !isLoadMore) {
            pendingQuery = keyword;
        }
        return searching;
    }

    /**
     * Returns true when a pending query was handled, telling the caller to drop its own page. The
     * pending value is cleared, and search runs at once because the caller has already reset
     * searching.
     */
    private boolean flushPendingQuery() {
        boolean flushed = false;
        if (pendingQuery != null) {
            if (pendingQuery.length() == 0) {
                resetResults();
            } else
                search(pendingQuery, false);

            flushed = true;
            pendingQuery = null;
        }
        return flushed;
    }

    /**
     * Team: a member is added at most once, when its team nick, P2P session title or contact real
     * name contains the keyword. P2P: the own account is added if its title matches, and the peer
     * if its title or real name matches. Other session types get an empty list.
     */
    private ArrayList<String> matchingAccounts(String lowerKeyword) {
        ArrayList<String> subSet = new ArrayList<String>();
        if (sessionType == SessionTypeEnum.Team) {
        	if (teamMembers == null) {
        		teamMembers = TeamCache.getInstance().getMembersInTeam(uid);
            }
        	
        	if (teamMembers != null) {
				for (TeamMember teamMember : teamMembers) {
					if (teamMember == null) {
						continue;
					}
					String account = teamMember.getAccount();
					if (containsIgnoreCase(teamMember.getTeamNick(), lowerKeyword)) {
						subSet.add(account);
					} else if (containsIgnoreCase(SessionNames.getSessionTitle(account, SessionTypeEnum.P2P), lowerKeyword)) {
						subSet.add(account);
					} else if (containsIgnoreCase(SessionNames.getContactRealName(account), lowerKeyword)) {
						subSet.add(account);
					}
				}
			}
        } else if (sessionType == SessionTypeEnum.P2P) {
            if (containsIgnoreCase(SessionNames.getSessionTitle(NimKit.getAccount(), SessionTypeEnum.P2P), lowerKeyword)) {
                subSet.add(NimKit.getAccount());
            }
            
            if (containsIgnoreCase(SessionNames.getSessionTitle(uid, SessionTypeEnum.P2P), lowerKeyword)) {
                subSet.add(uid);
            } 
            
            if (containsIgnoreCase(SessionNames.getContactRealName(uid), lowerKeyword)) {
                subSet.add(uid);
            }
        }
        return subSet;
    }

    // 不区分大小写的contains
    private boolean containsIgnoreCase(String a, String b) {
        // Only the first argument is lowercased, so b must already be lowercase, as lowerKeyword
        // is; a null or empty a never matches.
        if (TextUtils.isEmpty(a))
            return false;

        return a.toLowerCase().contains(b);
    }

    private void resetResults() {
        messages.clear();
        resultAdapter.notifyDataSetChanged();

        // The next fresh search starts from this new anchor for the current session.
        anchorMessage = MessageBuilder.createEmptyMessage(uid, sessionType, 0);
    }
}
