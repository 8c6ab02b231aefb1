package im.yixin.b.qiye.module.session.module.tip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.AttachmentProgress;
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.msg.model.TeamMessageReceipt;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.ui.views.listview.AutoRefreshListView;
import im.yixin.b.qiye.common.ui.views.listview.MessageListView;
import im.yixin.b.qiye.common.ui.views.listview.ListViewHelper;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.watermark.Watermark;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.config.app.AppConfig;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.qiye.common.util2.ClipboardHelper;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.bitmap.BitmapBounds;
import im.yixin.app.qiye.session.NameNotifier;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.cloudstorage.activity.MainStorageSelectionActivity;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.qiye.module.me.UserFlags;
import im.yixin.qiye.module.recent.FileAssistant;
import im.yixin.qiye.module.recent.RecentSessionManager;
import im.yixin.b.qiye.module.session.activity.AudioSendActivity;
import im.yixin.b.qiye.module.session.activity.TeamMessageActivity;
import im.yixin.b.qiye.module.session.activity.VoiceTransActivity;
import im.yixin.b.qiye.module.session.attachment.CloudFileForwardAttachment;
import im.yixin.b.qiye.module.session.attachment.EmojiAttachment;
import im.yixin.b.qiye.module.session.attachment.QuestionAttachment;
import im.yixin.b.qiye.module.session.attachment.VideoAttachment2;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.qiye.module.session.audio.AudioPlayerManager;
import im.yixin.b.qiye.module.session.fragment.MessageFragment;
import im.yixin.b.qiye.module.session.message.MessageItemBase;
import im.yixin.b.qiye.module.session.message.PictureMessageHolder;
import im.yixin.b.qiye.module.session.message.TextMessageHolder;
import im.yixin.b.qiye.module.session.message.ThumbMessageItem;
import im.yixin.b.qiye.module.session.message.VideoViewHolder;
import im.yixin.b.qiye.module.session.message.ViewHolderRegistry;
import im.yixin.qiye.module.session.helper.AttachmentDownloadManager;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.qiye.module.session.helper.MessageHelper;
import im.yixin.qiye.module.session.helper.SessionDraftManager;
import im.yixin.qiye.module.session.helper.SessionListenerHub;
import im.yixin.qiye.module.session.helper.SpecialContactMessageFetcher;
import im.yixin.qiye.module.session.helper.SpecialContactMessageHelper;
import im.yixin.b.qiye.module.session.location.attachment.LocationAttachment;
import im.yixin.b.qiye.module.session.location.model.AddressInfo;
import im.yixin.b.qiye.module.session.model.CloudFileForwardModel;
import im.yixin.b.qiye.module.session.model.ExplorerImageBean;
import im.yixin.b.qiye.module.session.module.SessionModuleContext;
import im.yixin.b.qiye.module.session.teamMsgReply.attachment.ReplyAttachment;
import im.yixin.b.qiye.module.session.teamMsgReply.helper.ReplyHelper;
import im.yixin.b.qiye.module.session.teamMsgReply.model.RepliedMsg;
import im.yixin.b.qiye.module.session.teamMsgReply.view.ReplyItemViewHolder;
import im.yixin.b.qiye.module.session.unread.UnreadBadgeController;
import im.yixin.b.qiye.module.session.urge.UrgeMessageHelper;
import im.yixin.b.qiye.module.session.urge.UrgeSender;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.module.sticker.helper.UiHelper;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.b.qiye.module.team.message.TeamMessages;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.module.todo.ui.TaskDetailActivity;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.req.CreateFileReqInfo;
import im.yixin.b.qiye.network.http.trans.AddCollectStickerTrans;
import im.yixin.b.qiye.network.http.trans.ChangeTasksTrans;
import im.yixin.b.qiye.network.http.trans.CreateFileTrans;
import im.yixin.b.qiye.network.http.trans.GetUserInfoTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.support.LocalService;
import im.yixin.qiye.DesktopOnlineService;
import im.yixin.qiye.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * 消息列表。
 */
public abstract class SessionMessageController implements ViewHolderProvider {
    public SessionModuleContext sessionInfo;

    public AudioModeView audioPlayHelper;

    protected View rootView;

    // 消息列表
    protected MessageListView messageListView;

    protected ViewGroup rootPanel;

    protected AppAideMessageListAdapter messageAdapter;

    protected List<IMMessage> messages;

    private PopupWindow taskPopup;

    // state
    private boolean readOnly;

    private boolean isTeamMember;

    public int mode;

    private boolean startAtHistory;

    protected IMMessage teamNoticeItem;

    protected IMMessage headerItem = FileAssistant.createHintMessage();

    protected IMMessage teamTipItem = IMMessageHelper.createTeamCustomMessage("null");

    protected IMMessage p2pTipItem = IMMessageHelper.createP2PEventMessage();

    protected IMMessage bizTipItem = IMMessageHelper.createP2PNoticeMessage();

    // 本地草稿消息
    public List<IMMessage> draftMessages = new ArrayList<>();

    private boolean loadEnabled = true;

    private IMMessage pendingMessage;

    private HttpTrans pendingTrans;

    private UrgeSender urgeManager;

    private MessageQueryLoader messageLoader;

    private ReplyHelper replyHelper;

    // un-read tip
    private boolean showUnreadTip = true;
    private UnreadBadgeController unreadTipView;
    private IMMessage firstUnreadMessage;
    private IMMessage unreadDividerMessage;

    private NewMessageTip messageStateHelper;

    private ViewStub urgeTipStub;
    private TextView urgeTipText;

    private Handler handler;

    private BatchSelectPanel batchSelectPanel;

    protected ImageView floatingImage;

    private ImageView backgroundImage;

    private NameNotifier.NameListener nameListener;

    private TeamNoticePanel teamNoticePanel;

