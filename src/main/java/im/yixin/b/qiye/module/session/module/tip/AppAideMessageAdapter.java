/*
 * Loads pages of messages for an app-aide session and merges them into the inherited messages
 * list. Pages come from the IM SDK's message history or, when an app id is set, from a local
 * app-aide table. Each createLoadListener call builds a MessageLoader and stores it in
 * messageLoader2, and a query callback whose loader is no longer that one drops its result, so
 * only the latest session change updates the list. While the list holds nothing, emptyMessage sits
 * in it as a placeholder; it is taken out when a page adds items or when isDuplicate accepts a
 * message. indexOfUuid records the app id before reloading, so the new loader queries the right
 * source.
 */
package im.yixin.b.qiye.module.session.module.tip;

import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;

import im.yixin.b.qiye.common.ui.views.listview.AutoRefreshListView;
import im.yixin.b.qiye.common.ui.views.listview.ListViewHelper;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.b.qiye.model.dao.table.AppAideTableHelper;
import im.yixin.b.qiye.module.session.attachment.AppAideAttachment;
import im.yixin.b.qiye.module.session.attachment.AppAideResponse;
import im.yixin.b.qiye.module.session.fragment.AppAideFragment;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.qiye.module.session.helper.SpecialContactMessageFetcher;
import im.yixin.qiye.module.session.helper.SpecialContactMessageHelper;
import im.yixin.b.qiye.module.session.module.SessionModuleContext;
import im.yixin.b.qiye.nim.NimKit;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表数据逻辑适配器
 * <p/>
 */
public class AppAideMessageAdapter extends SessionMessageController {
    /**
     * Holds the loader most recently created by createLoadListener.
     */
    private MessageLoader messageLoader2 = null;
    /**
     * One shared placeholder instance: onUnreadMessagesLoaded and the remove callback add it, and
     * removePlaceholder takes it out.
     */
    protected IMMessage emptyMessage = IMMessageHelper.createP2PCustomMessage();
    private AppAideFragment fragment;
    private String appId;

    public AppAideMessageAdapter(SessionModuleContext sessionInfo, View containerView, boolean mutilSelect,
                                 boolean needMsgRead, AppAideFragment fragment) {
        super(sessionInfo, containerView, null, mutilSelect, needMsgRead, false);
        this.fragment = fragment;

        // When the list adapter deletes a row and leaves its list empty, the placeholder is put
        // back so the empty state still shows.
        messageAdapter.setRemoveCallback(new AppAideMessageListAdapter.OnItemRemovedListener() {
            @Override
            public void onItemRemoved(IMMessage message, List<IMMessage> messageList) {
                if (messageList != null && messageList.size() == 0) {
                    messageList.add(emptyMessage);
                }
            }
        });
    }

    /**
     * Replacing messageLoader2 makes the callbacks of any earlier loader ignore their results.
     */
    @Override
    protected AutoRefreshListView.LoadListener createLoadListener(IMMessage anchor, boolean targetDeleted) {
        messageLoader2 = new MessageLoader(anchor, targetDeleted);
        return messageLoader2;
    }


    /**
     * Clears the rows and records the app id to filter by. It then reloads the current session
     * with no anchor and without resetting the list view's load state.
     */
    public void indexOfUuid(String appId) {
        messages.clear();
        this.appId = appId;
        changeSession(sessionInfo, null, false);
    }

    /**
     * Only records the app id; nothing reloads, so it takes effect on the next query or
     * isDuplicate check.
     */
    public void showUrgeTip(String appId) {
        this.appId = appId;
    }

    @Override
    public void changeSession(SessionModuleContext sessionInfo, IMMessage anchor, boolean remove) {
        this.sessionInfo = sessionInfo;

        // With remove set, the list view can again load at both ends, and its load and refresh
        // state is reset before the reload.
        if (remove) {
            messageListView.setRefreshMode(AutoRefreshListView.RefreshMode.BOTH);

            messageListView.resetLoad();
            messageListView.resetRefresh();
        }

        messages.clear();

        // Building the loader starts its first query at once, so the rows must already be cleared.
        messageListView.setLoadListener(createLoadListener(anchor, false));
    }


    /**
     * 消息加载器
     */
    private class MessageLoader implements AutoRefreshListView.LoadListener {

        /**
         * Direction of the latest query; getQueryAnchor, getQueryTime and handleResult read it to
         * pick the list end and the insert position.
         */
        private QueryDirectionEnum queryDirection = null;
        public IMMessage anchorMessage;

        /**
         * Stays true until the first page is handled; only that page removes overlapping rows,
         * adds the anchor and scrolls to the bottom.
         */
        private boolean isFirstLoad = true;

