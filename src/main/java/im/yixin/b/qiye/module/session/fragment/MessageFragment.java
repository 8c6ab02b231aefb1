/*
 * Hosts one chat session. onActivityCreated reads the account, session type, optional link,
 * message uuid and customization from the arguments, then builds a message list controller and an
 * input layout over the root view that onCreateView inflated. NIM observers registered in
 * initSession and removed in onDestroy feed incoming messages and receipts into the list.
 * sendMessage hands outgoing messages to IMMessageHelper and appends them locally. Remote events,
 * activity results and permission results are passed to the input layout and to whichever
 * plus-menu actions createActions built, so every such field is null-checked first.
 */
package im.yixin.b.qiye.module.session.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.avchat.constant.AVChatType;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import im.yixin.b.qiye.common.config.app.AppConfig;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.prefs.UiKitPrefs;
import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.permision.PermissionCallback;
import im.yixin.b.qiye.common.ui.fragment.TFragment;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.listview.ListViewHelper;
import im.yixin.qiye.common.util.DeviceUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.audiovideo.AVChatSender;
import im.yixin.qiye.module.recent.FileAssistant;
import im.yixin.qiye.module.session.Customization;
import im.yixin.b.qiye.module.session.activity.BaseMessageActivity;
import im.yixin.qiye.module.session.audio.AudioPlayerManager;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.AtMessageManager;
import im.yixin.qiye.module.session.helper.ForwardMessageHelper;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.qiye.module.session.helper.SpecialContactMessageHelper;
import im.yixin.qiye.module.session.helper.SystemNoticeHelper;
import im.yixin.b.qiye.module.session.module.InputPanelListener;
import im.yixin.b.qiye.module.session.module.SessionModuleContext;
import im.yixin.business.qiye.module.session.module.input.MsgSendLayout;
import im.yixin.b.qiye.module.session.module.tip.PlainMessageItem;
import im.yixin.b.qiye.module.session.module.tip.SessionMessageController;
import im.yixin.b.qiye.module.session.plusmenu.AlbumAction;
import im.yixin.b.qiye.module.session.plusmenu.AudioVideoCallItem;
import im.yixin.b.qiye.module.session.plusmenu.CameraAction;
import im.yixin.b.qiye.module.session.plusmenu.CloudDiskItem;
import im.yixin.b.qiye.module.session.plusmenu.EmailItem2;
import im.yixin.b.qiye.module.session.plusmenu.FavorItem;
import im.yixin.b.qiye.module.session.plusmenu.FilePickerItem;
import im.yixin.b.qiye.module.session.plusmenu.LocationItem;
import im.yixin.b.qiye.module.session.plusmenu.PhoneCallItem;
import im.yixin.b.qiye.module.session.plusmenu.PhoneMeetingItem;
import im.yixin.b.qiye.module.session.plusmenu.QuestionnaireAction;
import im.yixin.b.qiye.module.session.plusmenu.SessionAction;
import im.yixin.b.qiye.module.session.plusmenu.TeamAvChatAction;
import im.yixin.b.qiye.module.session.teamMsgReply.attachment.ReplyAttachment;
import im.yixin.b.qiye.module.session.urge.UrgeManager;
import im.yixin.b.qiye.module.session.message.MessageItemBase;
import im.yixin.b.qiye.module.session.message.TextMessageHolder;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.b.qiye.network.http.req.GetAppListReqInfo;
import im.yixin.b.qiye.network.http.trans.GetAppListTrans;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.b.qiye.support.LocalService;
import im.yixin.qiye.DesktopOnlineService;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息收发模块的主Fragment
 */
public class MessageFragment extends TFragment implements InputPanelListener {

    /**
     * Static, so it is shared by all instances: onCreate sets it true and onDestroy sets it false.
     */
    public static boolean visible;
    /**
     * Static number that handleCallPermission dials once call permission is granted. It must be
     * non-empty and pass TextMessageHolder.isPhoneNumber before any call intent is built.
     */
    public static String phoneNumber;
    /**
     * Read and then reset to true by shouldCollapseInputPanel, so setting it false skips exactly
     * one collapse.
     */
    public static boolean collapseInputPanel = true; // 是否收起输入面板

