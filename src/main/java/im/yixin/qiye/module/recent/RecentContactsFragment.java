package im.yixin.qiye.module.recent;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.friend.FriendServiceObserve;
import com.netease.nimlib.sdk.friend.model.MuteListChangedNotify;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.team.TeamServiceObserver;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.b.qiye.common.badge.BadgeManager;
import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.listview.ListViewHelper;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.qiye.common.util.MainHandlerUtils;
import im.yixin.b.qiye.module.main.reminder.MessageNotifyHelper;
import im.yixin.b.qiye.module.recent.item.BaseRecentItem;
import im.yixin.b.qiye.module.recent.item.MessageSummaryItem;
import im.yixin.b.qiye.module.recent.item.RecentAdapter;
import im.yixin.b.qiye.module.recent.item.TeamRecentItem;
import im.yixin.qiye.module.session.helper.SessionDraftManager;
import im.yixin.qiye.module.session.helper.SystemNoticeHelper;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.display.TeamManager;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists recent sessions, sticky ones first and each group newest first. items is rebuilt from
 * RecentSessionManager on every refresh.
 */
public class RecentContactsFragment extends TFragment implements ViewHolderProvider {
    private ListView listView;
    private View emptyBg;
    private TextView emptyHint;
    private RecentAdapter adapter;
    private RecentContactsListener listener;
    /**
     * Stays false until the first load completes, so an unloaded list is not shown as empty.
     */
    private boolean msgLoaded = false;
    /**
     * The adapter receives this same list object, so refreshes must change it in place rather than
     * replace it.
     */
    protected List<RecentContact> items = new ArrayList<>();

    private Comparator<RecentContact> comp = new Comparator<RecentContact>() {
        @Override
        public int compare(RecentContact o1, RecentContact o2) {
            return sortByTime(o1, o2);
        }

        private int sortByTime(RecentContact o1, RecentContact o2) {
            long time1 = RecentSessionManager.getEffectiveSortTime(o1);
            long time2 = RecentSessionManager.getEffectiveSortTime(o2);
            // 降序排列
            return Long.compare(time2, time1);
        }
    };

