/*
 * Maintains a recent-list entry for the P2P session whose id is the user's own account, backed by
 * a locally saved tip message. The three static atomic fields hold the sync state: setSyncOnline
 * and resetState change them, and refreshIfOnline and the first online transition call
 * updateRecentContact. That method touches an existing entry, or else queries the session's newest
 * message. It then deletes draft messages one at a time and saves a new draft tip carrying the
 * newest real message's digest and time, or a default hint. getDigest turns a message into short
 * list text.
 */
package im.yixin.qiye.module.recent;

import android.text.TextUtils;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsAttachment;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.nim.NimLoginSyncDataStatusObserver;
import im.yixin.qiye.R;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FileAssistant {
    /**
     * Computed once at class load from the account at that time; isAssistantAccount matches only
     * this exact string, trailing underscore included.
     */
    public static final String accountPrefix = AppState.getAccount() + "_";
    public static final String assistantTitle = AppState.getStringRes(R.string.func_file_add);

    public static AtomicBoolean syncOnline = new AtomicBoolean(false);
    /**
     * Counts online calls since the last resetState and is not lowered anywhere else here, so only
     * the step from 0 to 1 can trigger a refresh.
     */
    public static AtomicInteger onlineCount = new AtomicInteger(0);
    public static AtomicInteger pendingUpdates = new AtomicInteger(0);

    static void reloadLatest() {
        queryLatestMessage();
    }

    public static final boolean isCurrentAccount(String account) {
        return TextUtils.equals(AppState.getAccount(), account);
    }

    public static final boolean isAssistantAccount(String account) {
        return TextUtils.equals(accountPrefix, account);
    }

    public static void setSyncOnline(final boolean online) {
        // The observer calls this method again with the same flag when sync data completes; when
        // registration reports false, this call stops here and leaves the state to that later
        // call.
        boolean regist = NimLoginSyncDataStatusObserver.getInstance().observeSyncDataCompletedEvent(new Observer<Void>() {
            @Override
            public void onEvent(Void v) {
                setSyncOnline(online);
            }
        });
        if (!regist) {
            return;
        }

        if (online) {
            // Example: after resetState, the first online call raises the count to 1 and refreshes
            // if pendingUpdates is, say, 2; a second online call makes it 2 and skips the refresh.
            if (onlineCount.incrementAndGet() == 1 && pendingUpdates.get() != 0) {
                updateRecentContact();
            }
        }
        syncOnline.set(online);
    }

    /**
     * Returns all three fields to their initial values, so the next online call counts as the
     * first again.
     */
    public static final void resetState() {
        syncOnline.set(false);
        onlineCount.set(0);
        pendingUpdates.set(0);
    }

    public static void refreshIfOnline() {
        if (!AccountPrefs.isCloseClientFileAssistantOpen()) {
            return;    // 功能没开启不用处理
        }

        if (syncOnline.get()) {
            updateRecentContact();
        }
    }

    private static void updateRecentContact() {
        if (!AccountPrefs.isCloseClientFileAssistantOpen()) {
            return;    // 功能没开启不用处理
        }

        // An existing entry is only touched; a missing one is rebuilt from the session's history.
        RecentContact recentContact = RecentSessionManager.getInstance().getRecent(NimKit.getAccount());
        if (recentContact != null) {
            RecentSessionManager.getInstance().touchRecent(recentContact);
        } else {
            queryLatestMessage();
        }
    }

    private static void queryLatestMessage() {
        // An empty anchor at Long.MAX_VALUE, queried with QUERY_OLD and limit 1, yields just the
        // newest stored message of the session.
        final IMMessage anchor = MessageBuilder.createEmptyMessage(NimKit.getAccount(), SessionTypeEnum.P2P, Long.MAX_VALUE);
        NIMClient.getService(MsgService.class).queryMessageListEx(anchor, QueryDirectionEnum.QUERY_OLD, 1, false).setCallback(new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> messages) {
                handleLatestMessages(messages);
            }

            // Failures are dropped, so no hint is saved and nothing retries.
            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }

            private void handleLatestMessages(List<IMMessage> messages) {
                if (messages != null && messages.size() > 0) {
                    IMMessage msg = messages.get(0);
                    // A draft newest message is treated as an earlier hint: it is deleted and the
                    // query rerun, one message per pass, until a non-draft message or an empty
                    // history remains.
                    if (msg.getStatus() == MsgStatusEnum.draft) {
                        // 删除
                        NIMClient.getService(MsgService.class).deleteChattingHistory(msg);
                        reloadLatest();
                    } else {
                        // The hint copies the newest message's digest and is stored with that
                        // message's time.
                        saveHintMessage(getDigest(msg), msg.getTime());
                    }
                } else {
                    saveHintMessage(AppState.getContext().getString(R.string.file_assist_hint), System.currentTimeMillis());
                }
            }
        });
    }

    private static void saveHintMessage(String digest, long time) {
        IMMessage message = MessageBuilder.createTipMessage(NimKit.getAccount(), SessionTypeEnum.P2P);
        message.setContent(digest);
        // Draft status is what handleLatestMessages later uses to recognise and delete this hint;
        // unread counting is switched off for it.
        message.setStatus(MsgStatusEnum.draft);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        message.setConfig(config);

        // Saved locally with the given timestamp rather than sent; the recent entry is touched
        // only after the save succeeds.
        NIMClient.getService(MsgService.class).saveMessageToLocalEx(message, false, time).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                handleSaved(param);
            }

            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }

            public void handleSaved(Void param) {
                RecentContact recentContact = RecentSessionManager.getInstance().findRecent(NimKit.getAccount());
                if (recentContact != null) {
                    RecentSessionManager.getInstance().touchRecent(recentContact);
                }
            }
        });
    }

    /**
     * Builds the same default hint in memory without saving it, marked incoming; returns null when
     * the account is empty.
     */
    public static IMMessage createHintMessage() {
        if(TextUtils.isEmpty(NimKit.getAccount())) {
            return null;
        }
        IMMessage message = MessageBuilder.createTipMessage(NimKit.getAccount(), SessionTypeEnum.P2P);
        message.setContent(AppState.getContext().getString(R.string.file_assist_hint));
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        message.setConfig(config);
        message.setStatus(MsgStatusEnum.draft);
        message.setDirect(MsgDirectionEnum.In);
        return message;
    }

    // 解析一个消息的消息摘要
    public static String getDigest(IMMessage message) {
        // Text and tip messages return their own content. A file returns its display name, or a
        // fixed string when that is empty. Custom messages get a special string only for
        // merged-message attachments. Every other custom message, and any type not listed, falls
        // through to the generic string at the end.
        switch (message.getMsgType()) {
            case text:
            case tip:
                return message.getContent();
            case image:
                return AppState.getStringRes(R.string.auto_gen_stringid215);
            case video:
                return AppState.getStringRes(R.string.auto_gen_stringid216);
            case audio:
                return AppState.getStringRes(R.string.auto_gen_stringid217);
            case location:
                return AppState.getStringRes(R.string.location_msg_tip);
            case file:
                FileAttachment fileAttachment = (FileAttachment) message.getAttachment();
                return TextUtils.isEmpty(fileAttachment.getDisplayName()) ? AppState.getStringRes(R.string.auto_gen_stringid218) : fileAttachment.getDisplayName();
            case custom:
                if (message.getAttachment() instanceof MergeMsgsAttachment) {
                    return AppState.getStringRes(R.string.auto_gen_stringid219);
                }
                break;
        }
        return AppState.getStringRes(R.string.auto_gen_stringid220);
    }

}