    /**
     * Static list of message and screen-rectangle pairs. It is emptied in both onCreate and
     * onDestroy, so entries never outlive a fragment; the capacity of 4 is only an initial size.
     */
    public static List<MessageBounds> recentMessages = new ArrayList<>(4);
    // message list panel
    protected SessionMessageController messageListPanel;
    // input panel
    protected MsgSendLayout inputPanel;
    /**
     * Session id taken from the "account" argument. It is passed to the SDK as the chatting
     * account on resume and to every SessionModuleContext built here.
     */
    public String account;
    /**
     * When non-empty, initSession asks the user to confirm sending this text as a message.
     */
    public String link;

    /**
     * Uuid of a message to open the list at. initSession looks it up and passes the result to the
     * list panel as the anchor.
     */
    public String msgId;
    // 聊天对象
    protected SessionTypeEnum sessionType;
    /**
     * Inflated once in onCreateView and shared by the list controller and the input layout, so it
     * must exist before initSession runs.
     */
    protected View rootView;
    // modules
    private AudioVideoCallItem audioCallAction;
    private AudioVideoCallItem videoCallAction;
    private CameraAction imageAction;
    private PhoneCallItem p2pAction;

    private EmailItem2 fileAction;
    private FilePickerItem teamAction;
    private QuestionnaireAction questionAction;
    private LocationItem locationAction;
    private PhoneMeetingItem conferenceAction;
    private AlbumAction customAction;
    private TeamAvChatAction teamAudioAction;
    private TeamAvChatAction teamVideoAction;
    private Customization customization;

    /**
     * True from onPause until the next onResume. While it is set, refreshIfVisible sends no read
     * receipt.
     */
    private boolean paused = false;

    // 传感器
    private SensorManager sensorManager;
    /**
     * Proximity sensor used by ProximitySensorListener during voice playback. The listener
     * instance is kept so onDestroy can unregister the same object.
     */
    private Sensor proximitySensor;
    private ProximitySensorListener sensorListener;
    /**
     * Remembers which side of the sensor's range the last acting reading fell on, so that only
     * near/far transitions change playback.
     */
    private boolean nearSensor = false;

    // 耳机
    private HeadsetReceiver headsetReceiver;

    /**
     * Inflates without attaching, since the fragment framework adds the returned view to the
     * container itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nim_message_fragment, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 注册监听
        MessageFragment.visible = true;
        MessageFragment.recentMessages.clear();
        registerProximitySensor();
        registerHeadsetReceiver();
    }

    /**
     * 监听耳机
     */
    private void registerHeadsetReceiver() {
        // Registered on the hosting activity, which is why onDestroy unregisters through
        // getActivity.
        headsetReceiver = new HeadsetReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        getActivity().registerReceiver(headsetReceiver, filter);
    }

