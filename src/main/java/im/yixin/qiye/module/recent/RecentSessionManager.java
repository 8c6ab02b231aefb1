/*
 * Keeps an in-memory copy of the SDK's recent sessions, as a list plus an id-keyed map, and
 * reconciles each session's pinned-to-top state between the device and a server. Pin state lives
 * in each RecentContact's extension map under is_top, sort_time and is_synchronized, and is
 * written back through MsgService.updateRecent. Local toggles mark entries unsynchronized and send
 * a request. Successful replies and server pushes arrive through the receiver set up in the
 * constructor and mark entries synchronized. The server top list carried by the 2084 remote is
 * merged by mergeTopList, and sessions missing locally are created by saving a draft message
 * first.
 */
package im.yixin.qiye.module.recent;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactStatusCache;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.qiye.module.session.helper.MessageHelper;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.SessionTopInfo;
import im.yixin.b.qiye.network.http.res.GetSessionTopListResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.trans.NimTrans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RecentSessionManager {
    /**
     * Set once a query result has filled the cache, after which loadRecentContacts answers from
     * memory; clearRecents resets it so the next load queries the SDK again.
     */
    private volatile boolean hasLoaded = false;
    /**
     * Cached sessions in SDK order, kept in step with contactMap by every method here that changes
     * either one, and handed out directly by getRecentContacts.
     */
    private final List<RecentContact> recentContacts = new ArrayList();
    /**
     * Index of the same RecentContact objects by contact id; a later entry with a duplicate id
     * replaces the earlier one here while both stay in the list.
     */
    private final Map<String, RecentContact> contactMap = new HashMap<String, RecentContact>();
    /**
     * Created from the application context's main looper; add, remove and clear re-post themselves
     * through it when called off the main thread.
     */
    private Handler mainHandler; // 处理main线程队列中的事件

    public static interface DataLoadCallback {
        public void onDataLoaded(List<RecentContact> contacts);
    }

    /**
     * Callback for queryLastMessage: shouldStopOnEmpty is asked only when no message comes back,
     * and if it returns true onMessage is skipped; otherwise onMessage receives the newest message
     * or null.
     */
    public static interface MessageQueryCallback {
        void onMessage(IMMessage message);

        boolean shouldStopOnEmpty();

        void onError();
    }

    /**
     * Holder idiom: the instance is built during class initialization on the first getInstance
     * call, which the JVM runs once.
     */
    private static class InstanceHolder {
        static RecentSessionManager instance = new RecentSessionManager();
    }

    public static RecentSessionManager getInstance() {
        return InstanceHolder.instance;
    }

    private RecentSessionManager() {
        // The receiver is bound when the singleton is created and handles four remote actions; any
        // other action falls through the switch untouched.
        new RemoteReceiver() {
            @Override
            public void onReceive(Remote rmt) {
                switch (rmt.getAction()) {
                    case 2082:
                        FNHttpsTrans setSessionTopInfoTrans = (FNHttpsTrans) rmt.getPayload();
                        // Only a successful transaction changes local state. The session id is
                        // read back from the request that was sent, and the entry is marked top
                        // and synchronized.
                        if (setSessionTopInfoTrans.isSuccess()) {
                            SessionTopInfo info = (SessionTopInfo) setSessionTopInfoTrans.getReqData();
                            setTopById(info.getTypeValue(), true);
                        }
                        break;
                    case 2083:
                        FNHttpsTrans cancelSessionInfoTrans = (FNHttpsTrans) rmt.getPayload();
                        if (cancelSessionInfoTrans.isSuccess()) {
                            SessionTopInfo info = (SessionTopInfo) cancelSessionInfoTrans.getReqData();
                            setTopById(info.getTypeValue(), false);
                        }
                        break;
                    case 2084:
                        FNHttpsTrans getAllSessionTopInfoTrans = (FNHttpsTrans) rmt.getPayload();
                        if (getAllSessionTopInfoTrans.isSuccess()) {
                            // The list to merge comes from the response body; a null body skips
                            // the merge but still counts toward the pending counter below.
                            GetSessionTopListResInfo info = (GetSessionTopListResInfo) getAllSessionTopInfoTrans.getResData();
                            if (info != null) {
                                syncTopList(info.getResult());
                            }
                            // incrementAndGet returns 1 only when the shared counter was 0, so
                            // refreshIfOnline runs on that transition and later successes only
                            // raise the count; nothing in this class lowers it.
                            if (FileAssistant.pendingUpdates.incrementAndGet() == 1) {
                                FileAssistant.refreshIfOnline();
                            }
                        }
                        break;
                    case 7021:
                        SessionTopInfo resInfo = (SessionTopInfo) ((NimTrans) rmt.getPayload()).getResData();
                        // Pushed changes whose client field is 1 are ignored; operate 1 pins, 2
                        // unpins, and any other value does nothing.
                        if (resInfo.getClient() != 1) {
                            if (resInfo.getOperate() == 1) {
                                setTopFromServer(resInfo, true);
                            } else if (resInfo.getOperate() == 2) {
                                setTopFromServer(resInfo, false);
                            }
                        }
                        break;
                }
            }
        }.bind(true);
        // Built after the receiver is bound; it is used only by the thread-hopping add, remove and
        // clear methods.
        mainHandler = new Handler(AppState.getContext().getMainLooper());
    }

    public List<RecentContact> getRecentContacts() {
        // Returns the live backing list, so callers see later changes, and any edit they make
        // bypasses contactMap.
        return recentContacts;
    }

    private void replaceRecentContacts(List<RecentContact> recents) {
        // Filters the incoming list in place before copying it, so the caller's own list also
        // loses invalid entries. This runs before the null check, so callers pass a non-null list,
        // as every caller here does.
        removeInvalid(recents);
        recentContacts.clear();
        contactMap.clear();
        if (recents != null) {
            recentContacts.addAll(recents);
            for (RecentContact recent : recents) {
                contactMap.put(recent.getContactId(), recent);
            }
        }
    }

    /**
     * 该方法加上了主线程判断，在子线程中调用也会在主线程中去把事情干了
     */
    public void removeRecent(final RecentContact recent) {
        if (recent == null) {
            return;
        }
        // Off the main thread the same call is re-posted to the main looper and this call returns
        // at once, so the removal happens later rather than before return.
        if (isNotMainThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    removeRecent(recent);
                }
            });
            return;
        }
        recentContacts.remove(recent);
        // The map entry is removed by id alone, so it goes even if the list held a different
        // object for that id.
        contactMap.remove(recent.getContactId());
    }

    /**
     * 该方法加上了主线程判断，在子线程中调用也会在主线程中去把事情干了
     */
    public void addRecent(final RecentContact recent) {
        if (recent == null) {
            return;
        }
        if (isNotMainThread()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    addRecent(recent);
                }
            });
            return;
        }
        // Appends without checking for an existing entry with this id, so the list can hold
        // duplicates while the map keeps the newest.
        recentContacts.add(recent);
        contactMap.put(recent.getContactId(), recent);
    }

    /**
     * 该方法加上了主线程判断，在子线程中调用也会在主线程中去把事情干了
     * 公有方法
     */
    public void clearRecents() {
        if (isNotMainThread()) {
            // The posted lambda calls clearOnMainThread, which calls back into clearRecents; on
            // the main looper isNotMainThread is false, so that second call clears instead of
            // posting again.
            mainHandler.post(() -> clearOnMainThread());
            return;
        }
        recentContacts.clear();
        contactMap.clear();
        // Resetting the flag makes the next loadRecentContacts query the SDK instead of returning
        // the emptied list.
        hasLoaded = false;
    }

    /**
     * 主线程中清理状态
     */
    private void clearOnMainThread() {
        clearRecents();
    }

    private boolean isNotMainThread() {
        // Compares this thread's looper with the main one; a thread without a looper has null and
        // counts as not main.
        return Looper.myLooper() != Looper.getMainLooper();
    }

    public RecentContact getRecent(String sessionId) {
        // Memory-only lookup that returns null for ids not cached, without querying the SDK.
        return contactMap.get(sessionId);
    }

    public RecentContact findRecent(String sessionId) {
        RecentContact recentContact = getRecent(sessionId);
        if (recentContact == null) {
            // On a cache miss the SDK is queried synchronously and the whole cache is replaced, so
            // this call blocks and can drop invalid team or self sessions; it still returns null
            // if the id is absent afterwards.
            List<RecentContact> recentContacts = NIMClient.getService(MsgService.class).queryRecentContactsBlock();
            if (recentContacts != null) {
                replaceRecentContacts(recentContacts);
                recentContact = getRecent(sessionId);
            }
        }
        return recentContact;
    }

    public void touchRecent(RecentContact recent) {
        Map<String, Object> ext = recent.getExtension();
        // A contact with no extension gets one marked not top and synchronized; an existing
        // extension keeps its flags and only gets a fresh sort_time.
        if (ext == null) {
            ext = new HashMap<String, Object>();
            ext.put("is_top", false);
            ext.put("is_synchronized", true);
        }
        // getSortTime reads sort_time only when is_top is true, so touching an unpinned session
        // leaves getEffectiveSortTime unchanged.
        ext.put("sort_time", System.currentTimeMillis());
        recent.setExtension(ext);
        NIMClient.getService(MsgService.class).updateRecent(recent);
        postRecentChanged();
    }

    /**
     * 获取所有最近会话列表
     */
    public void loadRecentContacts(final DataLoadCallback callback) {
        // The first call queries asynchronously; once hasLoaded is set, later calls answer
        // synchronously with the live cached list.
        if (!hasLoaded) {
            NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
                @Override
                public void onSuccess(List<RecentContact> recents) {
                    handleLoaded(recents);
                }

                public void handleLoaded(List<RecentContact> recents) {
                    hasLoaded = true;
                    // A null result becomes an empty list, so replaceRecentContacts and the
                    // callback always get a list.
                    if (recents == null) {
                        recents = new ArrayList<RecentContact>(1);
                    }
                    replaceRecentContacts(recents);
                    // The callback receives the SDK list that removeInvalid filtered, not the
                    // cache's own copy.
                    callback.onDataLoaded(recents);
                }

                // On failure or exception nothing happens: hasLoaded stays false and the callback
                // is not invoked.
                @Override
                public void onFailed(int i) {

                }

                @Override
                public void onException(Throwable throwable) {
                }
            });
        } else {
            callback.onDataLoaded(recentContacts);
        }
    }

    /**
     * 获取所有最近会话列表
     */
    public void refreshRecent() {
        // Always queries the SDK, ignoring hasLoaded, and then requests the server top list.
        NIMClient.getService(MsgService.class).queryRecentContacts().setCallback(new RequestCallback<List<RecentContact>>() {
            @Override
            public void onSuccess(List<RecentContact> recents) {
                handleLoaded(recents);
            }

            public void handleLoaded(List<RecentContact> recents) {
                hasLoaded = true;
                if (recents == null) {
                    recents = new ArrayList<RecentContact>(1);
                }
                replaceRecentContacts(recents);
                // Requested after the cache is replaced; the merge in syncTopList looks entries up
                // in contactMap, which now holds this fresh list.
                FNHttpClient.getSessionTopList();

            }

            @Override
            public void onFailed(int i) {

            }

            @Override
            public void onException(Throwable throwable) {
            }
        });
    }

    /**
     * Unparsable or null input falls back to the current time; for example "1500" gives 1500 and
     * "abc" gives the current millis.
     */
    private long parseTimeOrNow(String timetag) {
        long time;
        try {
            time = Long.parseLong(timetag);
        } catch (Exception ex) {
            time = System.currentTimeMillis();
        }
        return time;
    }

    public static boolean isTop(RecentContact cn) {
        return isTopMarked(cn.getExtension());
    }

    /**
     * 设置最近会话Top
     */
    public void setTop(RecentContact cn, boolean top) {
        // The local change is written first as unsynchronized with sort_time set to now, and
        // listeners are notified before any request goes out.
        updateExtensionWithTime(cn, top, String.valueOf(System.currentTimeMillis()), false);
        postRecentChanged();
        // Without a network no request is sent and the entry stays unsynchronized. A later
        // mergeTopList pushes a pinned one with batSetSessionTop, or sends an unpinned one with
        // batCancelSessionTop if the server still pins it at an older time.
        if (NetworkUtils2.isNetworkAvailable(AppState.getContext())) {
            if (top) {
                FNHttpClient.setSessionTop(cn.getContactId(), cn.getSessionType());
            } else {
                FNHttpClient.cancelSessionTop(cn.getContactId(), cn.getSessionType());
            }
        }
    }

    public void setTopById(String sessionId, boolean top) {
        // Used for successful server replies. A session not in the cache is ignored, and neither
        // sort_time nor a change notification is touched here.
        RecentContact cn = contactMap.get(sessionId);
        if (cn != null) {
            updateExtension(cn, top, true);
        }
    }

    public void updateTopExtension(RecentContact recent, boolean top) {
        // Changes only is_top, leaving is_synchronized and sort_time as they were, then saves the
        // extension through the SDK.
        Map<String, Object> ext = recent.getExtension();
        if (ext == null) {
            ext = new HashMap<String, Object>();
        }
        ext.put("is_top", top);
        recent.setExtension(ext);
        NIMClient.getService(MsgService.class).updateRecent(recent);
    }

    /**
     * Sets is_top and is_synchronized but keeps the existing sort_time.
     */
    private void updateExtension(RecentContact recent, boolean top, boolean isSynchronized) {
        Map<String, Object> ext = recent.getExtension();
        if (ext == null) {
            ext = new HashMap<String, Object>();
        }
        ext.put("is_top", top);
        ext.put("is_synchronized", isSynchronized);
        recent.setExtension(ext);
        NIMClient.getService(MsgService.class).updateRecent(recent);
    }

    /**
     * Writes all three keys. The timetag is parsed with parseTimeOrNow, so an unparsable server
     * timetag pins the session at the current time.
     */
    private void updateExtensionWithTime(RecentContact recent, boolean top, String timetag, boolean isSynchronized) {
        Map<String, Object> ext = recent.getExtension();
        if (ext == null) {
            ext = new HashMap<String, Object>();
        }
        ext.put("is_top", top);
        ext.put("sort_time", parseTimeOrNow(timetag));
        ext.put("is_synchronized", isSynchronized);
        recent.setExtension(ext);
        NIMClient.getService(MsgService.class).updateRecent(recent);
    }

    private void syncTopList(List<SessionTopInfo> serverTopList) {
        // Merging waits for the cache to be loaded; if that load query fails, the callback never
        // runs and this server list is not merged.
        loadRecentContacts(new DataLoadCallback() {
            @Override
            public void onDataLoaded(List<RecentContact> recentContacts) {
                // Only changes the merge makes synchronously count toward this notification;
                // sessions created later through the draft-message path post their own contact
                // update.
                if (mergeTopList(serverTopList)) {
                    RemoteUtils.sendRemote(3000, 3035);
                }
            }
        });
    }

    /**
     * A missing map, missing key, null value or non-Boolean value all give false, because the
     * failed cast or unboxing is caught.
     */
    public static boolean isSynchronized(Map<String, Object> ext) {
        if (ext != null) {
            if (ext.containsKey("is_synchronized")) {
                try {
                    return (Boolean) ext.get("is_synchronized");
                } catch (Exception ex) {
                }
            }
        }
        return false;
    }

    /**
     * Same rules as isSynchronized, applied to is_top.
     */
    public static boolean isTopMarked(Map<String, Object> ext) {
        if (ext != null) {
            if (ext.containsKey("is_top")) {
                try {
                    return (Boolean) ext.get("is_top");
                } catch (Exception ex) {
                }
            }
        }
        return false;
    }

    /**
     * Returns sort_time only for pinned sessions and 0 otherwise; a sort_time that is missing or
     * not a Long throws inside the try and leaves 0.
     */
    public static long getSortTime(Map<String, Object> ext) {
        long time = 0L;
        try {
            if (ext != null && (ext.get("is_top") != null) && (Boolean) ext.get("is_top")) {
                time = (Long) ext.get("sort_time");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Returns true when any cached entry's extension was changed synchronously. The first pass
     * walks the server list and collects its ids in all; the second pass walks local entries whose
     * ids the server did not list. Requests that push local decisions back to the server are
     * batched at the end.
     */
    private boolean mergeTopList(List<SessionTopInfo> serverTopList) {
        boolean modify = false;
        // This is the live cache list, not a copy.
        List<RecentContact> tmpLocalTopList = recentContacts;// 本地项

        List<RecentContact> needSetTop = new ArrayList<RecentContact>();    // 客户端Top, 需要服务端也Top
        List<RecentContact> needCancelTop = new ArrayList<RecentContact>(); // 客户端已取消Top，需要服务端也取消Top
        List<String> p2pList = new ArrayList<String>(); // P2P会话又表，需要主动更新状态

        // When this is false, server entries for file assistant accounts are skipped and left out
        // of all, so a local entry for one is handled by the second pass as not pinned on the
        // server.
        boolean fileAssistant = AccountPrefs.isCloseClientFileAssistantOpen();

        Set<String> all = new HashSet<String>();
        if (serverTopList != null) {
            for (final SessionTopInfo info : serverTopList) {
                String account = info.getTypeValue();
                if (FileAssistant.isAssistantAccount(account) && !fileAssistant) {
                    continue;
                }

                final SessionTopInfo sessionTopInfo = info;
                all.add(account);
                RecentContact recent = contactMap.get(account);
                if (recent != null) {
                    Map<String, Object> ext = recent.getExtension();
                    // An entry with no extension, or one already synchronized, simply takes the
                    // server state: pinned, server time, synchronized.
                    if (ext == null || isSynchronized(ext)) {
                        updateExtensionWithTime(recent, true, info.getTimetag(), true);
                        modify = true;
                    } else {
                        boolean clientTop = isTopMarked(ext);
                        // An unsynchronized entry keeps its own state only when it was unpinned
                        // after the server pin, and a locally pinned one always adopts the server
                        // pin. For example, local sort_time 2000 against server timetag 1500
                        // queues a server cancel, while local sort_time 1000 is overwritten by the
                        // server pin at 1500.
                        long clientSortTime = ext.get("sort_time") instanceof Long ? (Long) ext.get("sort_time") : 0L;
                        if (clientTop == false && clientSortTime > Long.parseLong(info.getTimetag())) {
                            needCancelTop.add(recent);
                        } else {
                            updateExtensionWithTime(recent, true, info.getTimetag(), true);
                            modify = true;
                        }
                    }
                } else {
                    // A server type 1 entry with a normal account is queued for a contact status
                    // request.
                    if (info.getType() == 1 && SessionLauncher.isNormalAccount(account)) {
                        p2pList.add(account);
                    }
                    /* 本地不存在会话，先插本地消息，才能让服务端的topTime生效 */
                    RequestCallback<Void> callback = new RequestCallback<Void>() {
                        @Override
                        public void onSuccess(Void param) {
                            handleSuccess(param);
                        }

                        public void handleSuccess(Void param) {
                            String account = sessionTopInfo.getTypeValue();
                            String timetag = sessionTopInfo.getTimetag();
                            // findRecent reloads the cache from the SDK after the draft is saved;
                            // if the session is still not found, nothing is marked.
                            RecentContact recent = findRecent(account);
                            if (recent != null) {
                                updateExtensionWithTime(recent, true, timetag, true);
                                postContactUpdate(recent);
                            }
                        }

                        @Override
                        public void onFailed(int code) {

                        }

                        @Override
                        public void onException(Throwable exception) {

                        }
                    };
                    // The draft is empty text stamped with the server timetag, or the current time
                    // if that does not parse; type 2 maps to a team session and anything else to
                    // P2P.
                    saveLocalTextMessage(account, "", toSessionType(info.getType()), parseTimeMillis(info.getTimetag()), callback);
                }
            }
        }


        if (tmpLocalTopList != null) {
            // Only ids the server did not list reach these branches; entries without an extension
            // are left alone.
            for (RecentContact recent : tmpLocalTopList) {
                if (!all.contains(recent.getContactId())) {
                    Map<String, Object> ext = recent.getExtension();
                    if (ext == null) {
                    } else if (isSynchronized(ext)) {
                        // 已同步但服务端未置顶，取消置顶。
                        updateExtensionWithTime(recent, false, String.valueOf(System.currentTimeMillis()), true);
                        modify = true;
                    } else if (isTopMarked(ext)) {
                        // 客户端Top，但未与服务端同步时的情况，需要告诉服务端setTop
                        needSetTop.add(recent);
                    } else {
                        // An unsynchronized, unpinned entry that the server also does not pin
                        // already agrees with it, so only is_top is rewritten and is_synchronized
                        // stays false.
                        updateTopExtension(recent, false);
                        modify = true;
                    }
                }
            }
        }

        // Without a network the queued set and cancel lists are discarded along with the status
        // request; those entries stay unsynchronized and are reconsidered on the next merge.
        if (NetworkUtils2.isNetworkAvailable(AppState.getContext())) {
            if (needSetTop.size() > 0) {
                FNHttpClient.batSetSessionTop(needSetTop);
            }

            if (needCancelTop.size() > 0) {
                FNHttpClient.batCancelSessionTop(needCancelTop);
            }

            ContactStatusCache.getInstance().requestContactStatus(p2pList);
        }
        return modify;
    }

    private void removeInvalid(List<RecentContact> recentContacts) {
        // Mutates the given list through its iterator, so removal during the walk is allowed.
        Iterator<RecentContact> it = recentContacts.iterator();
        boolean isFileAssistantOpen = AccountPrefs.isCloseClientFileAssistantOpen();
        while (it.hasNext()) {
            RecentContact recentContact = it.next();
            // Team sessions are kept only when the cached team exists and isMyTeam is true; any
            // other team session is also deleted from the SDK together with its chat history.
            if (recentContact.getSessionType() == SessionTypeEnum.Team) {
                Team team = TeamCache.getInstance().getTeam(recentContact.getContactId());
                if (team != null && team.isMyTeam()) {
                    continue;
                }
                it.remove();
                NIMClient.getService(MsgService.class).deleteRecentContact(recentContact);
                NIMClient.getService(MsgService.class).clearChattingHistory(recentContact.getContactId(), recentContact.getSessionType());
            } else {
                // A non-team session whose id is the logged-in account is hidden when the
                // preference is off, but it is only removed from the list, not deleted in the SDK.
                if (isFileAssistantOpen == false && TextUtils.equals(recentContact.getContactId(), NimKit.getAccount())) {
                    it.remove();
                }
            }
        }
    }

    public void requestContactStatuses() {
        List<RecentContact> recents = recentContacts;
        // An empty cache sends nothing; a cache holding only team or non-normal sessions still
        // sends an empty id list.
        if (recents.isEmpty()) {
            return;
        }

        List<String> p2p = new ArrayList<String>();
        for (RecentContact recent : recents) {
            if (recent.getSessionType() == SessionTypeEnum.P2P) {
                if (SessionLauncher.isNormalAccount(recent.getContactId())) {
                    p2p.add(recent.getContactId());
                }
            }
        }

        ContactStatusCache.getInstance().requestContactStatus(p2p);
    }

    public void setTopFromServer(final SessionTopInfo info, final boolean top) {
        // 判断本地是否存在该会话
        RecentContact recent = contactMap.get(info.getTypeValue());
        if (recent != null) {
            // 若存在,更新会话
            updateExtensionWithTime(recent, top, info.getTimetag(), true);
            // Notifies at list level, unlike the missing-session path, which posts a single
            // contact update.
            postRecentChanged();
        } else {
            // 若不存在,先插本地消息，然后再获取会话
            RequestCallback<Void> callback = new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void param) {
                    handleSuccess(param);
                }

                public void handleSuccess(Void param) {
                    RecentContact recent = findRecent(info.getTypeValue());
                    if (recent != null) {
                        updateExtensionWithTime(recent, top, info.getTimetag(), true);
                        postContactUpdate(recent);
                    }
                }

                @Override
                public void onFailed(int code) {
                }

                @Override
                public void onException(Throwable exception) {
                }
            };
            // Unlike mergeTopList, this draft's content is a single space; the timetag falls back
            // to the current time if it does not parse.
            saveLocalTextMessage(info.getTypeValue(), " ", toSessionType(info.getType()), parseTimeMillis(info.getTimetag()), callback);
        }
    }

    /**
     * Example: a pinned session with sort_time 5000 and last message time 3000 sorts at 5000;
     * unpinned, getSortTime gives 0 and it sorts at 3000.
     */
    public static long getEffectiveSortTime(RecentContact cn) {
        Map<String, Object> ext = cn.getExtension();
        if (ext != null) {
            long sort = getSortTime(ext);
            return Math.max(sort, cn.getTime());
        } else {
            return cn.getTime();
        }
    }

    public void queryLastMessage(String sessionId, SessionTypeEnum sessionType, final MessageQueryCallback listener) {
        // An empty anchor at Long.MAX_VALUE, queried toward older messages with a limit of 1,
        // yields the newest stored message of the session.
        IMMessage last = MessageBuilder.createEmptyMessage(sessionId, sessionType, Long.MAX_VALUE);
        NIMClient.getService(MsgService.class).queryMessageListEx(last, QueryDirectionEnum.QUERY_OLD, 1, true).setCallback(new RequestCallback<List<IMMessage>>() {

            @Override
            public void onSuccess(List<IMMessage> results) {
                handleMessages(results);
            }

            public void handleMessages(List<IMMessage> results) {
                if (listener != null) {
                    IMMessage message = null;
                    if (results != null && results.size() > 0) {
                        message = results.get(0);
                    } else {
                        // shouldStopOnEmpty is consulted only for an empty result; true ends here,
                        // and false sends onMessage with null.
                        if (listener.shouldStopOnEmpty()) {
                            return;
                        }
                    }

                    listener.onMessage(message);
                }
            }

            @Override
            public void onFailed(int i) {
                if (listener != null) {
                    listener.onError();
                }
            }

            @Override
            public void onException(Throwable throwable) {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }

    public void bindSwitch(final String sessionId, final SessionTypeEnum sessionType, SwitchButton button) {
        // Nothing is bound for a null button or an empty session id.
        if (button != null && !TextUtils.isEmpty(sessionId)) {
            final RecentContact recent = getRecent(sessionId);
            if (recent != null) {
                button.setChecked(isTop(recent));
                button.setOnChangedListener(new SwitchButton.OnChangeListener() {
                    @Override
                    public void OnChanged(View v, boolean checkState) {
                        setTop(recent, checkState);
                    }
                });
            } else {
                button.setChecked(false);
                button.setOnChangedListener(new SwitchButton.OnChangeListener() {
                    @Override
                    public void OnChanged(View v, final boolean checkState) {
                        // Unchecking with no cached session does nothing; checking first makes
                        // sure a session exists, then pins it.
                        if (checkState) {
							/* 先查询一条最近的消息，若服务端存在，则本地就会插入，然后PUT，
							若不存在，则插入一条本地消息再PUT，都可以通过回调找到RecentContact，然后PUT */
                            queryLastMessage(sessionId, sessionType, new MessageQueryCallback() {
                                @Override
                                public void onMessage(IMMessage message) {
                                    // The query may have brought the session into the SDK, so
                                    // findRecent reloads the cache before deciding.
                                    RecentContact contact = findRecent(sessionId); // 重新获取一次
                                    if (contact != null) {
                                        setTop(contact, checkState);
                                    } else {
                                        RequestCallback<Void> callback = new RequestCallback<Void>() {
                                            @Override
                                            public void onSuccess(Void param) {
                                                handleSuccess(param);
                                            }

                                            public void handleSuccess(Void param) {
                                                RecentContact contact = findRecent(sessionId);
                                                if (contact != null) {
                                                    setTop(contact, checkState);
                                                }
                                            }

                                            @Override
                                            public void onFailed(int code) {
                                            }

                                            @Override
                                            public void onException(Throwable exception) {
                                            }
                                        };
                                        // The draft is stamped at time 0, and its callback runs
                                        // before the draft is deleted, so findRecent runs while
                                        // the draft is still stored.
                                        saveLocalTextMessage(sessionId, "", sessionType, 0, callback);
                                    }
                                }

                                @Override
                                public boolean shouldStopOnEmpty() {
                                    RequestCallback<Void> callback = new RequestCallback<Void>() {
                                        @Override
                                        public void onSuccess(Void param) {
                                            handleSuccess(param);
                                        }

                                        public void handleSuccess(Void param) {
                                            RecentContact contact = findRecent(sessionId);
                                            if (contact != null) {
                                                setTop(contact, checkState);
                                            }
                                        }

                                        @Override
                                        public void onFailed(int code) {
                                        }

                                        @Override
                                        public void onException(Throwable exception) {
                                        }
                                    };
                                    // Creates the session as a side effect and returns true, so
                                    // onMessage is not called with null.
                                    saveLocalTextMessage(sessionId, "", sessionType, 0, callback);
                                    return true;
                                }

                                @Override
                                public void onError() {
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    private void saveLocalAttachmentMessage(String sessionId, MsgAttachment msg, SessionTypeEnum sessionType, long timetag, final RequestCallback<Void> resultCallback) {
        final IMMessage message = MessageHelper.createDraftCustomMessage(sessionId, sessionType, msg);
        // Same save-then-delete flow as saveLocalTextMessage, but with a custom attachment draft.
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, false).setCallback(new RequestCallback<Void>() {

            @Override
            public void onSuccess(Void param) {
                handleSuccess(param);
            }

            public void handleSuccess(Void param) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(param);
                }

                // 删除本地消息
                NIMClient.getService(MsgService.class).deleteChattingHistory(message);
            }

            @Override
            public void onFailed(int code) {
                if (resultCallback != null) {
                    resultCallback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (resultCallback != null) {
                    resultCallback.onException(exception);
                }
            }
        });
    }

    private void saveLocalTextMessage(String sessionId, String content, SessionTypeEnum sessionType, long timetag, final RequestCallback<Void> resultCallback) {
        final IMMessage message = MessageHelper.createDraftTextMessage(sessionId, sessionType, content, timetag);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, false).setCallback(new RequestCallback<Void>() {

            @Override
            public void onSuccess(Void param) {
                handleSuccess(param);
            }

            // The caller's callback runs before the draft is deleted, so its findRecent runs while
            // the draft is still stored; on failure the error is passed through and nothing is
            // deleted.
            public void handleSuccess(Void param) {
                if (resultCallback != null) {
                    resultCallback.onSuccess(param);
                }

                // 删除本地消息
                NIMClient.getService(MsgService.class).deleteChattingHistory(message);
            }

            @Override
            public void onFailed(int code) {
                if (resultCallback != null) {
                    resultCallback.onFailed(code);
                }
            }

            @Override
            public void onException(Throwable exception) {
                if (resultCallback != null) {
                    resultCallback.onException(exception);
                }
            }
        });
    }

    private void postRecentChanged() {
        // List-level change notice with no data, sent after local top changes.
        RemoteUtils.sendRemote(20000, 3035);
    }

    private void postContactUpdate(RecentContact cn) {
        // Per-contact notice carrying the updated contact, sent when a session was created through
        // a draft.
        RemoteUtils.sendRemoteWithData(20000, 20001, cn);
    }

    /**
     * Same fallback as parseTimeOrNow, used here for draft message timestamps.
     */
    private long parseTimeMillis(String timetag) {
        long time;
        try {
            time = Long.parseLong(timetag);
        } catch (Exception ex) {
            time = System.currentTimeMillis();
        }
        return time;
    }

    private SessionTypeEnum toSessionType(int type) {
        return (type == 2) ? SessionTypeEnum.Team : SessionTypeEnum.P2P;
    }

}