        public MessageLoader(IMMessage anchorMessage, boolean deleted) {
            this.anchorMessage = anchorMessage;
            // With no anchor the first page reads backward from the newest item; with an anchor it
            // reads forward from it.
            queryMessages(anchorMessage == null ? QueryDirectionEnum.QUERY_OLD : QueryDirectionEnum.QUERY_NEW);
        }

        private void queryMessages(QueryDirectionEnum direction) {
            queryDirection = direction;
            messageListView.setLoadMode(direction == QueryDirectionEnum.QUERY_NEW ? AutoRefreshListView.RefreshMode.END : AutoRefreshListView.RefreshMode.START);
            // Without an app id, pages come from the SDK history anchored on a message; with one,
            // from the app-aide table keyed by time. Both ask for 20 items and report through
            // queryCallback.
            if (TextUtils.isEmpty(appId)) {
                NIMClient.getService(MsgService.class).queryMessageListEx(getQueryAnchor(), direction, 20,
                        true).setCallback(queryCallback);
            } else {
                AppAideTableHelper.queryAppItem(appId, getQueryTime(), 20, direction, queryCallback);
            }
        }

        /**
         * 获取查询锚点
         */
        private IMMessage getQueryAnchor() {
            // On an empty list the anchor is the given message or, lacking one, an empty session
            // message built with 0. Otherwise the first row (backward) or last row (forward) is
            // used. If that row is a header or tip item, an empty message built with 1 stands in
            // for it.
            if (messages.size() == 0) {
                if (anchorMessage != null) {
                    return anchorMessage;
                } else {
                    return MessageBuilder.createEmptyMessage(sessionInfo.sessionId, sessionInfo.sessionType, 0);
                }
            }

            int index = 0;
            if (queryDirection == QueryDirectionEnum.QUERY_NEW) {
                index = messages.size() - 1;
            }
            if (messages.get(index) == headerItem) {
                return MessageBuilder.createEmptyMessage(sessionInfo.sessionId, sessionInfo.sessionType, 1);
            } else if (messages.get(index) == teamTipItem) {
                return MessageBuilder.createEmptyMessage(sessionInfo.sessionId, sessionInfo.sessionType, 1);
            } else if (messages.get(index) == p2pTipItem) {
                return MessageBuilder.createEmptyMessage(sessionInfo.sessionId, sessionInfo.sessionType, 1);
            } else {
                return messages.get(index);
            }
        }

        /**
         * An empty list starts from the anchor's time, or from Long.MAX_VALUE so a backward query
         * takes the newest items. Otherwise it uses the time of the first row (backward) or the
         * last row (forward).
         */
        private long getQueryTime() {
            if (messages.size() == 0) {
                if (anchorMessage != null) {
                    return anchorMessage.getTime();
                } else {
                    return Long.MAX_VALUE;
                }
            }

            int index = 0;
            if (queryDirection == QueryDirectionEnum.QUERY_NEW) {
                index = messages.size() - 1;
            }
            return messages.get(index).getTime();
        }

        @Override
        public void onRefreshFromStart() {
            queryMessages(QueryDirectionEnum.QUERY_OLD);
        }

        /**
         * 数据结果处理
         */
        private RequestCallback<List<IMMessage>> queryCallback = new RequestCallbackWrapper<List<IMMessage>>() {

            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                // Results from a loader that a later createLoadListener call replaced are dropped.
                if (messageLoader2 != MessageLoader.this) {
                    return;
                }
                onQueryResult(code, result, exception);
            }

            public void onQueryResult(int code, List<IMMessage> result, Throwable exception) {
                // A failed query or a null result leaves the list as it is and only ends the load.
                if (code == 200 && result != null) {
                    handleResult(result);
                } else {
                    messageListView.finishLoading();
                }
            }
        };