    /**
     * 监听近距离感应器
     */
    private void registerProximitySensor() {
        // The manager, sensor and listener are all kept in fields because onDestroy needs the same
        // listener to unregister it.
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        sensorListener = new ProximitySensorListener();
        sensorManager.registerListener(sensorListener, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so rootView is already inflated when the panels are built over
        // it.
        initSession();
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, the SDK is told that no session is being chatted in. onResume sets the
        // account back.
        NIMClient.getService(MsgService.class).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None);
        inputPanel.onPause();
        SystemNoticeHelper.setCurrentSession(null);

        // Cleared on pause and set back to the account on resume, mirroring the chatting-account
        // calls.
        AtMessageManager.currentSessionIdUnused = "";

        // Makes refreshIfVisible skip read receipts until onResume clears the flag.
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Marks this session as the one being chatted in before the list is refreshed and urges
        // for it are dismissed.
        NIMClient.getService(MsgService.class).setChattingAccount(account, sessionType);
        refreshMessages();
        UrgeManager.getInstance().dismissUrge(account, true);
        // Volume keys adjust the voice-call stream while this chat is in front.
        getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        SystemNoticeHelper.setCurrentSession(account);

        AtMessageManager.currentSessionIdUnused = account;

        // The first resume after onCreate skips this step because paused starts false. After a
        // real pause, coming back sends a read receipt for what arrived in the meantime.
        if (paused) {
            paused = false;
            refreshIfVisible();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // 加入草稿
        if (inputPanel != null) {
            // The draft is saved from the list panel's draftMessages before release() tears that
            // panel down.
            inputPanel.saveDraftMessage(messageListPanel.draftMessages);
        }

        messageListPanel.release();
        // Unregisters the same observer instances that initSession registered.
        observeMessages(false);
        MessageFragment.visible = false;
        MessageFragment.recentMessages.clear();

        // Stops proximity callbacks so the listener no longer touches the released list panel.
        sensorManager.unregisterListener(sensorListener);

        // getActivity is still available in onDestroy, so the receiver is unregistered from the
        // activity it was registered on.
        if (headsetReceiver != null) {
            getActivity().unregisterReceiver(headsetReceiver);
        }
    }

    /**
     * The input panel gets the first chance to consume Back by hiding its panel, then the list
     * panel. False means neither consumed it and the caller should handle Back itself.
     */
    public boolean handleBackPressed() {
        if (inputPanel.hidePanel(true)) {
            return true;
        } else if (messageListPanel.handleBackPressed()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 刷新消息列表
     */
    public void refreshMessages() {
        // Redraws the current list from data the controller already holds.
        messageListPanel.notifyListChanged();
    }

    /**
     * ***************************** 初始化 *************************************
     */
    private void initSession() {

        // Without arguments nothing is set up, so both panels stay null.
        if (getArguments() == null) {
            return;
        }

        // 聊天对象
        this.account = getArguments().getString("account");
        // The session type travels as a Serializable enum, as does the customization.
        this.sessionType = (SessionTypeEnum) getArguments().getSerializable("type");
        this.link = getArguments().getString("link");
        this.msgId = getArguments().getString("msg_id");
        this.customization = (Customization) getArguments().getSerializable("customization");

        SessionModuleContext ctx = new SessionModuleContext(getActivity(), account, sessionType, this);
        // Enabled only when AccountPrefs reports boss mode; otherwise the context is built
        // disabled.
        ctx.setEnabled(AccountPrefs.isBossMode());

        IMMessage anchor = null;
        // Example: msgId "x" gives a one-element uuid list and a blocking SDK query. The first
        // match becomes the anchor; no match leaves the anchor null, and the list opens normally.
        if (!TextUtils.isEmpty(msgId)) {
            List<String> uuids = new ArrayList<>(1);
            uuids.add(msgId);
            List<IMMessage> msgs = NIMClient.getService(MsgService.class).queryMessageListByUuidBlock(uuids);
            if (msgs != null && msgs.size() > 0) {
                anchor = msgs.get(0);
            }
        }

        // The first call creates the controller. Later calls reuse it and only switch its session,
        // keeping the same view hierarchy.
        if (this.messageListPanel == null) {
            // App-aide, special-contact and system-notice sessions get redirectNeeded false; every
            // other account gets true.
            boolean isSpecialAccount = AppAideHelper.isAppAide(account) || SpecialContactMessageHelper.isSpecialContact(account) || SystemNoticeHelper.isSystemNoticeSession(account);
            this.messageListPanel = createMessageListPanel(ctx, rootView, anchor, false, false, !isSpecialAccount);
        } else {
            this.messageListPanel.changeSession(ctx, anchor, false);
        }

        // createActions runs only when the layout is first built, so the action fields reflect the
        // session type of that first call.
        if (this.inputPanel == null) {
            inputPanel = new MsgSendLayout(ctx, rootView, createActions(ctx));
            inputPanel.setInputConfig(customization);
        } else {
            inputPanel.setContext(ctx, customization);
        }

        // 系统通知会话，屏蔽输入框
        if (SystemNoticeHelper.isSystemNoticeSession(ctx.sessionId) && inputPanel != null) {
            inputPanel.getBottomLayout().setVisibility(View.GONE);
        }

        observeMessages(true);
        if (customization != null) {
            // Background image or colour comes only from the customization; without one the layout
            // default stays.
            this.messageListPanel.setBackground(customization.backgroundUri, customization.backgroundColor);
        }

        // A link passed in the arguments is never sent silently; the user confirms first.
        if (!TextUtils.isEmpty(link)) {
            confirmSendText(link);
        }
        // Runs last, so a pending forward replaces the normal view with forward mode after setup.
        handleActivityExtra();
    }

    /**
     * Reads the activity's pendingForwardMessage but does not clear it, so each call forwards it
     * again.
     */
    public void handleActivityExtra() {
        if (getActivity() instanceof BaseMessageActivity) {
            BaseMessageActivity activity = (BaseMessageActivity) getActivity();
            if (activity.pendingForwardMessage != null) {
                forwardMessage(activity.pendingForwardMessage);
            }
        }
    }

    /**
     * Overridable factory for the list controller. The default builds a PlainMessageItem with the
     * given anchor and the forward, scroll-filter and redirect flags.
     */
    public SessionMessageController createMessageListPanel(SessionModuleContext ctx, View container,
                                                         IMMessage anchor, boolean isForwardMode, boolean noFilterOnScrollEnd, boolean redirectNeeded) {
        return new PlainMessageItem(ctx, container, anchor, isForwardMode, noFilterOnScrollEnd, redirectNeeded);
    }

    private void confirmSendText(final String text) {
        // Confirming builds a text message for the current account and session type. It goes
        // through sendMessage, so canSendMessage and the reply-bar handling still apply;
        // cancelling does nothing.
        ConfirmDialog.newDialog(getActivity(), null, AppState.getStringRes(R.string.auto_gen_stringid272), true, new ConfirmDialog.ConfirmListener() {
            @Override
            public void doOkAction() {
                IMMessage message = MessageBuilder.createTextMessage(account, sessionType, text);
                sendMessage(message);
            }

            @Override
            public void doCancelAction() {

            }
        }).show();
    }

    /**
     * ************************ 消息收发接口 **********************************
     */
    private void observeMessages(boolean register) {
        // One flag both registers and unregisters. The SDK pairs the calls by observer instance,
        // which is why both observers are fields.
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(messageObserver, register);
        service.observeMessageReceipt(receiptObserver, register);
    }

    Observer<List<IMMessage>> messageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            // The SDK can deliver empty batches; those change nothing.
            if (messages == null || messages.isEmpty()) {
                return;
            }

            // New messages go into the list first, then a read receipt is sent unless paused, and
            // only then is the hosting activity told.
            messageListPanel.onMessagesLoaded(messages);
            refreshIfVisible();

            ((BaseMessageActivity) getActivity()).onReceiveMessages(messages);
        }
    };

    private Observer<List<MessageReceipt>> receiptObserver = new Observer<List<MessageReceipt>>() {
        @Override
        public void onEvent(List<MessageReceipt> messageReceipts) {
            // The receipt batch itself is ignored; any receipt redraws every list item.
            refreshReceipts();
        }
    };

    /**
     * Returns false without sending when the message is null or canSendMessage rejects it.
     * Otherwise the message is sent through IMMessageHelper and appended to the list at once,
     * without waiting for the SDK.
     */
    @Override
    public boolean sendMessage(IMMessage msg) {
        if (msg == null || !canSendMessage(msg))
            return false;

        // 引用消息，发送则关闭引用条
        if (MsgTypeEnum.custom == msg.getMsgType() && msg.getAttachment() instanceof ReplyAttachment) {
            // A custom message carrying a ReplyAttachment means the quoted reply was just sent, so
            // the reply bar above the input is cleared.
            inputPanel.clearReply();
        }

        IMMessageHelper.sendMessage2(msg, false);
        messageListPanel.onMessageAppended(msg);
        return true;
    }

    /**
     * ********************** implements InputPanelListener
     */

    @Override
    public void onInputPanelExpand() {
        // 从转发消息模式(2)切换回聊天模式(1)
        if (messageListPanel.mode == 2) {
            messageListPanel.mode = 1;

            // Rebuilding the context with a null anchor reloads the list as a normal chat, undoing
            // what forwardMessage set up.
            final SessionModuleContext ctx = new SessionModuleContext(getActivity(), account, sessionType, this);
            messageListPanel.changeSession(ctx, null, false);
        }
        // Expanding the input panel always brings the newest message into view, in either mode.
        messageListPanel.scrollToBottom();
    }

    @Override
    public void shouldCollapseInputPanel() {
        // Collapse happens only when the static flag allows it, and the flag is re-armed each
        // time.
        if (collapseInputPanel) {
            inputPanel.hidePanel(false);
            inputPanel.dismissPanelsDelayed(false);
        }
        collapseInputPanel = true;
    }

    @Override
    public boolean isLongClickEnabled() {
        // Long-press menus are off while a voice message is being recorded.
        return !inputPanel.isRecording();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the input panel and the list panel, whatever its request code.
        inputPanel.onActivityResult(requestCode, resultCode, data);
        messageListPanel.handleActivityResult(requestCode, resultCode, data);

        handleSelectedAccounts(requestCode, resultCode, data);
    }

    /**
     * 选择联系人等页面回调
     */
    private void handleSelectedAccounts(int requestCode, int resultCode, Intent data) {
        // 14：音频群聊选人，15：视频群聊选人
        if (requestCode != 14 && requestCode != 15) {
            // Only the two team-chat contact-picker codes are handled here.
            return;
        }

        if (resultCode != Activity.RESULT_OK) {
            // Cancelling or failing the picker tells the matching team call action, if it was
            // created, that selection failed.
            if (requestCode == 14 && (teamAudioAction != null)) {
                teamAudioAction.onSelectedAccountFail();
            } else if (requestCode == 15 && (teamVideoAction != null)) {
                teamVideoAction.onSelectedAccountFail();
            }
            return;
        }

        // Each parsed target is a pair of account and integer; only the account is kept. Example:
        // three picked contacts give a three-element account list in the same order.
        List<Pair<String, Integer>> selected = ForwardMessageHelper.parseTargets(data);
        ArrayList<String> accountList = new ArrayList<>(6);
        for (Pair<String, Integer> target : selected) {
            accountList.add(target.first);
        }
        // Code 14 feeds the audio team call and 15 the video one; a null action means this session
        // type never created it.
        if (requestCode == 14 && (teamAudioAction != null)) {
            teamAudioAction.onSelectedAccountsResult(accountList);
        } else if (requestCode == 15 && (teamVideoAction != null)) {
            teamVideoAction.onSelectedAccountsResult(accountList);
        }
    }

    /**
     * ****************************** 功能区Provider ***************************
     */
    protected List<SessionAction> createActions(SessionModuleContext ctx) {
        // Actions are appended in a fixed order. Which ones appear depends on the session type,
        // app settings, login state and installed work apps.
        List<SessionAction> actions = new ArrayList<>();

        // 图片
        customAction = new AlbumAction();
        actions.add(customAction);
        // The file picker exists only in P2P and Team sessions.
        if (SessionTypeEnum.P2P == sessionType || SessionTypeEnum.Team == sessionType) {
            teamAction = new FilePickerItem();
            actions.add(teamAction);
        }

        // 云盘
        if ((SessionTypeEnum.P2P == sessionType
                || SessionTypeEnum.Team == sessionType
                || FileAssistant.isCurrentAccount(account))
                && AppHelper.hasVisibleApp(AppState.getPassword(), "yixinwork://local_actions/clouddisk_v2")) {
            // The cloud disk also needs the local clouddisk work app to be visible for the current
            // credentials; the file-assistant account qualifies besides P2P and Team.
            actions.add(new CloudDiskItem());
        }

        // 拍摄
        imageAction = new CameraAction();
        actions.add(imageAction);

        // 判断目标是否支持显示音视频通话
        if (SessionTypeEnum.P2P == sessionType && !TextUtils.equals(account, NimKit.getAccount())) {

            // This branch is a P2P chat with an account other than the logged-in one. Video and
            // audio call items need AppConfig.isUpdateEnabled and must not be disabled by
            // DesktopOnlineService; the phone-call item is added in any case.
            if (AppConfig.isUpdateEnabled()) {
                if (!LocalService.getService(DesktopOnlineService.class).isVideoCallDisabled()) {
                    videoCallAction = new AudioVideoCallItem(AVChatType.VIDEO);
                    actions.add(videoCallAction);
                }

                if (!LocalService.getService(DesktopOnlineService.class).isAudioCallDisabled()) {
                    audioCallAction = new AudioVideoCallItem(AVChatType.AUDIO);
                    actions.add(audioCallAction);
                }
            }

            p2pAction = new PhoneCallItem(ctx);
            actions.add(p2pAction);
        } else if (SessionTypeEnum.Team == sessionType && AppConfig.isUpdateEnabled()) {
            if (!LocalService.getService(DesktopOnlineService.class).isVideoCallDisabled()) {
                teamVideoAction = new TeamAvChatAction(AVChatType.VIDEO);
                actions.add(teamVideoAction);
            }

            // 音频群聊
            if (!LocalService.getService(DesktopOnlineService.class).isAudioCallDisabled()) {
                teamAudioAction = new TeamAvChatAction(AVChatType.AUDIO);
                actions.add(teamAudioAction);
            }
        }

        // Email is offered only when logged in and not chatting with one's own account.
        if (AppState.isLoggedIn() && !TextUtils.equals(ctx.sessionId, NimKit.getAccount())) {
            fileAction = new EmailItem2();
            actions.add(fileAction);
        }

        // 电话会议
        if (SessionTypeEnum.Team == sessionType && AppHelper.hasApp(AppState.getPassword(), "conference")) {
            // The phone-meeting action needs a Team session and the "conference" app.
            conferenceAction = new PhoneMeetingItem(ctx);
            actions.add(conferenceAction);
        }

        locationAction = new LocationItem();
        actions.add(locationAction);
        actions.add(new FavorItem());

        // Customization actions go after location and favourites and before the questionnaire.
        if (customization != null && customization.actions != null) {
            actions.addAll(customization.actions);
        }

        if (SessionTypeEnum.Team == sessionType && AppHelper.hasApp(AppState.getPassword(), "question")) {
            // The questionnaire action needs a Team session and the "question" app;
            // onReceiveRemote forwards it only the events no earlier branch claimed.
            questionAction = new QuestionnaireAction();
            actions.add(questionAction);
        }

        return actions;
    }

    /**
     * Sends a read receipt only while resumed. Message arrival and onResume both call this.
     */
    private void refreshIfVisible() {
        if (paused) {
            return;
        }

        //  发送回执
        messageListPanel.sendReadReceipt();
    }

    public void refreshReceipts() {
        // Receipts change item states across the whole list, so every item is redrawn.
        messageListPanel.refreshAll();
    }

    /**
     * *************************** 便捷方法 *********************************
     */

    public MsgSendLayout getInputPanel() {
        return inputPanel;
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // The input panel and the call actions see every remote event before the matching below.
        // Each matched event returns early, so the questionnaire action and the list panel's
        // generic handler get only unmatched events.
        if (remote == null) {
            return;
        }

        if (inputPanel != null) {
            inputPanel.handleRemote(remote);
        }

        if (p2pAction != null) {
            p2pAction.onReceiveRemote(remote);
        }

        if (teamAudioAction != null) {
            teamAudioAction.onReceived(remote);
        }

        if (teamVideoAction != null) {
            teamVideoAction.onReceived(remote);
        }

        // 转发消息
        if (remote.getWhat() == 20000
                && remote.getAction() == 20002) {
            // The payload is the message to show in forward mode.
            forwardMessage((IMMessage) remote.getPayload());

            return;
        }

        if (remote.getWhat() == 20000
                && remote.getAction() == 20003
                && remote.getPayload() instanceof IMMessage) {
            // The payload is sent as an ordinary message, including the canSendMessage check and
            // list append.
            sendMessage((IMMessage) remote.getPayload());

            return;
        }

        // 附件处理完成，刷新单个消息条目
        if (remote.getWhat() == 20000
                && remote.getAction() == 20005
                && remote.getPayload() instanceof String) {
            // The payload is the id of a message whose attachment finished, so only that item is
            // refreshed.
            String imMsgId = (String) remote.getPayload();
            messageListPanel.onAttachmentDone(imMsgId);

            return;
        }

        if (remote.getWhat() == 20000
                && remote.getAction() == 20008
                && remote.getPayload() instanceof IMMessage) {
            // The payload is a message whose status changed; the controller updates that entry.
            messageListPanel.onMessageStatusChanged((IMMessage) remote.getPayload());

            return;
        }

        // Matched on action alone, whatever getWhat returns; it simply redraws the list.
        if (remote.getAction() == 2073) {
            messageListPanel.notifyListChanged();

            return;
        }

        if (remote.getAction() == 2025) {
            // The loading dialog is dismissed before the payload is checked, so it closes even
            // when the payload is not a GetAppListTrans.
            LoadingDialog.dismiss();
            if (remote.getPayload() instanceof GetAppListTrans) {
                GetAppListTrans trans = (GetAppListTrans) remote.getPayload();
                if (trans.getReqData() instanceof GetAppListReqInfo) {
                    GetAppListReqInfo info = (GetAppListReqInfo) trans.getReqData();
                    // Example: request position 3 reads the tag of list row 3. If that tag is a
                    // MessageItemBase, its helper index becomes 3; a negative position skips this.
                    if (info.getPosition() >= 0) {
                        Object tag = ListViewHelper.getItemTag(messageListPanel.getListView(), info.getPosition());
                        if (tag instanceof MessageItemBase) {
                            MessageItemBase base = (MessageItemBase) tag;
                            base.setHelperIndex(info.getPosition());
                        }
                    }
                }
            }

            return;
        }

        if (questionAction != null) {
            questionAction.onReceiveRemote(remote);
        }

        // Fallback for any event not handled above.
        messageListPanel.onRemoteEvent(remote);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The two P2P and two team call actions receive every permission result whatever the code;
        // the switch then routes the remaining codes to one handler each.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (audioCallAction != null) {
            audioCallAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (videoCallAction != null) {
            videoCallAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (teamAudioAction != null) {
            teamAudioAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (teamVideoAction != null) {
            teamVideoAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        switch (requestCode) {
            case 500:
                // Code 500 goes to the file picker.
                if (teamAction != null) {
                    teamAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            case 505:
                // Code 505 goes through PermissionUtils; only when it reports the permission
                // allowed does the location action get the request code.
                PermissionUtils.handlePermissionResult(getActivity(), requestCode, permissions, grantResults, new PermissionCallback() {
                    @Override
                    public void onPermissionAllowed() {
                        if (locationAction != null) {
                            locationAction.onGetPermission(requestCode);
                        }
                    }

                    @Override
                    public void onPermissionDenied() {

                    }
                });
                break;
            case 1010:
                // Local copy of the field; null when initSession never built the panel.
                MsgSendLayout inputPanel = this.inputPanel;
                if (inputPanel != null) {
                    inputPanel.onPermissionResult(requestCode, permissions, grantResults);
                }
                break;
            // Codes 1013 and 1026 both go to the camera action.
            case 1013:
            case 1026:
                if (imageAction != null) {
                    imageAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            case 1012:
                // Code 1012 goes to the album action.
                if (customAction != null) {
                    customAction.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
                break;
            case 1023:
                // Code 1023 starts a video call once PermissionUtils reports the permissions
                // allowed; denial does nothing.
                PermissionUtils.checkPermissionResults(
                        getActivity(),permissions,grantResults,null,
                        new PermissionCallback() {
                            @Override
                            public void onPermissionAllowed() {
                                startAvChat(AVChatType.VIDEO);
                            }

                            @Override
                            public void onPermissionDenied() {

                            }
                        }
                );
                break;
            case 1022:
                // Code 1022 does the same for an audio call.
                PermissionUtils.checkPermissionResults(
                        getActivity(),permissions,grantResults,null,
                        new PermissionCallback() {
                            @Override
                            public void onPermissionAllowed() {
                                startAvChat(AVChatType.AUDIO);
                            }

                            @Override
                            public void onPermissionDenied() {

                            }
                        }
                );
                break;
            case 1014:
                if (p2pAction != null) {
                    // Code 1014 goes to the phone-call action first. Only when it does not consume
                    // the result is the direct-dial fallback used; with no phone-call action
                    // nothing happens.
                    if (!p2pAction.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                        handleCallPermission(permissions, grantResults);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 音视频请求处理
     *
     * @param chatType
     */
    private void startAvChat(AVChatType chatType) {
        FragmentActivity activity = getActivity();
        // Without a network only a toast is shown. Otherwise the call starts to the current
        // account under its display name, with the chat type's value and a fixed 1.
        if (NetworkUtils2.isNetworkAvailable(activity)) {
            String peerName = SessionNames.getSessionDisplayName(account, sessionType);
            AVChatSender.startCall(activity, account, peerName, chatType.getValue(), 1);
        } else {
            ToastUtils.showToast(activity, R.string.network_is_not_available);
        }
    }

    /**
     * 发起电话的权限处理
     */
    private void handleCallPermission(String[] permissions, int[] grantResults) {
        // An empty result array or a first result not granted shows an explanatory dialog instead
        // of dialing.
        if (grantResults == null || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            ConfirmDialog.showConfirm(getActivity(), R.string.permission_dialog_title,
                    R.string.open_call_permission, R.string.login_kickout_ok, true, null);
        } else {
            // Dialing also needs a valid stored number and a fresh CALL_PHONE check, and an app
            // must resolve the intent; if any of these fails, nothing happens.
            if (!TextUtils.isEmpty(phoneNumber) && TextMessageHolder.isPhoneNumber(phoneNumber)) {
                if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CALL_PHONE)
                        == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNumber));
                    if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                        getActivity().startActivity(intent);
                    }
                }
            }
        }
    }

    public void scrollToLatest() {
        // Same scroll that onInputPanelExpand uses, for callers outside this fragment.
        messageListPanel.scrollToBottom();
    }

    protected void forwardMessage(IMMessage target) {
        final SessionModuleContext ctx = new SessionModuleContext(getActivity(), account, sessionType, this);
        // Mode 2 marks forward mode; onInputPanelExpand checks it to switch back to mode 1.
        messageListPanel.mode = 2;
        // The forwarded message is the anchor and the true flag is passed to changeSession. The
        // list is then scrolled to its first position.
        messageListPanel.changeSession(ctx, target, true);
        messageListPanel.scrollToPosition(0);
    }

    public SessionMessageController getMessageListPanel() {
        return messageListPanel;
    }

    public void onSendMessageDone(IMMessage msg) {

    }

    protected boolean canSendMessage(IMMessage msg) {
        // Hook consulted by sendMessage; returning false drops the message and makes sendMessage
        // return false.
        return true;
    }

    public TeamAvChatAction getTeamVideoAction() {
        // Null unless createActions built it for a Team session.
        return teamVideoAction;
    }

    public TeamAvChatAction getTeamAudioAction() {
        return teamAudioAction;
    }

    /**
     * Reacts only to headset-plug broadcasts that carry a "state" extra; the context is cast to
     * BaseMessageActivity to reach its wake lock.
     */
    private final class HeadsetReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) && intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", 0);
                // Plugging in releases the activity's wake lock.
                if (state == 1) { // 插入
                    DeviceUtils.releaseWakeLock(((BaseMessageActivity) context).wakeLock);
                } else if (state == 0 && AudioPlayerManager.getInstance(getContext()).isActive()) { // 拔出
                    BaseMessageActivity activity = (BaseMessageActivity) context;
                    DeviceUtils.acquireWakeLock(activity, activity.wakeLock);
                    AudioPlayerManager.autoPlayEnabled = true;
                    AudioPlayerManager.getInstance(getContext()).seek(0);
                }
            }
        }
    }

    public final class ProximitySensorListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            // First value is the distance reading that is compared with the sensor's maximum range
            // below.
            float distance = event.values[0];
            // Readings do nothing unless audio is playing and no headset is plugged in, since both
            // cases already keep sound away from the speaker.
            if (!AudioPlayerManager.getInstance(getContext()).isActive() || DeviceUtils.isHeadsetPlugged(getActivity())) {
                return;
            }

            // Earphone mode from UiKitPrefs decides whether near and far readings change playback.
            boolean useSpeaker = UiKitPrefs.isEarphoneMode();
            float maxRange = event.sensor.getMaximumRange();
            // Only transitions act: a reading below the sensor's maximum range counts as near and
            // anything at or above it as far, and nearSensor makes repeated readings on the same side do nothing. Near
            // interrupts playback unless earphone mode is on; going far again stops the list's
            // audio helper only when auto play is off.
            if (distance < maxRange && !nearSensor) {
                nearSensor = true;
                if (!useSpeaker) {
                    AudioPlayerManager.getInstance(getContext()).seek(0);
                }
            } else if (distance >= maxRange && nearSensor) {
                nearSensor = false;
                if (!useSpeaker && !AudioPlayerManager.autoPlayEnabled) {
                    AudioPlayerManager.getInstance(getContext()).setUseEarpiece(false);
                    messageListPanel.audioPlayHelper.stopAudioForSpeaker();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }

    /**
     * Pairs a message with a screen rectangle; recentMessages holds these pairs.
     */
    public static class MessageBounds {
        public Rect bounds;
        public IMMessage message;
    }
}