    // 消息撤回，刷新列表
    Observer<RevokeMsgNotification> revokeMsgNotificationObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification revokeMsgNotification) {
            if (revokeMsgNotification == null || revokeMsgNotification.getMessage() == null) return;

            refreshList(false);

        }
    };

    // 正在等待延迟刷新
    private boolean refreshPending = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViews();
        initMessageList();
        // The first load is delayed 250 ms; observers are registered right after.
        requestMessages(true);
        registerObservers(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nim_recent_contacts, container, false);
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        // An out-of-range position falls back to MessageSummaryItem instead of throwing.
        if (!CollectionUtils.isValidIndex(items, position)) {
            return MessageSummaryItem.class;
        }
        if (items.get(position).getSessionType() == SessionTypeEnum.Team) {
            return TeamRecentItem.class;
        }
        return MessageSummaryItem.class;
    }

    protected void refreshMessageList() {
        adapter.notifyDataSetChanged();
        // The empty background shows only once loading has finished and the list is still empty.
        boolean empty = items.isEmpty() && msgLoaded;
        emptyBg.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering must pass the same observer instances that were registered.
        registerObservers(false);
    }

    private void findViews() {
        listView = (ListView) findView(R.id.lvMessages);
        emptyBg = findView(R.id.emptyBg);
        emptyHint = (TextView) findView(R.id.message_list_empty_hint);
        listView.requestDisallowInterceptTouchEvent(true);
    }

    private void initMessageList() {
        adapter = new RecentAdapter(getActivity(), items, this);
        adapter.setListener(listener);
        listView.setAdapter(adapter);
        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    RecentContact item = (RecentContact) parent.getAdapter().getItem(position);
                    listener.openSession(item);
                }
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows hold no RecentContact; a long press on them is not consumed.
                if (position < listView.getHeaderViewsCount()) {
                    return false;
                }
                showLongClickMenu((RecentContact) parent.getAdapter().getItem(position));
                return true;
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The adapter is told true only while flinging; any other scroll state passes
                // false.
                adapter.onMutable(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
        });
    }

    private void showLongClickMenu(final RecentContact recent) {
        final ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setTitle(SessionNames.getSessionName(recent.getContactId(), recent.getSessionType(), true));
        dialog.addItem(getString(R.string.main_msg_list_delete_chatting), new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onClick() {
                // The sticky flag is cleared before deletion so a removed session does not keep
                // it.
                if (RecentSessionManager.isTop(recent)) {
                    RecentSessionManager.getInstance().setTop(recent, false);
                }
                NIMClient.getService(MsgService.class).deleteRecentContact(recent);
                notifyUI(3000, 3010, recent);
                RecentSessionManager.getInstance().removeRecent(recent);
                // The badge is recomputed only if the deleted session had unread messages.
                refreshList(recent.getUnreadCount() > 0);
            }
        });
        String stickyTitle = getString(RecentSessionManager.isTop(recent)
                ? R.string.main_msg_list_clear_sticky_on_top
                : R.string.main_msg_list_sticky_on_top);
        if (canStickyOnTop(recent)) {
            dialog.addItem(stickyTitle, new ActionSheetDialog.OnItemClickListener() {
                @Override
                public void onClick() {
                    RecentSessionManager.getInstance();
                    if (RecentSessionManager.isTop(recent)) {
                        RecentSessionManager.getInstance().setTop(recent, false);
                    } else {
                        RecentSessionManager.getInstance().setTop(recent, true);
                    }
                    refreshList(false);
                }
            });
        }
        dialog.show();
        // 弹出后短暂禁止取消
        dialog.setCancelable(false);
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && isAdded()) {
                    dialog.setCancelable(true);
                }
            }
        }, 50L);
    }

    private boolean canStickyOnTop(RecentContact recent) {
        // System-notice and email sessions never get the sticky option.
        return !SystemNoticeHelper.isSystemNoticeSession(recent.getContactId()) && !EmailHelper.isEmail(recent.getContactId());
    }

    private void requestMessages(boolean delay) {
        if (msgLoaded) {
            return;
        }
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // msgLoaded is checked again when the post runs, so a load that finished in
                // between is not repeated.
                if (msgLoaded) {
                    return;
                }
                loadRecentContacts();
            }
        }, delay ? 250L : 0L);
    }

    private void loadRecentContacts() {
        RecentSessionManager.getInstance().loadRecentContacts(list -> onRecentsLoaded(list));
    }

    private void onRecentsLoaded(List recents) {
        // The flag is set even if the fragment is detached, so later requests skip loading; the UI
        // refreshes only while added.
        msgLoaded = true;
        if (isAdded()) {
            onRecentContactsReady();
        }
    }

    private void onRecentContactsReady() {
        refreshList(true);
        if (listener != null) {
            listener.clearAllUnread();
        }
    }

    private void refreshList(boolean refreshBadge) {
        items.clear();
        List<RecentContact> recents = RecentSessionManager.getInstance().getRecentContacts();
        // A null list from the manager leaves items empty.
        if (recents != null) {
            items.addAll(recents);
        }
        sortRecentContacts();
        refreshMessageList();

        if (refreshBadge) {
            int unread = 0;
            for (int i = 0; i < items.size(); i++) {
                RecentContact r = items.get(i);
                // Only sessions passing isNotifyEnabled count. For example, 3 unread in such an
                // excluded session plus 2 elsewhere gives a badge of 2.
                if (MessageNotifyHelper.isNotifyEnabled(r)) {
                    unread += r.getUnreadCount();
                }
            }

            MessageNotifyHelper.badgeMax = unread;
            if (listener != null) {
                listener.switchTab(unread);
            }
            BadgeManager.getInstance().updateBadgeCount(unread);
            notifyUI(20000, 20004, null);
        }
    }

    // 置顶的会话排在前面，各自按时间排序
    private void sortRecentContacts() {
        List<RecentContact> list = this.items;
        if (CollectionUtils.isEmpty(list)) {
            return;
        }
        // Partition, then sort each part. Collections.sort is stable, so equal times keep their
        // prior order.
        List<RecentContact> stickyList = new ArrayList<>();
        List<RecentContact> normalList = new ArrayList<>();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            RecentContact recent = list.get(i);
            if (RecentSessionManager.isTop(recent)) {
                stickyList.add(recent);
            } else {
                normalList.add(recent);
            }
        }
        Collections.sort(stickyList, comp);
        Collections.sort(normalList, comp);
        list.clear();
        list.addAll(stickyList);
        list.addAll(normalList);
    }

    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);

        service.observeRecentContact(messageReceiverObserver, register);
        service.observeMsgStatus(messageStatusObserver, register);
        service.observeRecentContactDeleted(deleteObserver, register);

        // 草稿监听
        if (register) {
            // The draft manager uses add/remove instead of a boolean flag, so both branches must
            // stay paired.
            SessionDraftManager.getInstance().addListener(sessionListener);
        } else {
            SessionDraftManager.getInstance().removeListener(sessionListener);
        }

        NIMClient.getService(FriendServiceObserve.class).observeMuteListChangedNotify(muteChangedObserver, register);
        NIMClient.getService(TeamServiceObserver.class).observeTeamUpdate(teamUpdateObserver, register);
        service.observeRevokeMessage(revokeMsgNotificationObserver, register);
    }

    Observer<MuteListChangedNotify> muteChangedObserver = new Observer<MuteListChangedNotify>() {
        @Override
        public void onEvent(MuteListChangedNotify notify) {
            // 静音发生变化的时候，刷新一次Unread
            refreshList(true);
        }
    };

    private Observer<List<Team>> teamUpdateObserver = new Observer<List<Team>>() {
        @Override
        public void onEvent(List<Team> teams) {
            // 群资料更新，刷新Unread
            refreshList(true);
        }
    };


    private SessionDraftManager.DraftListener sessionListener = new SessionDraftManager.DraftListener() {
        @Override
        public void onDraftSaved(String sessionId, String draft) {
            // 草稿保存，刷新列表
            refreshList(false);
        }

        @Override
        public void onDraftDeleted(String sessionId) {
            // 草稿删除，刷新列表
            refreshList(false);
        }
    };

    private void onRecentContactsLoaded(List<RecentContact> recentContacts) {
        if (recentContacts == null) {
            return;
        }
        List<RecentContact> cached = RecentSessionManager.getInstance().getRecentContacts();
        for (int i = 0; i < recentContacts.size(); i++) {
            RecentContact recent = recentContacts.get(i);
            int index = -1;
            // An incoming session replaces the first cached entry with the same contact id and
            // session type, keeping one entry per pair.
            for (int j = 0; j < cached.size(); j++) {
                if (recent.getContactId().equals(cached.get(j).getContactId())
                        && recent.getSessionType() == cached.get(j).getSessionType()) {
                    index = j;
                    break;
                }
            }
            if (index >= 0) {
                RecentContact exist = cached.get(index);
                RecentSessionManager.getInstance().removeRecent(exist);
            }
            RecentSessionManager.getInstance().addRecent(recent);
            // A team session is kept only if it is not hidden and TeamCache returns a team with
            // isMyTeam. A team missing from the cache is removed, deleted from the SDK and its
            // chat history cleared.
            if (recent.getSessionType() == SessionTypeEnum.Team) {
                // 不是我所在的群，则删除会话及聊天记录
                boolean remove = true;
                if (!TeamManager.getInstance().hasRecord(recent.getContactId())) {
                    Team team = TeamCache.getInstance().getTeam(recent.getContactId());
                    if (team != null && team.isMyTeam()) {
                        remove = false;
                    }
                }
                if (remove) {
                    RecentSessionManager.getInstance().removeRecent(recent);
                    NIMClient.getService(MsgService.class).deleteRecentContact(recent);
                    NIMClient.getService(MsgService.class)
                            .clearChattingHistory(recent.getContactId(), recent.getSessionType());
                }
            }
        }
        refreshList(true);
    }

    private int indexOfMessage(String uuid) {
        List<RecentContact> recents = RecentSessionManager.getInstance().getRecentContacts();
        // The returned index is into the manager's list, matched by recent message id; -1 if there
        // is none.
        for (int i = 0; i < recents.size(); i++) {
            if (TextUtils.equals(recents.get(i).getRecentMessageId(), uuid)) {
                return i;
            }
        }
        return -1;
    }

    protected void refreshViewHolderByIndex(final int index) {
        // The view-holder lookup and refresh run on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Object viewHolder = ListViewHelper.getItemTag(listView, index);
                if (viewHolder instanceof BaseRecentItem) {
                    ((BaseRecentItem) viewHolder).refreshCurrentItem();
                }
            }
        });
    }

    public void setListener(RecentContactsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // 2120 clears the cache and reloads, 3008 reloads, and 20001 with a RecentContact payload
        // is merged as one update. The listed codes fall through to the delayed refresh; all
        // others are ignored.
        switch (remote.getAction()) {
        case 2120:
            RecentSessionManager.getInstance().clearRecents();
            loadRecentContacts();
            return;
        case 3008:
            loadRecentContacts();
            return;
        case 20001:
            if (remote.getPayload() instanceof RecentContact) {
                RecentContact recent = (RecentContact) remote.getPayload();
                List<RecentContact> list = new ArrayList<>(1);
                list.add(recent);
                onRecentContactsLoaded(list);
            }
            return;
        case 2009:
        case 2013:
        case 2073:
        case 2081:
        case 3002:
        case 3035:
        case 10005:
        case 7021:
        case 7022:
            break;
        default:
            return;
        }
        // 合并短时间内的多次刷新
        if (getActivity() != null && !refreshPending) {
            refreshPending = true;
            // The delay is 600 ms when isHide() is true, else 300 ms. Three remotes within 100 ms
            // yield a single refresh, because refreshPending clears only inside the runnable.
            int delay = ((TActionBarActivity) getActivity()).isHide() ? 600 : 300;
            MainHandlerUtils.getMainHandler(getContext()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshPending = false;
                    refreshList(false);
                }
            }, delay);
        }
    }

    public ListView getListView() {
        return listView;
    }

    @Override
    public boolean enabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        // The two types match MessageSummaryItem and TeamRecentItem from viewHolderAtPosition.
        return 2;
    }

    /**
     * 最近联系人变化观察者
     */
    Observer<List<RecentContact>> messageReceiverObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            onRecentContactsLoaded(recentContacts);
        }
    };

    /**
     * 消息发送状态变化观察者
     */
    Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            int index = indexOfMessage(message.getUuid());
            List<RecentContact> recents = RecentSessionManager.getInstance().getRecentContacts();

            // The cached entry's status is changed in place and only that row is refreshed; the
            // list is not re-sorted.
            if (index >= 0 && index < recents.size()) {
                RecentContact item = recents.get(index);
                item.setMsgStatus(message.getStatus());
                refreshViewHolderByIndex(index);
            }
        }
    };

    /**
     * 最近联系人删除观察者
     */
    Observer<RecentContact> deleteObserver = new Observer<RecentContact>() {
        @Override
        public void onEvent(RecentContact recentContact) {
            // A null event means everything was cleared. Otherwise only the first matching entry
            // is removed; if nothing matches, no refresh happens.
            if (recentContact != null) {
                List<RecentContact> items = RecentSessionManager.getInstance().getRecentContacts();
                RecentContact exist;
                for(RecentContact r: items){
                    if (TextUtils.equals(r.getContactId(), recentContact.getContactId())
                            && r.getSessionType() == recentContact.getSessionType()) {
                        exist = r;
                        RecentSessionManager.getInstance().removeRecent(exist);
                        refreshList(true);
                        break;
                    }

                }
            } else {
                // 清空所有
                RecentSessionManager.getInstance().clearRecents();
                refreshList(true);
            }
        }
    };

}