        private void handleResult(List<IMMessage> result) {
            int total = result.size();
            // On the first page, any row already in the list that isTheSame as a result is removed
            // so it is not shown twice; at most one row is removed per result.
            if (isFirstLoad && messages.size() > 0) {
                for (IMMessage m : result) {
                    for (IMMessage message : messages) {
                        if (message.isTheSame(m)) {
                            messages.remove(message);
                            break;
                        }
                    }
                }
            }

            // The anchor goes in before the results, so a forward first page shows it followed by
            // newer items.
            if (isFirstLoad && anchorMessage != null) {
                messages.add(anchorMessage);
            }

            // The page is copied; onQueryItemsAdded then drops the placeholder if the page holds
            // any items.
            List<IMMessage> addedListItems = new ArrayList<>();
            for (IMMessage message : result) {
                addedListItems.add(message);
            }

            onQueryItemsAdded(messages, addedListItems);

            // Forward pages are appended and backward pages go to the front, keeping the rows
            // oldest-first.
            if (queryDirection == QueryDirectionEnum.QUERY_NEW) {
                messages.addAll(addedListItems);
            } else {
                messages.addAll(0, addedListItems);
            }

            // Puts the placeholder back if the list is still empty.
            onUnreadMessagesLoaded(messages);

            if (isFirstLoad) {
                ListViewHelper.scrollToBottom(messageListView);
            }

            // Time marks are recomputed over the whole list starting from its first row; only the
            // first page caches the last marked row.
            messageAdapter.updateTimeMarks(messages, true, isFirstLoad);

            markLastReadReceipt(messages);

            // Fewer than 20 older results means history is exhausted. At most one header or tip row is
            // put at the top, once, and it is counted in total. Team sessions get one only when
            // mode is not 2.
            if (total < 20 && queryDirection == QueryDirectionEnum.QUERY_OLD) {
                // Self-chat gets headerItem, special contacts get p2pTipItem, special uids get
                // bizTipItem and other team sessions get teamTipItem; each contains check keeps a
                // second copy out.
                if (TextUtils.equals(NimKit.getAccount(), sessionInfo.sessionId)
                        && sessionInfo.sessionType == SessionTypeEnum.P2P) {
                    if (!messages.contains(headerItem)) {
                        messages.add(0, headerItem);
                        ++total;
                    }
                } else if (SpecialContactMessageHelper.isSpecialContact(sessionInfo.sessionId)
                        && sessionInfo.sessionType == SessionTypeEnum.P2P) {
                    if (!messages.contains(p2pTipItem)) {
                        messages.add(0, p2pTipItem);
                        ++total;
                    }
                } else if (SpecialContactMessageFetcher.isSpecialUid(sessionInfo.sessionId)
                        && sessionInfo.sessionType == SessionTypeEnum.P2P) {
                    if (!messages.contains(bizTipItem)) {
                        messages.add(0, bizTipItem);
                        ++total;
                    }
                } else if (sessionInfo.sessionType == SessionTypeEnum.Team && mode != 2) {
                    if (!messages.contains(teamTipItem)) {
                        messages.add(0, teamTipItem);
                        ++total;
                    }
                }
            }

            notifyListChanged();
            // The total, including any added tip row, is passed with page size 20; for example, 7
            // results plus a header pass 8.
            messageListView.finishLoad(total, 20, true);
            // Later pages skip overlap removal, anchor insertion and scrolling.
            isFirstLoad = false;

        }

        @Override
        public void onRefreshFromEnd() {
            queryMessages(QueryDirectionEnum.QUERY_NEW);
        }

    }

    /**
     * With an app id set, an app-aide attachment or response for another app is reported as a
     * duplicate. Any other message clears the placeholder and returns false. An exception thrown
     * while checking also gives false.
     */
    @Override
    boolean isDuplicate(List<IMMessage> list, IMMessage p) {
        try {
            if (!TextUtils.isEmpty(appId)) {
                if (p.getAttachment() instanceof AppAideAttachment) {
                    AppAideAttachment custom = (AppAideAttachment) p.getAttachment();
                    if (!TextUtils.equals(appId, custom.getAppAide().getAppId()))
                        return true;
                } else if (p.getAttachment() instanceof AppAideResponse) {
                    AppAideResponse custom = (AppAideResponse) p.getAttachment();
                    if (!TextUtils.equals(appId, custom.getAppAide().getAppId()))
                        return true;
                }
            }
            if (p != null) {
                removePlaceholder(list);
            }
        } catch (Exception e) {
        }
        return false;
    }
    /**
     * After the parent handles the loaded messages, the fragment registers its headset receiver.
     */
    @Override
    public void onMessagesLoaded(List<IMMessage> list) {
        super.onMessagesLoaded(list);
        fragment.registerHeadsetReceiver();
    }

    /**
     * Any added item is real content, so the placeholder is removed before the items are merged.
     */
    protected void onQueryItemsAdded(List<IMMessage> list, List<IMMessage> add) {
        if (!CollectionUtils.isEmpty(add)) {
            removePlaceholder(list);
        }
    }

    /**
     * 列表为空时放入占位消息
     */
    protected void onUnreadMessagesLoaded(List<IMMessage> list) {
        if (list == null) {
            list = new ArrayList<>(1);
        }

        // Only an empty list gets the placeholder, so one call adds at most one.
        if (list.size() == 0) {
            list.add(emptyMessage);
        }
    }

    /**
     * A null list is ignored; otherwise a single occurrence of emptyMessage is removed, if
     * present.
     */
    private void removePlaceholder(List<IMMessage> list) {
        if (list == null) {
            return;
        }

        list.remove(emptyMessage);
    }
}