    Observer<List<TeamMessageReceipt>> teamReceiptObserver = new Observer<List<TeamMessageReceipt>>() {
        @Override
        public void onEvent(List<TeamMessageReceipt> teamMessageReceipts) {
            List<IMMessage> changedMsgs = new ArrayList<>(4);
            for (TeamMessageReceipt teamMessageReceipt : teamMessageReceipts) {
                for (IMMessage message : messages) {
                    if (TextUtils.equals(message.getUuid(), teamMessageReceipt.getMsgId())) {
                        changedMsgs.add(message);
                        break;
                    }
                }
            }
            changedMsgs.size();
            NIMClient.getService(TeamService.class).refreshTeamMessageReceipt(changedMsgs);
            notifyListChanged();
        }
    };

    Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage imMessage) {
            if (isCurrentSession(imMessage)) {
                onMessageStatusChanged(imMessage);
            }
        }
    };

    Observer<AttachmentProgress> attachmentProgressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            onAttachmentProgress(progress);
        }
    };

    Observer<RevokeMsgNotification> revokeObserver = new Observer<RevokeMsgNotification>() {
        @Override
        public void onEvent(RevokeMsgNotification notification) {
            if (notification != null && notification.getMessage() != null) {
                String fromAccount = notification.getRevokeAccount();
                if (TextUtils.isEmpty(fromAccount)) {
                    if (notification.getMessage() != null)
                        fromAccount = notification.getMessage().getFromAccount();
                    else
                        fromAccount = "";
                }
                onMessageRevoked(notification.getMessage(), false, fromAccount, false);
            }
        }
    };

    Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification notification) {
            if (notification == null)
                return;
            if (notification.getSessionType() == SessionTypeEnum.P2P) {
                String content = notification.getContent();
                try {
                    JSONObject object = JSON.parseObject(content);
                    if (!object.containsKey("id"))
                        return;
                    int event = object.getInteger("id");
                    if (event == 30001 || event == 30002) {
                        if (object.containsKey("reminder")) {
                            if (object.getBooleanValue("reminder")) {
                                IMMessage msg = TeamMessages.createUrgeMessage(notification.getSessionId(), true);
                                if (messages != null
                                        && msg != null
                                        && TextUtils.equals(msg.getSessionId(), sessionInfo.sessionId)
                                        && UrgeSender.expiredSessions.contains(msg.getSessionId())) {
                                    UrgeSender.expiredSessions.remove(msg.getSessionId());
                                    messages.add(msg);
                                    notifyListChanged();
                                    scrollToBottom();
                                }
                            } else {
                                if (object.containsKey("sessionId")) {
                                    String sessionId = object.getString("sessionId");
                                    IMMessage msg = TeamMessages.createUrgeMessage(sessionId, false);
                                    if (messages != null
                                            && msg != null
                                            && TextUtils.equals(msg.getSessionId(), sessionInfo.sessionId)) {
                                        UrgeSender.expiredSessions.remove(msg.getSessionId());
                                        messages.add(msg);
                                        notifyListChanged();
                                        scrollToBottom();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    };

    SessionListenerHub.TextListener sessionChangeListener = new SessionListenerHub.TextListener() {
        @Override
        public void onNotify(String content) {
            messages.clear();
            if (messageAdapter != null) {
                messageAdapter.clearLastMessage();
            }
            if (messages != null && messages.size() == 0) {
                if (TextUtils.equals(NimKit.getAccount(), sessionInfo.sessionId)) {
                    messages.add(0, headerItem);
                } else if (SpecialContactMessageHelper.isSpecialContact(sessionInfo.sessionId)) {
                    messages.add(0, p2pTipItem);
                } else if (SpecialContactMessageFetcher.isSpecialUid(sessionInfo.sessionId)) {
                    messages.add(0, bizTipItem);
                } else if (sessionInfo.sessionType == SessionTypeEnum.Team && mode != 2) {
                    messages.add(0, teamTipItem);
                }
            }
            notifyListChanged();
        }
    };

    public SessionMessageController(SessionModuleContext sessionInfo, View rootView, IMMessage firstMessage, boolean readOnly, boolean enableHistory, boolean showUnreadTip) {
        this.sessionInfo = sessionInfo;
        this.rootView = rootView;
        this.readOnly = readOnly;
        this.startAtHistory = enableHistory;
        this.showUnreadTip = showUnreadTip;

        if (sessionInfo.sessionType == SessionTypeEnum.Team) {
            String teamId = sessionInfo.sessionId;
            isTeamMember = TeamApi.isTeamMember(teamId);
        }
        UrgeSender.expiredSessions.remove(sessionInfo.sessionId);
        mode = 1;
        audioPlayHelper = new AudioModeView(rootView.findViewById(R.id.audio_mode_layout));
        batchSelectPanel = new BatchSelectPanel(this);

        if (showUnreadTip) {
            RecentContact recent = RecentSessionManager.getInstance().getRecent(sessionInfo.sessionId);
            int count = (recent != null ? recent.getUnreadCount() : 0);
            initUnreadTip(count);
        }
        initMessageList(firstMessage);
        initUrgeTip();
        initReplyHelper();
    }

    public void hideUnreadTip() {
        if (unreadTipView != null) {
            unreadTipView.hide();
        }
    }

    private void initUnreadTip(int count) {
        if (readOnly) {
            return;
        }
        // 未读消息大于等于10条的才去指定加载
        if (count >= 10) {
            unreadTipView = new UnreadBadgeController(sessionInfo, rootView);
            bindUnreadTip(count);
        }
    }

    private void bindUnreadTip(int count) {
        if (unreadTipView != null) {
            unreadTipView.setUnreadCount(count);
            if (unreadTipView.isOverLimit()) {
                unreadTipView.setClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        unreadTipView.hide();
                        if (firstUnreadMessage != null) {
                            int index = -1;
                            for (int i = 0; i < messages.size(); i++) {
                                if (!TextUtils.equals(messages.get(i).getUuid(), firstUnreadMessage.getUuid()))
                                    continue;
                                index = i;
                                break;
                            }
                            if (index != -1) {
                                if (unreadDividerMessage == null) {
                                    unreadDividerMessage = unreadTipView.createUnreadTipMessage();
                                    messages.add(index, unreadDividerMessage);
                                }
                                notifyListChanged();
                                scrollToPosition(index);
                                return;
                            }
                            messageLoader.loadAfter(firstUnreadMessage);
                            return;
                        }
                        IMMessage locator = MessageBuilder.createEmptyMessage(sessionInfo.sessionId, sessionInfo.sessionType, System.currentTimeMillis());
                        final int limit = unreadTipView.getUnreadCount() >= 20 ? unreadTipView.getUnreadCount() : 20;
                        NIMClient
                                .getService(MsgService.class)
                                .queryMessageListEx(locator, QueryDirectionEnum.QUERY_OLD, limit, true)
                                .setCallback(new RequestCallback<List<IMMessage>>() {
                                    @Override
                                    public void onSuccess(List<IMMessage> msgs) {
                                        onMessagesLoaded(msgs);
                                    }

                                    public void onMessagesLoaded(List<IMMessage> msgs) {
                                        if (msgs != null && msgs.size() > 0) {
                                            // clear current list
                                            messages.clear();
                                            messageListView.stopRefresh();
                                            int index = 0;
                                            if (unreadTipView.getUnreadCount() < msgs.size()) {
                                                index = msgs.size() - unreadTipView.getUnreadCount();
                                            }
                                            firstUnreadMessage = msgs.get(index);
                                            messageLoader.onMessagesAppended(msgs, limit);
                                            scrollToPosition(index);
                                        }
                                    }

                                    @Override
                                    public void onFailed(int code) {

                                    }

                                    @Override
                                    public void onException(Throwable exception) {
                                    }
                                });
                    }
                });
                unreadTipView.show();
            }
        }
    }

    private void loadUnreadMessages() {
        IMMessage locator = MessageBuilder.createEmptyMessage(sessionInfo.sessionId, sessionInfo.sessionType, System.currentTimeMillis());
        NIMClient
                .getService(MsgService.class)
                .queryMessageListEx(locator, QueryDirectionEnum.QUERY_OLD, unreadTipView.getUnreadCount(), true)
                .setCallback(new RequestCallback<List<IMMessage>>() {
                    @Override
                    public void onSuccess(List<IMMessage> msgs) {
                        onMessagesLoaded(msgs);
                    }

                    public void onMessagesLoaded(List<IMMessage> msgs) {
                        onUnreadMessagesLoaded(msgs);
                    }

                    @Override
                    public void onFailed(int code) {

                    }

                    @Override
                    public void onException(Throwable exception) {
                    }
                });
    }

    private void onUnreadMessagesLoaded(List<IMMessage> msgs) {
        if (msgs != null && msgs.size() > 0) {
            int index = -1;
            firstUnreadMessage = msgs.get(0);
            for (int i = 0; i < messages.size(); i++) {
                if (!TextUtils.equals(messages.get(i).getUuid(), firstUnreadMessage.getUuid()))
                    continue;
                index = i;
                break;
            }
            // index != -1表示目前已加载的消息列表中有部分未读消息
            if (index != -1 && unreadDividerMessage == null) {
                unreadDividerMessage = unreadTipView.createUnreadTipMessage();
                messages.add(index, unreadDividerMessage);
                notifyListChanged();
                // 隐藏未读数
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (firstUnreadMessage != null && unreadTipView != null) {
                            if (isMessageVisible(firstUnreadMessage)) {
                                Logger.debug("devtrace42", "first unread message show，hide unread notification");
                                unreadTipView.hide();
                            }
                        }
                    }
                }, 300L);
            }
        }
    }

    private boolean isMessageVisible(IMMessage message) {
        int firstIndex = ListViewHelper.firstVisibleIndex(messageListView);
        if (firstIndex < 0) firstIndex = 0;
        int lastIndex = ListViewHelper.lastVisibleIndex(messageListView);
        if (lastIndex < 0) {
            lastIndex = 0;
        } else if (lastIndex > messages.size() - 1) {
            lastIndex = messages.size() - 1;
        }
        if (firstIndex <= -1 || lastIndex <= -1 || lastIndex < firstIndex) {
            return false;
        }
        Logger.debug("devtrace42", "first visible message : " + messages.get(firstIndex).getContent());
        Logger.debug("devtrace42", "last visible message : " + messages.get(lastIndex).getContent());
        for (int i = firstIndex; i <= lastIndex; i++) {
            if (TextUtils.equals(messages.get(i).getUuid(), message.getUuid())) {
                return true;
            }
        }
        return false;
    }

    private void initReplyHelper() {
        boolean reply = SessionTypeEnum.Team == sessionInfo.sessionType || SessionTypeEnum.P2P == sessionInfo.sessionType;
        if (reply) {
            // 消息回复处理帮助类
            replyHelper = new ReplyHelper();
        }
    }

    private void bindReplyHelper() {
        if (replyHelper != null && SessionTypeEnum.Team == sessionInfo.sessionType) {
            replyHelper.openReply(sessionInfo);
        }
    }

    private void refreshItemAt(final int index) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MessageItemBase holder = (MessageItemBase) ListViewHelper.getItemTag(messageListView, index);
                if (holder instanceof TextMessageHolder) {
                    ((TextMessageHolder) holder).setupSelection();
                } else if (holder instanceof ReplyItemViewHolder) {
                    ((ReplyItemViewHolder) holder).playHighlight();
                }
            }
        }, 300l);
    }

    private void initUrgeTip() {
        urgeTipStub = (ViewStub) rootView.findViewById(R.id.urge_tip_view);
        urgeTipStub.setOnInflateListener(new ViewStub.OnInflateListener() {
            @Override
            public void onInflate(ViewStub viewStub, View view) {
                urgeTipText = (TextView) view.findViewById(R.id.urge_tips_text);
            }
        });
    }

    public void release() {
        registerObservers(false);
        if (audioPlayHelper != null) {
            audioPlayHelper.release();
        }
        if (batchSelectPanel != null) {
            batchSelectPanel.cancelDelete();
        }
        if (taskPopup != null && taskPopup.isShowing()) {
            taskPopup.dismiss();
        }
        if (unreadTipView != null) {
            unreadTipView.reset();
        }
        refreshVisibleItems();
    }

    public void refreshVisibleItems() {
        int start = ListViewHelper.firstVisibleIndex(messageListView);
        int end = ListViewHelper.lastVisibleIndex(messageListView);
        for (int i = start; i <= end; ++i) {
            if (!CollectionUtils.isIndexValid(messages, i)) continue;
            Object tag = ListViewHelper.getItemTag(messageListView, i);
            if (tag instanceof ThumbMessageItem) {
                ((ThumbMessageItem) tag).updateStatus();
            }
        }
    }

    public boolean handleBackPressed() {
        handler.removeCallbacks(null);

        audioPlayHelper.stopAudioForEar();
        if (batchSelectPanel.isBatchMode()) {
            batchSelectPanel.exitBatchMode();
            return true;
        }
        return false;
    }

    public void changeSession(SessionModuleContext module, IMMessage anchor, boolean sessionChanged) {
        sessionInfo = module;
        if (sessionChanged) {
            messageListView.setRefreshMode(AutoRefreshListView.RefreshMode.BOTH);
            messageListView.stopRefresh();
            messageListView.finishLoading();
        }

        RecentContact recent = RecentSessionManager.getInstance().getRecent(module.sessionId);
        int count = (recent != null ? recent.getUnreadCount() : 0);
        bindUnreadTip(count);

        // reload messages
        messages.clear();
        messageLoader = new MessageQueryLoader(anchor, startAtHistory);
        messageListView.setLoadListener(messageLoader);
    }

    private void initMessageList(IMMessage lastAnchor) {
        initListView(lastAnchor);
        handler = new Handler();

        if (!readOnly) {
            messageStateHelper = new NewMessageTip(sessionInfo.activity, rootView, messageListView, handler, messages);
        }

        if (sessionInfo.sessionType == SessionTypeEnum.Team) {
            teamNoticePanel = new TeamNoticePanel(sessionInfo, (ViewStub) rootView.findViewById(R.id.team_notice_panel));
        }

        registerObservers(true);
    }

    public TeamNoticePanel getTeamNoticePanel() {
        return teamNoticePanel;
    }

    private void initListView(IMMessage anchor) {
        messages = new Vector<>();
        messageAdapter = new AppAideMessageListAdapter(sessionInfo.activity, messages, this);
        messageAdapter.setListener(new MessageItemActionHandler());

        backgroundImage = (ImageView) rootView.findViewById(R.id.message_activity_background);
        messageListView = (MessageListView) rootView.findViewById(R.id.messageListView);
        messageListView.requestDisallowInterceptTouchEvent(true);
        rootPanel = (ViewGroup) sessionInfo.activity.findViewById(R.id.root_panel);
        if (sessionInfo.enabled) {
            View topLine = rootView.findViewById(R.id.top_line);
            topLine.setVisibility(View.GONE);
        }

        if (!startAtHistory) {
            messageListView.setRefreshMode(AutoRefreshListView.RefreshMode.BOTH);
        } else {
            messageListView.setRefreshMode(AutoRefreshListView.RefreshMode.START);
        }
        messageListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        messageListView.bindAdapter(messageAdapter);

        // listView事件监听
        messageListView.setTapListener(new MessageListView.TapListener() {
            @Override
            public void onScrolling() {
                Logger.debug("devtrace42", AppState.getStringRes(R.string.auto_gen_stringid294));
                if (showUnreadTip && firstUnreadMessage != null && unreadTipView != null && unreadTipView.isShowing()) {
                    if (isMessageVisible(firstUnreadMessage)) {
                        unreadTipView.hide();
                    }
                }
            }

            @Override
            public void onTap() {
                sessionInfo.callback.shouldCollapseInputPanel();
            }

            @Override
            public void onDoubleTap2() {
                if (SessionLauncher.isNormalAccount(sessionInfo.sessionId) && !batchSelectPanel.isBatchMode()) {
                    if (sessionInfo.sessionType == SessionTypeEnum.Team && sessionInfo.activity instanceof TeamMessageActivity
                            && ((TeamMessageActivity) sessionInfo.activity).getMessageFragment().getInputPanel().forbidden) {
                        return;
                    }
                    AudioSendActivity.start(sessionInfo.activity, sessionInfo.sessionId, sessionInfo.sessionType, 1004);
                }
            }
        });
        messageLoader = new MessageQueryLoader(anchor, startAtHistory);
        messageListView.setLoadListener(messageLoader);
    }

    public void notifyListChanged() {
        messageListView.post(new Runnable() {
            @Override
            public void run() {
                if (messageAdapter != null) {
                    messageAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    abstract boolean isDuplicate(List<IMMessage> messages2, IMMessage message);

    public void scrollToBottom() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ListViewHelper.scrollToBottom(messageListView);
            }
        }, 200);
    }

    public void scrollToPosition(final int position) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ListViewHelper.scrollToPosition(messageListView, position, 0);
            }
        }, 200);
    }

    public void onMessagesLoaded(List<IMMessage> afterLoaded) {
        if (mode == 2) {
            return;
        }
        boolean isBottom = ListViewHelper.isAtBottom(messageListView);
        List<IMMessage> changed = new ArrayList<>(afterLoaded.size());
        boolean appended = false;
        IMMessage tail = null;
        if (messages != null && messages.size() > 0) {
            tail = messages.get(messages.size() - 1);
        }
        for (IMMessage m : afterLoaded) {
            if (isCurrentSession(m) && m.getStatus() != MsgStatusEnum.draft) {
                if (tail == null || !tail.isTheSame(m)) {
                    if (!isDuplicate(messages, m)) {
                        messages.add(m);
                    }
                    changed.add(m);
                    appended = true;
                }
            } else {
                // 草稿消息
                if (m.getStatus() == MsgStatusEnum.draft) {
                    if (MessageHelper.isDraftMessage(m)) {
                        NIMClient.getService(MsgService.class).deleteChattingHistory(m);
                    }
                }
            }
        }

        if (appended) {
            messageAdapter.notifyDataSetChanged();
        }

        messageAdapter.updateTimeMarks(changed, false, true);

        IMMessage last = afterLoaded.get(afterLoaded.size() - 1);
        if (isCurrentSession(last)) {
            if (isBottom) {
                messageListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ListViewHelper.scrollToBottom(messageListView);
                    }
                }, 400);
            } else {
                if (messageStateHelper != null) {
                    messageStateHelper.show(last);
                }
            }
        }
    }

    public void onMessageAppended(IMMessage newMsg) {
        if (TextUtils.equals(sessionInfo.sessionId, newMsg.getSessionId())) {
            messages.add(newMsg);

            List<IMMessage> appened = new ArrayList<>(1);
            appened.add(newMsg);
            messageAdapter.updateTimeMarks(appened, false, true);
            messageAdapter.notifyDataSetChanged();
            ListViewHelper.scrollToBottom(messageListView);
        }
    }

    @Override
    public int getViewTypeCount() {
        return ViewHolderRegistry.getRegisteredCount();
    }

    @Override
    public Class<? extends BaseViewHolder> viewHolderAtPosition(int position) {
        return ViewHolderRegistry.getViewHolderClass(messages.get(position));
    }

    @Override
    public boolean enabled(int position) {
        return false;
    }

    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeMsgStatus(messageStatusObserver, register);
        service.observeAttachmentProgress(attachmentProgressObserver, register);
        service.observeRevokeMessage(revokeObserver, register);
        service.observeCustomNotification(customNotificationObserver, register);

        if (register) {
            registerTeamListener();
        } else {
            unregisterTeamListener();
        }

        SessionListenerHub.getInstance().setListenerRegistered(sessionChangeListener, register);

        service.observeTeamMessageReceipt(teamReceiptObserver, register);
    }

    private void onMessageRevoked(IMMessage revokeMsg, boolean local, String from, boolean isSelf) {
        if (replaceMessage(revokeMsg, local, from, isSelf)) {
            markLastReadReceipt(messages);

            messageAdapter.updateTimeMarks(messages, true, false);
            notifyListChanged();
            if (messageStateHelper != null) {
                messageStateHelper.dismissIfMatches(revokeMsg);
            }

            // 语音播放时撤回异常恢复
            if (AudioPlayerManager.getInstance(sessionInfo.activity).getRequestedMessage() != null && AudioPlayerManager.getInstance(sessionInfo.activity).getRequestedMessage().isTheSame(revokeMsg)) {
                audioPlayHelper.stopAudioForSpeaker();
            }
        }
    }

    private boolean replaceMessage(IMMessage revokeMsg, boolean local, String from, boolean isSelf) {
        if (CollectionUtils.isEmpty(messages) || revokeMsg == null) {
            return false;
        }

        for (int i = 0; i < messages.size(); ++i) {
            IMMessage msg = messages.get(i);
            if (msg.isTheSame(revokeMsg)) {
                messages.remove(i);

                IMMessage tip = TeamMessages.createRevokeMessage(revokeMsg, from, isSelf);
                if (local) {
                    NIMClient.getService(MsgService.class).saveMessageToLocalEx(tip, false, revokeMsg.getTime());
                }
                messages.add(i, tip);
                return true;
            }
        }
        return false;
    }

    public void onMessageStatusChanged(IMMessage message) {
        int index = indexOfUuid(message.getUuid());
        if (index < 0 || index >= messages.size()) {
            return;
        }
        IMMessage msg = messages.get(index);
        msg.setStatus(message.getStatus());
        msg.setAttachStatus(message.getAttachStatus());
        if (msg.getAttachment() instanceof AVChatAttachment
                || msg.getAttachment() instanceof AudioAttachment
                || msg.getAttachment() instanceof FileAttachment) {
            msg.setAttachment(message.getAttachment());
        }
        if (msg.getMsgType() == MsgTypeEnum.file) {
            // 相同目录文件下载需要刷新
            refreshItem(index);
            List<Integer> list = findFileMessageIndexes(msg);
            for (Integer idx : list) {
                refreshItem(idx.intValue());
            }
        } else {
            refreshItem(index);
        }
    }

    private List<Integer> findFileMessageIndexes(IMMessage msg) {
        List<Integer> list = new ArrayList<>();
        if (messages == null) {
            return list;
        }
        // 相同目录文件下载需要刷新
        if (msg.getAttachment() instanceof FileAttachment) {
            FileAttachment attachment = (FileAttachment) msg.getAttachment();
            for (int i = 0; i < messages.size(); i++) {
                IMMessage m = messages.get(i);
                if (m == msg) {
                    continue;
                }
                if (m.getAttachment() instanceof FileAttachment) {
                    FileAttachment fileAttachment = (FileAttachment) m.getAttachment();
                    if (TextUtils.equals(attachment.getPathForSave(), fileAttachment.getPathForSave())) {
                        list.add(i);
                    }
                }
            }
        }
        return list;
    }

    private void onAttachmentProgress(AttachmentProgress progress) {
        int index = indexOfUuid(progress.getUuid());
        if (index < 0 || index >= messages.size()) {
            return;
        }
        IMMessage message = messages.get(index);
        if (progress.getTotal() == 0) {
            return;
        }
        float value = (float) progress.getTransferred() / progress.getTotal();
        messageAdapter.setProgress(message, value);
        refreshItemState(index);
    }

    public void onAttachmentDone(String uuid) {
        int index = indexOfUuid(uuid);
        if (index < 0 || index >= messages.size()) {
            return;
        }
        IMMessage message = messages.get(index);
        message.setAttachStatus(AttachStatusEnum.def);
        refreshItemState(index);
    }

    public boolean isCurrentSession(IMMessage message) {
        return message.getSessionType() == sessionInfo.sessionType && message.getSessionId() != null && message.getSessionId().equals(sessionInfo.sessionId);
    }

    private void refreshItemState(final int index) {
        sessionInfo.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (index < 0) {
                    return;
                }
                Object tag = ListViewHelper.getItemTag(messageListView, index);
                if (tag instanceof MessageItemBase) {
                    MessageItemBase holder = (MessageItemBase) tag;
                    if (holder instanceof VideoViewHolder) {
                        ((VideoViewHolder) holder).refreshProgressState();
                    } else {
                        holder.reloadMessage();
                    }
                }
            }
        });
    }

    private void refreshItem(final int index) {
        sessionInfo.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (index < 0) {
                    return;
                }
                Object tag = ListViewHelper.getItemTag(messageListView, index);
                if (tag instanceof MessageItemBase) {
                    MessageItemBase holder = (MessageItemBase) tag;
                    holder.reloadMessage();
                }
            }
        });
    }

    private int indexOfUuid(String uuid) {
        for (int i = 0; i < messages.size(); ++i) {
            if (TextUtils.equals(messages.get(i).getUuid(), uuid)) {
                return i;
            }
        }
        return -1;
    }

    protected AutoRefreshListView.LoadListener createLoadListener(IMMessage anchor, boolean history) {
        return new MessageQueryLoader(anchor, history);
    }

    private class MessageQueryLoader implements AutoRefreshListView.LoadListener {
        private IMMessage anchorMessage;
        private QueryDirectionEnum direction = null;
        private boolean initialLoad = true;
        private boolean fromHistory;

        public MessageQueryLoader(IMMessage anchor, boolean history) {
            this.anchorMessage = anchor;
            this.fromHistory = history;
            if (fromHistory) {
                pullHistory();
            } else {
                if (mode == 2) {
                    queryMessagesFallback(QueryDirectionEnum.QUERY_NEW);
                } else {
                    queryMessages(QueryDirectionEnum.QUERY_OLD);
                }
            }
        }

        private void queryMessages(final QueryDirectionEnum dir) {
            direction = dir;
            messageListView.setLoadMode(dir == QueryDirectionEnum.QUERY_NEW ? AutoRefreshListView.RefreshMode.END : AutoRefreshListView.RefreshMode.START);
            IMMessage anchor = getQueryAnchor();
            NIMClient.getService(MsgService.class)
                    .queryMessageListEx(anchor, dir, 20, true)
                    .setCallback(queryCallback);
        }

        private void queryMessagesFallback(final QueryDirectionEnum dir) {
            direction = dir;
            messageListView.setLoadMode(dir == QueryDirectionEnum.QUERY_NEW ? AutoRefreshListView.RefreshMode.END : AutoRefreshListView.RefreshMode.START);
            IMMessage anchor = getQueryAnchor();
            NIMClient.getService(MsgService.class)
                    .queryMessageListEx(anchor, dir, 20, true)
                    .setCallback(queryCallback);
        }

        private void pullHistory() {
            direction = QueryDirectionEnum.QUERY_OLD;
            NIMClient.getService(MsgService.class)
                    .pullMessageHistory(getQueryAnchor(), 20, true)
                    .setCallback(queryCallback);
        }

        private IMMessage getQueryAnchor() {
            if (messages.size() == 0) {
                if (mode == 2 && anchorMessage != null) {
                    return MessageBuilder.createEmptyMessage(anchorMessage.getSessionId(), anchorMessage.getSessionType(), anchorMessage.getTime());
                } else {
                    return MessageBuilder.createEmptyMessage(sessionInfo.sessionId, sessionInfo.sessionType, 0);
                }
            } else {
                int index = direction == QueryDirectionEnum.QUERY_NEW ? messages.size() - 1 : 0;
                if (messages.get(index) == headerItem) {
                    return MessageBuilder.createEmptyMessage(sessionInfo.sessionId, sessionInfo.sessionType, 1);
                }
                if (messages.get(index) == teamTipItem) {
                    return MessageBuilder.createEmptyMessage(sessionInfo.sessionId, sessionInfo.sessionType, 1);
                }
                if (messages.get(index) == p2pTipItem) {
                    return MessageBuilder.createEmptyMessage(sessionInfo.sessionId, sessionInfo.sessionType, 1);
                }
                if (messages.get(index) == bizTipItem) {
                    return MessageBuilder.createEmptyMessage(sessionInfo.sessionId, sessionInfo.sessionType, 1);
                }
                return messages.get(index);
            }
        }

        private RequestCallback<List<IMMessage>> queryCallback = new RequestCallback<List<IMMessage>>() {
            @Override
            public void onSuccess(List<IMMessage> imMessages) {
                onMessagesLoaded(imMessages);
            }

            public void onMessagesLoaded(List<IMMessage> msgs) {
                if (messageLoader != MessageQueryLoader.this) {
                    return;
                }
                if (msgs != null) {
                    MessageQueryLoader.this.onMessagesLoaded(msgs);
                } else {
                    messageListView.finishLoading();
                }
            }

            @Override
            public void onFailed(int i) {
                onMessagesLoaded(null);
            }

            @Override
            public void onException(Throwable throwable) {
                onMessagesLoaded(null);
            }
        };

        public void loadAfter(final IMMessage anchor) {
            NIMClient
                    .getService(MsgService.class)
                    .queryMessageListEx(anchor, QueryDirectionEnum.QUERY_NEW, 20, true)
                    .setCallback(new RequestCallback<List<IMMessage>>() {
                        @Override
                        public void onSuccess(List<IMMessage> msgs) {
                            onMessagesLoaded(msgs);
                        }

                        @Override
                        public void onFailed(int code) {

                        }

                        @Override
                        public void onException(Throwable exception) {
                        }

                        public void onMessagesLoaded(List<IMMessage> msgs) {
                            if (msgs != null) {
                                // clear current list
                                messages.clear();
                                messageListView.stopRefresh();
                                msgs.add(0, anchor);
                                messageLoader.onMessagesAppended(msgs, 20);
                                scrollToPosition(0);
                            }
                        }
                    });
        }

        public void onMessagesAppended(List<IMMessage> items, int amount) {
            messageListView.setLoadMode(AutoRefreshListView.RefreshMode.END);
            int resid = items.size();
            List<IMMessage> msgs = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                IMMessage message = items.get(i);
                if (message.getStatus() == MsgStatusEnum.draft) {
                    // 草稿消息记录
                    draftMessages.add(message);
                    messageListView.stopRefresh();
                    if (MessageHelper.isDraftMessage(message)) {
                        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                        draftMessages.remove(message);
                    }
                } else {
                    msgs.add(message);
                }
            }
            deleteExtraDrafts(draftMessages);
            messages.addAll(msgs);
            if (sessionInfo.sessionType == SessionTypeEnum.Team) {
                if (isTeamMember && teamNoticeItem == null) {
                    for (int i = messages.size() - 1; i > 0; i--) {
                        IMMessage msg = messages.get(i);
                        if (im.yixin.b.qiye.module.team.display.TeamApi.isSelfJoinMessage(msg)) {
                            teamNoticeItem = IMMessageHelper.createRoamingDividerMessage(sessionInfo.sessionId);
                            messages.add(i, teamNoticeItem);
                            break;
                        }
                    }
                }
            }
            if (showUnreadTip && firstUnreadMessage != null) {
                if (unreadTipView != null && unreadDividerMessage == null) {
                    for (int i = 0; i < messages.size(); i++) {
                        if (TextUtils.equals(messages.get(i).getUuid(), firstUnreadMessage.getUuid())) {
                            unreadDividerMessage = unreadTipView.createUnreadTipMessage();
                            messages.add(i, unreadDividerMessage);
                            break;
                        }
                    }
                }
            }
            messageAdapter.updateTimeMarks(messages, true, false);
            markLastReadReceipt(messages);
            notifyListChanged();

            messageListView.notifyLoaded(resid, amount, true);
            messageListView.stopRefresh();
        }

        public void onMessagesLoaded(List<IMMessage> items) {
            int resid = items.size();
            if (fromHistory) {
                Collections.reverse(items);
            }

            if (initialLoad && messages.size() > 0) {
                for (IMMessage item : items) {
                    for (IMMessage m : messages) {
                        if (m.isTheSame(item)) {
                            messages.remove(m);
                            break;
                        }
                    }
                }
            }

            if (initialLoad) {
                messages.clear();
            }

            // 移除草稿消息
            List<IMMessage> msgs = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                IMMessage message = items.get(i);
                if (message.getStatus() == MsgStatusEnum.draft) {
                    // 草稿消息记录
                    draftMessages.add(message);
                    if (MessageHelper.isDraftMessage(message)) {
                        NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                        draftMessages.remove(message);
                    }
                } else {
                    msgs.add(message);
                }
            }

            deleteExtraDrafts(draftMessages);

            if (direction == QueryDirectionEnum.QUERY_NEW) {
                messages.addAll(msgs);
            } else {
                messages.addAll(0, msgs);
            }
            if (sessionInfo.sessionType == SessionTypeEnum.Team) {
                if (isTeamMember && teamNoticeItem == null) {
                    for (int i = messages.size() - 1; i > 0; i--) {
                        IMMessage msg = messages.get(i);
                        if (im.yixin.b.qiye.module.team.display.TeamApi.isSelfJoinMessage(msg)) {
                            teamNoticeItem = IMMessageHelper.createRoamingDividerMessage(sessionInfo.sessionId);
                            messages.add(i, teamNoticeItem);
                            break;
                        }
                    }
                }
            }
            if (showUnreadTip && firstUnreadMessage != null) {
                if (unreadTipView != null && unreadDividerMessage == null) {
                    for (int i = 0; i < messages.size(); i++) {
                        if (TextUtils.equals(messages.get(i).getUuid(), firstUnreadMessage.getUuid())) {
                            unreadDividerMessage = unreadTipView.createUnreadTipMessage();
                            messages.add(i, unreadDividerMessage);
                            break;
                        }
                    }
                }
            }
            int unread = 0;
            if (initialLoad) {
                RecentContact recent = null;
                if (showUnreadTip) {
                    recent = RecentSessionManager.getInstance().getRecent(sessionInfo.sessionId);
                }
                if (recent != null) {
                    unread = recent.getUnreadCount();
                }

                ListViewHelper.scrollToBottom(messageListView);
                sendReadReceipt();
                refreshSessionTitle();
                bindReplyHelper();
            }

            messageAdapter.updateTimeMarks(messages, true, initialLoad);
            markLastReadReceipt(messages);

            if (direction == QueryDirectionEnum.QUERY_OLD && resid < 20) {
                resid = appendPlaceholders(resid);
            }

            notifyListChanged();

            messageListView.notifyLoaded(resid, 20, true);

            if (initialLoad) {
                if (showUnreadTip) {
                    if (unread >= 10) {
                        loadUnreadMessages();
                    }
                }
                // 重置定位到上次阅读位置
                if (anchorMessage != null && messages != null && messages.size() > 0) {
                    int pos = -1;
                    for (IMMessage message : messages) {
                        pos++;
                        if (message.isTheSame(anchorMessage)) {
                            break;
                        }
                    }
                    if (pos >= 0) {
                        scrollToPosition(pos);
                    }
                }
            }

            initialLoad = false;
        }

        private int appendPlaceholders(int resid) {
            if (TextUtils.equals(NimKit.getAccount(), sessionInfo.sessionId) && sessionInfo.sessionType == SessionTypeEnum.P2P) {
                if (messages.contains(headerItem) || mode == 2) {
                    return resid;
                }
                messages.add(0, headerItem);
            } else {
                if (sessionInfo.sessionType == SessionTypeEnum.Team && mode != 2) {
                    if (messages.contains(teamTipItem)) {
                        return resid;
                    }
                    messages.add(0, teamTipItem);
                } else if (SpecialContactMessageHelper.isSpecialContact(sessionInfo.sessionId) && sessionInfo.sessionType == SessionTypeEnum.P2P) {
                    if (messages.contains(p2pTipItem)) {
                        return resid;
                    }
                    messages.add(0, p2pTipItem);
                } else if (SpecialContactMessageFetcher.isSpecialUid(sessionInfo.sessionId) && sessionInfo.sessionType == SessionTypeEnum.P2P) {
                    if (messages.contains(bizTipItem)) {
                        return resid;
                    }
                    messages.add(0, bizTipItem);
                } else {
                    return resid;
                }
            }
            return ++resid;
        }

        private synchronized void deleteExtraDrafts(List<IMMessage> draftMessages) {
            if (CollectionUtils.isEmpty(draftMessages) || draftMessages.size() <= 1 || !TextUtils.equals(sessionInfo.sessionId, NimKit.getAccount())) {
                return;
            }
            try {
                while (draftMessages.size() > 1) {
                    int lastIndex = draftMessages.size() - 1;
                    IMMessage message = draftMessages.get(lastIndex);
                    NIMClient.getService(MsgService.class).deleteChattingHistory(message);
                    draftMessages.remove(lastIndex);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        private void refreshSessionTitle() {
            if (sessionInfo.callback instanceof MessageFragment) {
                MessageFragment fragment = (MessageFragment) sessionInfo.callback;
                // 加载草稿
                String draftText = SessionDraftManager.getInstance().getDraft(sessionInfo.sessionId);
                String extension = SessionDraftManager.getInstance().getExtension(sessionInfo.sessionId);

                if (!TextUtils.isEmpty(draftText)) {
                    fragment.getInputPanel().pendingText = draftText;
                    fragment.getInputPanel().restoreDraft(draftText, extension);
                }
            }
        }

        @Override
        public void onRefreshFromStart() {
            if (fromHistory) {
                pullHistory();
            } else {
                queryMessages(QueryDirectionEnum.QUERY_OLD);
            }
        }

        @Override
        public void onRefreshFromEnd() {
            if (!fromHistory) {
                queryMessages(QueryDirectionEnum.QUERY_NEW);
            }
        }
    }

    public void setBackground(String background, int color) {
        if (background != null) {
            Uri uri = Uri.parse(background);
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                if (uri.getPath() != null) {
                    backgroundImage.setImageBitmap(loadBackgroundBitmap(uri.getPath()));
                }
            } else if ("android.resource".equalsIgnoreCase(uri.getScheme())) {
                List<String> segs = uri.getPathSegments();
                if (segs != null && segs.size() == 2) {
                    String type = segs.get(0);
                    String res = segs.get(1);
                    String pkg = uri.getHost();
                    int resid = sessionInfo.activity.getResources().getIdentifier(res, type, pkg);
                    if (resid != 0) {
                        backgroundImage.setBackgroundResource(resid);
                    }
                }
            }
        } else if (color != 0) {
            backgroundImage.setBackgroundColor(color);
        } else {
            // apply watermark when layout size ready
            backgroundImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    backgroundImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    pendingTrans = Watermark.applyWatermarkForUser(backgroundImage, true, true);
                }
            });
        }
    }

    private static boolean isTeamOwner(IMMessage message, String sessionId) {
        if (message == null || message.getSessionType() != SessionTypeEnum.Team) {
            return false;
        }
        String teamId = sessionId;
        Team team = TeamCache.getInstance().getTeam(teamId);
        if (team == null) {
            return false;
        }
        String imAccount = NimKit.getAccount();
        return TextUtils.equals(imAccount, team.getCreator());
    }

    private void addCloudDiskOption(final IMMessage message, ActionSheetDialog dialog, List<Pair<String, ActionSheetDialog.ActionItemListener>> items) {
        if (!AppHelper.hasVisibleApp(AppState.getPassword(), "yixinwork://local_actions/clouddisk_v2")) {
            return;
        }
        if (message.getStatus() != MsgStatusEnum.sending && message.getStatus() != MsgStatusEnum.fail
                && message.getStatus() != MsgStatusEnum.draft
                && (message.getMsgType() == MsgTypeEnum.file || FileUtil.isTypedAttachment(message))) {
            items.add(new Pair<>(sessionInfo.activity.getString(R.string.save_to_cloud_disk), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    pendingMessage = message;
                    MainStorageSelectionActivity.startSaveForResult(sessionInfo.activity, 1025);
                    if (message.getMsgType() == MsgTypeEnum.image) {
                        Analytics.sendEvent("Picture message-save to cloud", null);
                    }
                }
            }));
        }
    }

    private class MessageItemActionHandler implements AppAideMessageListAdapter.OnItemActionListener {
        @Override
        public boolean onItemLongClick(View itemView, View item, IMMessage message) {
            if (sessionInfo.callback.isLongClickEnabled()) {
                showLongPressMenu(message, itemView);
            }
            return true;
        }

        @Override
        public void onItemClick(IMMessage message) {
            if (message.getDirect() == MsgDirectionEnum.Out) {
                if (FileUtil.isTypedAttachment(message) && message.getAttachment() instanceof FileAttachment) {
                    showItemDialog(message, 0);
                } else if (FileUtil.isMergeMessageExpired(message)) {
                    showItemDialog(message, 1);
                } else {
                    if (message.getStatus() == MsgStatusEnum.fail) {
                        showResendDialog(message);
                    } else if (message.getAttachment() instanceof FileAttachment) {
                        FileAttachment attachment = (FileAttachment) message.getAttachment();
                        if (TextUtils.isEmpty(attachment.getPath()) && TextUtils.isEmpty(attachment.getThumbPath())) {
                            showRedownloadDialog(message);
                        }
                    } else {
                        showResendDialog(message);
                    }
                }
            } else {
                showRedownloadDialog(message);
            }
        }

        private void showRedownloadDialog(final IMMessage message) {
            ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
                @Override
                public void doOkAction() {
                    if (message.getAttachment() != null && message.getAttachment() instanceof FileAttachment) {
                        NIMClient.getService(MsgService.class).downloadAttachment(message, true);
                    }
                }

                @Override
                public void doCancelAction() {
                }
            };
            ConfirmDialog.create(sessionInfo.activity, null, sessionInfo.activity.getString(R.string.repeat_download_message), true, listener).show();
        }

        @Override
        public void onItemDelete(IMMessage message) {
            if (replyHelper != null) {
                sessionInfo.callback.shouldCollapseInputPanel();
                ReplyAttachment ra = (ReplyAttachment) message.getAttachment();
                RepliedMsg rm = ra.getRepliedMsg();
                int pin = -1;
                for (int i = 0; i < messages.size(); i++) {
                    if (messages.get(i).getUuid().equals(rm.getMsgId())) {
                        pin = i;
                        break;
                    }
                }
                if (pin != -1) {
                    scrollToPosition(pin);
                    refreshItemAt(pin);
                } else {
                    List<String> uuidList = new ArrayList<>(1);
                    uuidList.add(rm.getMsgId());
                    final List<IMMessage> mi = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuidList);
                    if (mi != null && mi.size() > 0) {
                        NIMClient.getService(MsgService.class)
                                .queryMessageListEx(mi.get(0), QueryDirectionEnum.QUERY_NEW, 19, true)
                                .setCallback(new RequestCallback<List<IMMessage>>() {
                                    @Override
                                    public void onSuccess(List<IMMessage> msgs) {
                                        onMessagesLoaded(msgs);
                                    }

                                    public void onMessagesLoaded(List<IMMessage> msgs) {
                                        if (msgs != null && msgs.size() > 0) {
                                            messageListView.stopRefresh();
                                            // clear current list
                                            messages.clear();
                                            msgs.add(0, mi.get(0));
                                            messageLoader.onMessagesAppended(msgs, 20);

                                            // 再次尝试寻找该消息的位置
                                            int position = -1;
                                            for (int i = 0; i < messages.size(); i++) {
                                                if (messages.get(i).isTheSame(mi.get(0))) {
                                                    position = i;
                                                    break;
                                                }
                                            }
                                            if (position != -1) {
                                                scrollToPosition(position);
                                                refreshItemAt(position);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailed(int code) {

                                    }

                                    @Override
                                    public void onException(Throwable exception) {
                                    }
                                });
                    } else {
                        ToastUtils.showToast(AppState.getStringRes(R.string.session_msg_replied_none));
                    }
                }
            }
        }

        private void showResendDialog(final IMMessage message) {
            ConfirmDialog.create(sessionInfo.activity, null, AppState.getStringRes(R.string.auto_gen_stringid295), AppState.getStringRes(R.string.resend), AppState.getStringRes(R.string.cancel), true, new ConfirmDialog.ConfirmListener() {
                @Override
                public void doOkAction() {
                    resendMessage(message);
                }

                @Override
                public void doCancelAction() {
                }
            }).show();
        }

        private void resendMessage(IMMessage message) {
            int index = indexOfUuid(message.getUuid());
            if (index < 0 || index >= messages.size()) {
                return;
            }

            IMMessage prev = messages.get(index);
            IMMessage newMessage = MessageBuilder.createForwardMessage(message, message.getSessionId(), message.getSessionType());

            if (newMessage == null) {
                return;
            }

            messages.remove(prev);
            NIMClient.getService(MsgService.class).deleteChattingHistory(prev);

            sessionInfo.callback.sendMessage(newMessage);
        }

        private void showLongPressMenu(IMMessage message, View anchor) {
            showActionMenu(message, anchor);
        }

        private void showActionMenu(IMMessage message, View anchor) {
            ActionSheetDialog menu = new ActionSheetDialog(sessionInfo.activity);
            menu.setCancelable(true);
            menu.setCanceledOnTouchOutside(true);
            fillActionMenu(message, menu, anchor);
            menu.show();
        }

        private void fillActionMenu(IMMessage message, ActionSheetDialog dialog, View anchor) {
            audioPlayHelper.stopAudioManager();
            MsgTypeEnum type = message.getMsgType();
            List<Pair<String, ActionSheetDialog.ActionItemListener>> items = new ArrayList<>(16);

            buildMenuItems(message, dialog, anchor, type, items);
            addSessionActions(message, items);

            if (dialog != null) {
                for (int i = 0; i < items.size(); i++) {
                    Pair<String, ActionSheetDialog.ActionItemListener> item = items.get(i);
                    dialog.addItem(item.first, item.second);
                }
            }
        }

        private void addSessionActions(IMMessage message, List<Pair<String, ActionSheetDialog.ActionItemListener>> items) {
            if (items == null || items.size() == 0 || message == null) {
                return;
            }
            if (message.getSessionType() == SessionTypeEnum.P2P) {
                if (message.getDirect() == MsgDirectionEnum.Out) {
                    MessageMenuBuilder.buildFullMenu(items, message);
                } else {
                    MessageMenuBuilder.buildReducedMenu(items, message);
                }
            } else if (message.getSessionType() == SessionTypeEnum.Team) {
                if (isTeamOwner(message, sessionInfo.sessionId)) {
                    MessageMenuBuilder.buildArrayMenu(items, message);
                } else if (message.getDirect() == MsgDirectionEnum.Out) {
                    MessageMenuBuilder.buildCompactMenu(items, message);
                } else if (message.getDirect() == MsgDirectionEnum.In) {
                    MessageMenuBuilder.buildCommonMenu(items, message);
                }
            }
        }

        protected void buildMenuItems(final IMMessage message, ActionSheetDialog dialog, final View anchor, MsgTypeEnum type, List<Pair<String, ActionSheetDialog.ActionItemListener>> items) {
            if (items == null) {
                return;
            }
            addTodoAction(message, dialog, items);
            addFeedbackAction(message, dialog, type, items); // 消息回复
            addEmojiAction(message, dialog, items);
            addResendAction(message, dialog, items);
            addVoicePlayAction(dialog, type, anchor, items);
            addTransTextAction(message, dialog, type, items); // 语音转文字
            addCopyTextAction2(message, dialog, type, items);
            addForwardAction(message, dialog, type, items);
            addRevokeAction(message, dialog, items);
            addUrgeAction(message, dialog, items);
            addFavorAction(message, dialog, items);
            addCloudDiskOption(message, dialog, items);
            addDeleteAction2(message, dialog, items);
            addBatchEditAction(message, dialog, items);
        }

        private void addFeedbackAction(final IMMessage message, ActionSheetDialog dialog, MsgTypeEnum type, List<Pair<String, ActionSheetDialog.ActionItemListener>> items) {
            boolean reply = SessionTypeEnum.Team == message.getSessionType();
            reply = reply && (MsgTypeEnum.text == type || (MsgTypeEnum.custom == type && message.getAttachment() instanceof ReplyAttachment));
            if (reply) {
                items.add(new Pair<>(sessionInfo.activity.getString(R.string.feedback), new ActionSheetDialog.ActionItemListener() {
                    @Override
                    public void onClick() {
                        if (sessionInfo.callback instanceof MessageFragment) {
                            ((MessageFragment) sessionInfo.callback).getInputPanel().setReplyMessage(message);
                        }
                        if (message.getMsgType() == MsgTypeEnum.text) {
                            Analytics.sendEvent("Text message-reply", null);
                        }
                    }
                }));
            }
        }

        private void addEmojiAction(final IMMessage message, ActionSheetDialog dialog, List<Pair<String, ActionSheetDialog.ActionItemListener>> items) {
            if (MessageHelper.isIncomingTip(message)) {
                items.add(new Pair<>(sessionInfo.activity.getString(R.string.add_to_emoji), new ActionSheetDialog.ActionItemListener() {
                    @Override
                    public void onClick() {
                        addCustomSticker(message);
                    }
                }));
            }
        }

        protected void addCustomSticker(IMMessage message) {
            Context context = sessionInfo.activity;
            LoadingDialog.show(context, context.getString(R.string.adding_hint), false);
            EmojiAttachment attach = (EmojiAttachment) message.getAttachment();
            pendingTrans = StickerHelper.addCustomStickerRequest(context, attach.getEmojiInfoData());
        }

        private void addRevokeAction(final IMMessage msg, ActionSheetDialog dialog, List<Pair<String, ActionSheetDialog.ActionItemListener>> items) {
            if (msg == null) {
                return;
            }

            if (!UserFlags.isAlwaysAllowed() || msg.getStatus() == MsgStatusEnum.fail || msg.getStatus() == MsgStatusEnum.sending) {
                return;
            }

            if (msg.getSessionType() == SessionTypeEnum.Team
                    && !TextUtils.equals(msg.getFromAccount(), NimKit.getAccount())
                    && !isTeamOwner(msg, sessionInfo.sessionId)) {
                return;
            }

            if (msg.getSessionType() == SessionTypeEnum.P2P
                    && !TextUtils.equals(msg.getFromAccount(), NimKit.getAccount())) {
                return;
            }

            if (MessageHelper.isLocalTipAttachment(msg.getAttachment()) || MessageHelper.isAvChatAttachment(msg.getAttachment())) {
                return;
            }

            // 半小时内撤销
            if (System.currentTimeMillis() - msg.getTime() > (30 * 60 * 1000)) {
                return;
            }

            if (TextUtils.equals(NimKit.getAccount(), sessionInfo.sessionId)) {
                return;
            }
            if (msg.getAttachment() instanceof QuestionAttachment && !TextUtils.equals(msg.getFromAccount(), NimKit.getAccount())) {
                return;
            }
            items.add(new Pair<>(sessionInfo.activity.getString(R.string.revoke), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    revokeMessage(msg);
                }
            }));
        }

        private void revokeMessage(final IMMessage msg) {
            LoadingDialog.show(sessionInfo.activity, AppState.getStringRes(R.string.auto_gen_stringid296), false);
            NIMClient.getService(MsgService.class).revokeMessage(msg).setCallback(new RequestCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    onRevokeSuccess(data);
                }

                public void onRevokeSuccess(Void data) {
                    LoadingDialog.dismiss();
                    onMessageRevoked(msg, true, NimKit.getAccount(), true);
                    String uuid = UrgeSender.sentUrgeUuids.get(msg.getSessionId());
                    if (UrgeMessageHelper.isReminder(msg) && !TextUtils.isEmpty(uuid) && TextUtils.equals(msg.getUuid(), uuid)) {
                        UrgeSender.cancelPending(msg.getSessionId());
                    }

                    if (TextUtils.equals(msg.getFromAccount(), NimKit.getAccount()) && (msg.getAttachment() != null) && (msg.getAttachment() instanceof QuestionAttachment)) {
                        FNHttpClient.deleteQuestion(((QuestionAttachment) msg.getAttachment()).getQuestionId());
                    }
                }

                @Override
                public void onFailed(int code) {
                    LoadingDialog.dismiss();
                    if (code == 508) {
                        ConfirmDialog
                                .showDialog(sessionInfo.activity, R.string.revoke, R.string.revoke_timeout_tips, R.string.i_know, true, null);
                    } else {
                        ConfirmDialog.showDialog(sessionInfo.activity, R.string.revoke, R.string.revoke_error, R.string.i_know, true, null);
                    }
                }

                @Override
                public void onException(Throwable exception) {
                    LoadingDialog.dismiss();
                    ConfirmDialog.showDialog(sessionInfo.activity, R.string.revoke, R.string.revoke_error, R.string.i_know, true, null);
                }
            });
            if (msg.getMsgType() == MsgTypeEnum.text) {
                Analytics.sendEvent("Text message-withdraw", null);
            } else if (msg.getMsgType() == MsgTypeEnum.image) {
                Analytics.sendEvent("Picture message-withdraw", null);
            }
        }

        private void addResendAction(final IMMessage message, ActionSheetDialog dialog, List<Pair<String, ActionSheetDialog.ActionItemListener>> items) {
            if (message.getStatus() != MsgStatusEnum.fail) {
                return;
            }
            items.add(new Pair<>(sessionInfo.activity.getString(R.string.resend), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    if (FileUtil.isTypedAttachment(message) && message.getAttachment() instanceof FileAttachment) {
                        showItemDialog(message, 0);
                    } else if (FileUtil.isMergeMessageExpired(message)) {
                        showItemDialog(message, 1);
                    } else {
                        resendMessage(message);
                    }
                }
            }));
        }

        private void addCopyTextAction2(final IMMessage message, ActionSheetDialog dialog, MsgTypeEnum type, List<Pair<String, ActionSheetDialog.ActionItemListener>> items) {
            boolean text = (MsgTypeEnum.custom == type && message.getAttachment() instanceof ReplyAttachment) || MsgTypeEnum.text == type;
            if (text) {
                items.add(new Pair<>(sessionInfo.activity.getString(R.string.copy_has_blank), new ActionSheetDialog.ActionItemListener() {
                    @Override
                    public void onClick() {
                        copyText(message);
                    }
                }));
            }
        }

        private void addForwardAction(final IMMessage message, ActionSheetDialog dialog, MsgTypeEnum type, List<Pair<String, ActionSheetDialog.ActionItemListener>> items) {
            if (!ForwardMessageHelper.isForwardable(message)) {
                return;
            }
            if (isForwardHidden(message)) {
                return;
            }
            items.add(new Pair<>(sessionInfo.activity.getString(R.string.forward), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    if (FileUtil.isTypedAttachment(message)) {
                        showItemDialog(message, 0);
                    } else if (FileUtil.isMergeMessageExpired(message)) {
                        showItemDialog(message, 1);
                    } else {
                        forwardMessage(message);
                        if (message.getMsgType() == MsgTypeEnum.text) {
                            Analytics.sendEvent("Text message-forward", null);
                        } else if (message.getMsgType() == MsgTypeEnum.image) {
                            Analytics.sendEvent("Picture message-forward", null);
                        }
                    }
                }
            }));
        }

        private void copyText(IMMessage message) {
            String text = message.getContent().trim();
            ClipboardHelper.copyText(sessionInfo.activity, text);
            if (message.getMsgType() == MsgTypeEnum.text) {
                Analytics.sendEvent("Text message-copy", null);
            }
        }

        private void addTodoAction(final IMMessage message, ActionSheetDialog dialog, List<Pair<String, ActionSheetDialog.ActionItemListener>> items) {
            if (LocalService.getService(DesktopOnlineService.class).isDesktopOnline()) {
                return;
            }
            if (message.getMsgType() == MsgTypeEnum.text || message.getMsgType() == MsgTypeEnum.audio || (message.getAttachment() instanceof ReplyAttachment)) {
                items.add(new Pair<>(AppState.getStringRes(R.string.auto_gen_stringid297), new ActionSheetDialog.ActionItemListener() {
                    @Override
                    public void onClick() {
                        Task task = new Task();
                        if (message.getMsgType() == MsgTypeEnum.text || (message.getAttachment() instanceof ReplyAttachment)) {
                            task.setContentType(1);
                            String text = message.getContent();
                            task.setContent(message.getContent().length() > 1000 ? message.getContent().substring(0, 1000) : text);
                        } else {
                            task.setContentType(2);
                            AudioAttachment attach = (AudioAttachment) message.getAttachment();
                            task.setVoiceUrl(attach.getUrl());
                            task.setVoiceTime(attach.getDuration());
                            task.setVoiceSize(attach.getSize());
                        }
                        LoadingDialog.show(sessionInfo.activity);
                        pendingTrans = FNHttpClient.changeTask(task);
                        if (message.getMsgType() == MsgTypeEnum.text) {
                            Analytics.sendEvent("Text message-turn to do", null);
                        }
                    }
                }));
            }
        }

        private void forwardMessage(final IMMessage message) {
            if (message.getMsgType() == MsgTypeEnum.custom && (message.getAttachment() instanceof ReplyAttachment)) {
                // 回复消息特殊处理
                if (replyHelper != null) {
                    IMMessage msg = replyHelper.copyAsTextMessage(message);
                    SelectorFactory.launch(sessionInfo.activity, SelectorFactory.createShareSelector(msg), 1000);
                    pendingMessage = msg;
                }
            } else {
                SelectorFactory.launch(sessionInfo.activity, SelectorFactory.createShareSelector(message), 1000);
                pendingMessage = message;
            }
        }

        private void addDeleteAction2(final IMMessage message, ActionSheetDialog dialog, List<Pair<String, ActionSheetDialog.ActionItemListener>> items) {
            if (readOnly) {
                return;
            }
            items.add(new Pair<>(sessionInfo.activity.getString(R.string.delete_has_blank), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    deleteMessage(message);
                }
            }));
        }

        public void deleteMessage(IMMessage message) {
            NIMClient.getService(MsgService.class).deleteChattingHistory(message);

            if (TextUtils.equals(sessionInfo.sessionId, NimKit.getAccount()) && !CollectionUtils.isEmpty(draftMessages)) {
                int position = messages.indexOf(message);
                if (position == messages.size() - 1) {
                    for (IMMessage msg : draftMessages) {
                        NIMClient.getService(MsgService.class).deleteChattingHistory(msg);
                    }
                }
            }

            List<IMMessage> msgs = new ArrayList<>();
            for (IMMessage m : messages) {
                if (!m.getUuid().equals(message.getUuid())) {
                    msgs.add(m);
                }
            }
            markLastReadReceipt(msgs);
            messageAdapter.removeMessage(message);

            if (message.getMsgType() == MsgTypeEnum.file && message.getAttachStatus() == AttachStatusEnum.transferring) {
                // cancel downloading
                AbortableFuture<?> future = AttachmentDownloadManager.getInstance().getDownloadFuture(message);
                if (future != null) {
                    future.abort();
                }
            }
            if (sessionInfo.callback instanceof MessageFragment) {
                ((MessageFragment) sessionInfo.callback).onSendMessageDone(message);
            }
            if (message.getMsgType() == MsgTypeEnum.text) {
                Analytics.sendEvent("Text message-delete", null);
            } else if (message.getMsgType() == MsgTypeEnum.image) {
                Analytics.sendEvent("Picture message-delete", null);
            }
        }

        private void addTransTextAction(final IMMessage message, ActionSheetDialog dialog, MsgTypeEnum type, List<Pair<String, ActionSheetDialog.ActionItemListener>> items) {
            if (!LocalService.getService(DesktopOnlineService.class).isDesktopRestricted()) {
                return;
            }

            if (!AppConfig.isLoginEnabled()) {
                return;
            }

            if (type != MsgTypeEnum.audio) {
                return;
            }

            if (message.getDirect() == MsgDirectionEnum.In && message.getAttachStatus() != AttachStatusEnum.transferred) {
                return;
            }
            if (message.getDirect() == MsgDirectionEnum.Out && message.getAttachStatus() != AttachStatusEnum.transferred) {
                return;
            }
            items.add(new Pair<>(sessionInfo.activity.getString(R.string.trans_text), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    transcribeVoice(message);
                }
            }));
        }

        private void transcribeVoice(IMMessage message) {
            if (message == null) {
                return;
            }
            if (!(message.getAttachment() instanceof AudioAttachment)) {
                return;
            }
            AudioAttachment attachment = (AudioAttachment) message.getAttachment();
            long duration = attachment.getDuration();
            if (duration > (60 * 1000)) {
                ConfirmDialog.create(sessionInfo.activity,
                        AppState.getStringRes(R.string.auto_gen_stringid298),
                        AppState.getStringRes(R.string.ok)).show();
            } else {
                VoiceTransActivity.start(sessionInfo.activity, message, -1);
                if (message.getDirect() == MsgDirectionEnum.In && message.getStatus() != MsgStatusEnum.read) {
                    message.setStatus(MsgStatusEnum.read);
                    NIMClient.getService(MsgService.class).updateIMMessageStatus(message);
                    messageAdapter.notifyDataSetChanged();
                }
            }
        }

        private void addVoicePlayAction(ActionSheetDialog dialog, MsgTypeEnum type, final View anchor, List<Pair<String, ActionSheetDialog.ActionItemListener>> items) {
            if (type != MsgTypeEnum.audio) {
                return;
            }
            String title = audioPlayHelper.getToggleText();
            items.add(new Pair<>(title, new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    audioPlayHelper.onToggleClick(anchor);
                }
            }));
        }

        private boolean isForwardHidden(IMMessage message) {
            boolean isSnapshotLost = MsgTypeEnum.image == message.getMsgType() || MsgTypeEnum.video == message.getMsgType();
            isSnapshotLost = isSnapshotLost && FileUtil.isTypedAttachment(message);
            isSnapshotLost = isSnapshotLost && !FileUtils.isFileExists(((FileAttachment) message.getAttachment()).getThumbPath());
            return isSnapshotLost || (MessageHelper.isPackAttachment(message.getAttachment()) && FileUtil.isTypedAttachment(message));
        }

        private void addFavorAction(final IMMessage message, ActionSheetDialog dialog, List<Pair<String, ActionSheetDialog.ActionItemListener>> items) {
            if (!MessageHelper.isSendableMessage(message)) {
                return;
            }
            if (isForwardHidden(message)) {
                return;
            }
            String title = sessionInfo.activity.getString(R.string.favor);
            items.add(new Pair<>(title, new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    if (FileUtil.isTypedAttachment(message)) {
                        showItemDialog(message, 0);
                    } else if (FileUtil.isMergeMessageExpired(message)) {
                        showItemDialog(message, 2);
                    } else {
                        if (message.getMsgType() == MsgTypeEnum.custom && message.getAttachment() instanceof ReplyAttachment && replyHelper != null) {
                            IMMessage msg = replyHelper.copyAsTextMessage(message);
                            FavorHelper.addFavor(sessionInfo.activity, msg);
                        } else {
                            FavorHelper.addFavor(sessionInfo.activity, message);
                        }
                        if (message.getMsgType() == MsgTypeEnum.text) {
                            Analytics.sendEvent("Text message-collect", null);
                        } else if (message.getMsgType() == MsgTypeEnum.image) {
                            Analytics.sendEvent("Picture message-collect", null);
                        }
                    }
                }
            }));
        }

        private void addUrgeAction(final IMMessage message, ActionSheetDialog dialog, List<Pair<String, ActionSheetDialog.ActionItemListener>> items) {
            if (!UrgeMessageHelper.isRemindable(message)) {
                return;
            }
            items.add(new Pair<>(sessionInfo.activity.getString(R.string.urge), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    urgeMessage(message);
                }
            }));
        }

        private void urgeMessage(final IMMessage message) {
            long times = FNPreferences.URGE_USE_TIMES.getLong(0);
            if (times == 0) {
                ConfirmDialog.create(sessionInfo.activity,
                        AppState.getStringRes(R.string.auto_gen_stringid299),
                        AppState.getStringRes(R.string.auto_gen_stringid300),
                        AppState.getStringRes(R.string.auto_gen_stringid301),
                        AppState.getStringRes(R.string.cancel),
                        true, new ConfirmDialog.ConfirmListener() {

                            @Override
                            public void doOkAction() {
                                sendUrge(message);
                            }

                            @Override
                            public void doCancelAction() {
                            }
                        }).show();
            } else {
                sendUrge(message);
            }
            FNPreferences.URGE_USE_TIMES.put(times + 1);
            if (message.getMsgType() == MsgTypeEnum.text) {
                Analytics.sendEvent("Text message-urgent", null);
            } else if (message.getMsgType() == MsgTypeEnum.image) {
                Analytics.sendEvent("Picture message-urgent", null);
            }
        }

        private void sendUrge(IMMessage message) {
            if (urgeManager == null) {
                urgeManager = new UrgeSender(sessionInfo.activity);
            }
            urgeManager.send(message, new UrgeSender.UrgeCallback() {
                @Override
                public void onResult(int code) {
                    switch (code) {
                        case 1:
                            showUrgeTip(sessionInfo.activity.getString(R.string.urge_frquent_tip));
                            break;
                        case 2:
                            showUrgeTip(sessionInfo.activity.getString(R.string.urge_busy_tip));
                            break;
                        case 3:
                            showUrgeTip(sessionInfo.activity.getString(R.string.net_broken2));
                            break;
                    }
                }

                @Override
                public void onSuccess(IMMessage urgeMessage) {
                    if (urgeMessage != null) {
                        sessionInfo.callback.sendMessage(urgeMessage);
                    }
                }
            });
        }

        private void addBatchEditAction(final IMMessage message, ActionSheetDialog dialog, List<Pair<String, ActionSheetDialog.ActionItemListener>> items) {
            if (isForwardHidden(message) || readOnly) {
                return;
            }
            if (!SessionLauncher.isNormalSession(sessionInfo.sessionId, sessionInfo.sessionType)) {
                return;
            }
            if (MessageHelper.isFolderAttachment(message.getAttachment()) || MessageHelper.isAvChatAttachment(message.getAttachment()) || MessageHelper.isTeamAttachment(message.getAttachment()) || MessageHelper.isUnknownAttachment(message.getAttachment())) {
                return;
            }
            items.add(new Pair<>(sessionInfo.activity.getString(R.string.group_more), new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    onBatchEdit(message);
                }
            }));
        }

        private void showItemDialog(final IMMessage message, int type) {
            ConfirmDialog.showErrorDialog(sessionInfo.activity, type, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = indexOfUuid(message.getUuid());
                    refreshItemState(index);
                }
            });
        }
    }

    private void showUrgeTip(String message) {
        if (urgeTipStub == null) {
            return;
        }
        urgeTipStub.setVisibility(View.VISIBLE);
        if (urgeTipText == null) {
            return;
        }
        urgeTipText.setVisibility(View.VISIBLE);
        urgeTipText.setAlpha(1f);
        urgeTipText.setText(message);
        urgeTipText.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (urgeTipText == null) {
                    return;
                }
                urgeTipText.animate().alpha(0f).setListener(fadeAnimatorListener).start();
            }
        }, 2 * 1000);
    }

    private Animator.AnimatorListener fadeAnimatorListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationEnd(Animator animator) {
            if (urgeTipText == null) {
                return;
            }
            urgeTipText.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            if (urgeTipText == null) {
                return;
            }
            urgeTipText.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    };

    private static Pair<String, Bitmap> cachedBackground;

    private Bitmap loadBackgroundBitmap(String path) {
        if (cachedBackground != null && path.equals(cachedBackground.first) && cachedBackground.second != null) {
            return cachedBackground.second;
        }

        if (cachedBackground != null && cachedBackground.second != null) {
            cachedBackground = null;
        }

        Bitmap thumb = null;
        if (path.startsWith("/android_asset")) {
            String fileName = path.substring(path.indexOf("/", 1) + 1);
            InputStream istr = null;
            try {
                istr = sessionInfo.activity.getAssets().open(fileName);
                thumb = BitmapBounds.decodeSampled(istr, DensityUtils.targetWidth, DensityUtils.targetHeight);
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (istr != null) {
                    try {
                        istr.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        } else {
            thumb = BitmapBounds.decodeSampled(path, DensityUtils.targetWidth, DensityUtils.targetHeight);
        }
        cachedBackground = new Pair<>(path, thumb);
        return thumb;
    }

    private void registerTeamListener() {
        if (nameListener == null) {
            nameListener = new NameNotifier.NameListener() {
                @Override
                public void onNamesChanged(List<String> accounts) {
                    if (sessionInfo.sessionType == SessionTypeEnum.P2P) {
                        if (accounts.contains(sessionInfo.sessionId) || accounts.contains(NimKit.getAccount())) {
                            messageAdapter.notifyDataSetChanged();
                        }
                    } else {
                        messageAdapter.notifyDataSetChanged();
                    }
                }
            };
        }
        SessionNames.addNameListener(nameListener);
    }

    private void unregisterTeamListener() {
        if (nameListener != null) {
            SessionNames.removeNameListener(nameListener);
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // {{ 回执处理
    public void refreshAll() {
        markLastReadReceipt(messages);
        notifyListChanged();
    }

    // 标记最后一条已读消息的回执
    public void markLastReadReceipt(List<IMMessage> messages) {
        for (int i = messages.size() - 1; i >= 0; --i) {
            if (isSentAndRead(messages.get(i))) {
                messageAdapter.setSessionId(messages.get(i).getUuid());
                break;
            }
        }
    }

    // 是否是P2P已读的消息
    private boolean isSentAndRead(IMMessage msg) {
        return msg != null
                && msg.getSessionType() == SessionTypeEnum.P2P
                && msg.getDirect() == MsgDirectionEnum.Out
                && msg.getMsgType() != MsgTypeEnum.tip
                && msg.getMsgType() != MsgTypeEnum.notification
                && msg.isRemoteRead()
                && msg.getStatus() != MsgStatusEnum.fail;
    }

    // P2P发阅读回执
    public void sendReadReceipt() {
        if (sessionInfo.sessionId != null && sessionInfo.sessionType == SessionTypeEnum.P2P) {
            IMMessage msg = findLastIncoming();
            if (!isIncoming(msg)) {
                return;
            }

            // 发送已读回执
            NIMClient.getService(MsgService.class).sendMessageReceipt(sessionInfo.sessionId, msg);
        }
    }

    private IMMessage findLastIncoming() {
        for (int i = messages.size() - 1; i >= 0; --i) {
            if (isIncoming(messages.get(i))) {
                return messages.get(i);
            }
        }
        return null;
    }

    private boolean isIncoming(IMMessage msg) {
        return msg != null
                && msg.getDirect() == MsgDirectionEnum.In
                && msg.getMsgType() != MsgTypeEnum.tip
                && msg.getMsgType() != MsgTypeEnum.notification;
    }
    // }}
    /////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // 用于转发的选择器返回
        if (resultCode == Activity.RESULT_OK && requestCode == 1000 && pendingMessage != null && data != null) {
            ForwardMessageHelper.forwardToTargets(sessionInfo.activity, data, pendingMessage, sessionInfo.callback);
            pendingMessage = null;
        }

        if (requestCode == 1004) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                IMMessage message = (IMMessage) data.getSerializableExtra("message");
                sessionInfo.callback.sendMessage(message);
            } else if (resultCode == 1005) {
                showSendSuccessTip();
            }
        }

        if (requestCode == 1017) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                IMMessage message = (IMMessage) data.getSerializableExtra("message");
                Rect rect = readRect(data);
                animateImageOut(message, rect, true);
            } else {
                if (rootPanel != null && floatingImage != null) {
                    rootPanel.removeView(floatingImage);
                }
            }
        }

        if (1021 == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            final ArrayList<String> fileNameList = data.getStringArrayListExtra("file_uris");
            for (String fileName : fileNameList) {
                File file = new File(fileName);
                IMMessage message = IMMessageHelper.createFileMessage(sessionInfo.sessionId, sessionInfo.sessionType, file, file.getName());
                sessionInfo.callback.sendMessage(message);
            }
        }

        // 从云盘选择云端文件
        if (1024 == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            FileMetaData file = (FileMetaData) data.getSerializableExtra("selected");
            CloudFileForwardAttachment attachment = new CloudFileForwardAttachment();
            CloudFileForwardModel model = new CloudFileForwardModel(file);
            attachment.setData(model);

            IMMessage message = MessageBuilder.createCustomMessage(sessionInfo.sessionId, sessionInfo.sessionType, AppState.getStringRes(R.string.auto_gen_stringid302), attachment);
            sessionInfo.callback.sendMessage(message);
            ToastUtils.showToast(sessionInfo.activity.getString(R.string.has_send));
        }

        if (1009 == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            boolean fileDownloaded = data.getBooleanExtra("fileDownloaded", false);
            if (fileDownloaded) {
                messageAdapter.notifyDataSetChanged();
            }
        }

        // 位置分享消息
        if (1020 == requestCode && Activity.RESULT_OK == resultCode && data != null) {
            AddressInfo addressInfo = new AddressInfo();
            addressInfo.setLat(data.getDoubleExtra("latitude", 0));
            addressInfo.setLng(data.getDoubleExtra("longitude", 0));
            addressInfo.setAddr(data.getStringExtra("addressInfo"));
            addressInfo.setAddrDesc(data.getStringExtra("addressDetailInfo"));
            addressInfo.setPicUrl(data.getStringExtra("addressPicUrl"));
            LocationAttachment attachment = new LocationAttachment();
            attachment.setAddressInfo(addressInfo);
            IMMessage message = MessageBuilder.createCustomMessage(sessionInfo.sessionId, sessionInfo.sessionType, attachment);
            sessionInfo.callback.sendMessage(message);
        }

        // 保存到云盘
        if (requestCode == 1025 && resultCode == Activity.RESULT_OK && data != null) {
            final int disktype = data.getIntExtra("disktype", 1);
            final long directoryId = data.getLongExtra("directoryid", 0L);

            if (pendingMessage.getAttachment() instanceof FileAttachment) {     // file
                final FileAttachment attachment = (FileAttachment) pendingMessage.getAttachment();
                String filename = attachment.getDisplayName();
                if (pendingMessage.getAttachment() instanceof VideoAttachment2) {
                    filename = MessageHelper.buildVideoFileName(pendingMessage);
                } else if (pendingMessage.getAttachment() instanceof ImageAttachment) {
                    filename = MessageHelper.buildImageFileName(pendingMessage, attachment.getExtension());
                }

                final String fName = TextUtils.isEmpty(filename) ? attachment.getDisplayName() : filename;
                if (CloudDiskUtils.checkFilenameDuplicated(disktype, directoryId, fName.toLowerCase(), false)) {
                    ConfirmDialog.create(sessionInfo.activity, "",
                            AppState.getFormattedString(R.string.auto_gen_stringid303, fName),
                            AppState.getStringRes(R.string.replace), AppState.getStringRes(R.string.upload_as_newfile), false, new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void doOkAction() {
                                    pendingTrans = FNHttpClient.createFile(directoryId, disktype == 0, fName, attachment.getUrl(), attachment.getSize(), false);
                                }

                                @Override
                                public void doCancelAction() {
                                    pendingTrans = FNHttpClient.createFile(directoryId, disktype == 0, fName, attachment.getUrl(), attachment.getSize(), true);
                                }
                            }).show();
                } else {
                    pendingTrans = FNHttpClient.createFile(directoryId, disktype == 0, fName, attachment.getUrl(), attachment.getSize(), true);
                }
            } else {// forward
                final CloudFileForwardModel file = ((CloudFileForwardAttachment) pendingMessage.getAttachment()).getData();
                if (CloudDiskUtils.checkFilenameDuplicated(disktype, directoryId, file.getName().toLowerCase(), false)) {
                    ConfirmDialog.create(sessionInfo.activity, "",
                            AppState.getFormattedString(R.string.auto_gen_stringid303, file.getName()),
                            AppState.getStringRes(R.string.replace), AppState.getStringRes(R.string.upload_as_newfile), false, new ConfirmDialog.ConfirmListener() {
                                @Override
                                public void doOkAction() {
                                    pendingTrans = FNHttpClient.createFile(directoryId, disktype == 0, file.getName(), file.getUrl(), file.getSize(), false);
                                }

                                @Override
                                public void doCancelAction() {
                                    pendingTrans = FNHttpClient.createFile(directoryId, disktype == 0, file.getName(), file.getUrl(), file.getSize(), true);
                                }
                            }).show();
                } else {
                    pendingTrans = FNHttpClient.createFile(directoryId, disktype == 0, file.getName(), file.getUrl(), file.getSize(), true);
                }
            }

            pendingMessage = null;
        }

        // 批量编辑结果处理
        if (batchSelectPanel != null) {
            batchSelectPanel.onActivityResult(requestCode, resultCode, data);
        }
    }

    private Rect readRect(Intent intent) {
        Rect rect = new Rect();
        if (intent != null) {
            int left = (int) intent.getFloatExtra("rect_left", 0.0f);
            int top = (int) intent.getFloatExtra("rect_top", 0.0f);
            int right = left + (int) intent.getFloatExtra("rect_width", 0.0f);
            int bottom = top + (int) intent.getFloatExtra("rect_height", 0.0f);
            rect.set(left, top, right, bottom);
        }
        return rect;
    }

    public void onRemoteEvent(Remote remote) {
        if (remote == null) {
            return;
        }
        switch (remote.getAction()) {
            case 2009:
                GetUserInfoTrans infoTrans = (GetUserInfoTrans) remote.getPayload();
                if (infoTrans.same(pendingTrans)) {
                    // apply watermark for current user
                    Watermark.applyWatermarkForUser(backgroundImage, false, true);
                }
                break;
            case 2147:
                CreateFileTrans createFileTrans = (CreateFileTrans) remote.getPayload();
                if (createFileTrans.same(pendingTrans)) {
                    if (pendingTrans.isSuccess()) {
                        ToastUtils.showToast(sessionInfo.activity.getString(R.string.save_succeed));
                    } else if (pendingTrans.getResCode() == 460) {
                        ToastUtils.showToast(sessionInfo.activity.getString(R.string.cloud_disk_file_or_folder_is_deleted));
                    } else if (pendingTrans.getResCode() == 461) {
                        ToastUtils.showToast(sessionInfo.activity.getString(R.string.cloud_disk_permission_forbidden));
                    } else if (pendingTrans.getResCode() == 405) {
                        String desc = null;
                        if (pendingTrans.getReqData() instanceof CreateFileReqInfo) {
                            desc = AppState.getStringRes(((CreateFileReqInfo) pendingTrans.getReqData()).getBizType() == 0 ? R.string.auto_gen_stringid185 : R.string.auto_gen_stringid186);
                        }
                        if (!TextUtils.isEmpty(desc)) {
                            ConfirmDialog.create(sessionInfo.activity, desc + AppState.getStringRes(R.string.auto_gen_stringid304), AppState.getStringRes(R.string.iknow)).show();
                        } else {
                            ToastUtils.showToast(AppState.getStringRes(R.string.auto_gen_stringid304));
                        }
                    } else {
                        ToastUtils.showToast(AppState.getStringRes(R.string.auto_gen_stringid305));
                    }
                }
                break;
            case 2132:
                ChangeTasksTrans tasksTrans = (ChangeTasksTrans) remote.getPayload();
                if (tasksTrans.same(pendingTrans)) {
                    LoadingDialog.dismiss();
                    showTaskPopup(sessionInfo.activity, tasksTrans);
                }
                break;
            case 2077:
                // 添加表情
                AddCollectStickerTrans trans = (AddCollectStickerTrans) remote.getPayload();
                if (trans.same(pendingTrans)) {
                    UiHelper.processAddResult(sessionInfo.activity, trans);
                }
                break;
            case 2117:
                if (urgeManager != null) {
                    urgeManager.onRemote(remote);
                }
                break;
            case 3016:
                ExplorerImageBean bean = (ExplorerImageBean) remote.getPayload();
                Rect rect = new Rect();
                rect.set(bean.getLeft(), bean.getTop(), bean.getLeft() + bean.getWidth(), bean.getTop() + bean.getHeight());
                animateImageOut(bean.getMsg(), rect, false);
                break;
            case 3020:
                FavorHelper.processHint(sessionInfo.activity, sessionInfo.activity.getString(R.string.already_favor));
                break;
        }

        if (batchSelectPanel != null) {
            batchSelectPanel.handleRemote(remote);
        }
    }

    private void showTaskPopup(Activity activity, final ChangeTasksTrans trans) {
        if (!trans.isSuccess() || activity.isFinishing()) {
            HttpResHintUtils.showHint(activity, trans);
            return;
        }
        View header = activity.findViewById(R.id.my_toolbar);
        if (header instanceof Toolbar) {
            Toolbar toolbar = (Toolbar) header;

            int layout = AccountPrefs.isBossMode() ? R.layout.popwind_msg2task_bossmode : R.layout.popwind_msg2task;
            View view = View.inflate(activity, layout, null);

            taskPopup = createTaskPopup(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    taskPopup.dismiss();
                    Task task = (Task) trans.getResData();
                    TaskDetailActivity.start(v.getContext(), task.getId(), true);
                }
            });

            TextView ignoreView = (TextView) view.findViewById(R.id.ignore_btn);
            ignoreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    taskPopup.dismiss();
                }
            });

            taskPopup.showAsDropDown(toolbar);

            final Runnable dismiss = new Runnable() {
                @Override
                public void run() {
                    if (taskPopup.isShowing()) {
                        taskPopup.dismiss();
                    }
                }
            };

            view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    v.removeCallbacks(dismiss);
                }
            });
            view.postDelayed(dismiss, 10 * 1000);
        }
    }

    private PopupWindow createTaskPopup(View view) {
        PopupWindow popupWindow = new PopupWindow();
        popupWindow.setContentView(view);
        view.setFocusable(false);
        view.setFocusableInTouchMode(false);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (VersionUtils.isAtLeast(21)) {
            popupWindow.setElevation(5f);
        }
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        return popupWindow;
    }

    private void animateImageOut(IMMessage message, final Rect rect, boolean animate) {
        if (message == null || rect == null) {
            return;
        }
        int position = -1;
        for (int i = 0; i < messages.size(); ++i) {
            IMMessage futureMessage = messages.get(i);
            if (futureMessage.isTheSame(message)) {
                position = i;
                break;
            }
        }

        if (position >= 0 && rootPanel != null) {

            Object tag = ListViewHelper.getItemTag(messageListView, position);
            if (tag instanceof PictureMessageHolder) {
                final ImageView view = ((PictureMessageHolder) tag).getThumbView();
                rootPanel.removeView(floatingImage);
                floatingImage = new ImageView(sessionInfo.activity);
                rootPanel.addView(floatingImage);
                floatingImage.setLayoutParams(new RelativeLayout.LayoutParams(rect.width(), rect.height()));
                floatingImage.setX((float) rect.left);
                floatingImage.setY((float) rect.top);
                floatingImage.setImageDrawable(view.getDrawable());
                floatingImage.setPivotX(0);
                floatingImage.setPivotY(0);

                floatingImage.setVisibility(View.VISIBLE);
                if (animate) {
                    float sx = (float) view.getWidth() / rect.width();
                    float sy = (float) view.getHeight() / rect.height();
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);
                    AnimatorSet set = new AnimatorSet();
                    set
                            .play(ObjectAnimator.ofFloat(floatingImage, "translationX", (float) rect.left, (float) location[0]))
                            .with(ObjectAnimator.ofFloat(floatingImage, "translationY", (float) rect.top, (float) location[1]))
                            .with(ObjectAnimator.ofFloat(floatingImage, "scaleX", 1.0f, sx))
                            .with(ObjectAnimator.ofFloat(floatingImage, "scaleY", 1.0f, sy));
                    set.setDuration(200);
                    set.setInterpolator(new AccelerateInterpolator());
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            rootPanel.removeView(floatingImage);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }
                    });
                    set.start();
                }
            }
        }
    }

    private void showSendSuccessTip() {
        addTipMessage(AppState.getStringRes(R.string.auto_gen_stringid306));
    }

    public MessageListView getListView() {
        return messageListView;
    }

    public void collectImageRects() {
        MessageFragment.recentMessages.clear();
        int first = ListViewHelper.firstVisibleIndex(messageListView);
        int last = ListViewHelper.lastVisibleIndex(messageListView);
        List<IMMessage> imgs = new ArrayList<>(4);
        List<PictureMessageHolder> holders = new ArrayList<>(4);
        for (int i = 0; i < messages.size(); ++i) {
            if (first <= i && i <= last) {
                IMMessage msg = messages.get(i);
                if (msg.getMsgType() == MsgTypeEnum.image) {
                    Object tag = ListViewHelper.getItemTag(messageListView, i);
                    if (tag instanceof PictureMessageHolder) {
                        imgs.add(messages.get(i));
                        holders.add((PictureMessageHolder) tag);
                    }
                }
            }
        }

        for (int i = 0; i < holders.size(); ++i) {
            PictureMessageHolder holder = holders.get(i);
            ImageView view = holder.getThumbView();
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            Rect rect = new Rect(location[0], location[1], location[0] + view.getMeasuredWidth(), location[1] + view.getMeasuredHeight());

            MessageFragment.MessageBounds bounds = new MessageFragment.MessageBounds();
            bounds.message = imgs.get(i);
            bounds.bounds = rect;
            MessageFragment.recentMessages.add(bounds);
        }
    }

    public void addTipMessage(String tip) {
        IMMessage msg = MessageBuilder.createTipMessage(sessionInfo.sessionId, sessionInfo.sessionType);
        msg.setContent(tip);
        CustomMessageConfig config = new CustomMessageConfig();
        config.enableUnreadCount = false;
        msg.setConfig(config);
        msg.setStatus(MsgStatusEnum.success);
        messages.add(msg);
        notifyListChanged();
        sessionInfo.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ListViewHelper.scrollToBottom(messageListView);
            }
        });
        IMMessageHelper.saveToLocal(msg);
    }

    private void onBatchEdit(final IMMessage message) {
        batchSelectPanel.enterBatchMode(message);
        if (message.getMsgType() == MsgTypeEnum.text) {
            Analytics.sendEvent("Text message-multiple selection", null);
        } else if (message.getMsgType() == MsgTypeEnum.image) {
            Analytics.sendEvent("Picture message-multiple selection", null);
        }
    }

    public BatchSelectPanel getMessageActions() {
        return batchSelectPanel;
    }
}
