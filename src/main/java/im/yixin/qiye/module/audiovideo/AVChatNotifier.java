/*
 * Builds, sends and receives the JSON custom notifications that coordinate team audio and video
 * calls over the NIM SDK, usually through the shared instance from getInstance. Every outgoing
 * message is a peer-to-peer CustomNotification from createNotification, and its content carries id
 * 100 plus a numeric type. Most senders start that content from buildBase. Once
 * observeNotifications(true) registers commandObserver, incoming notifications are parsed into
 * AVChatNotifyData, dispatched by type and then passed to the registered CommandListeners. Shared
 * mutable state links the receive path, the delayed call-screen launch and the call-ending
 * methods: teamChatting, notifyData, syncComplete and a one-slot pending command.
 */
package im.yixin.qiye.module.audiovideo;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.auth.constant.LoginSyncStatus;
import com.netease.nimlib.sdk.avchat.AVChatManager;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.CustomNotificationConfig;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util.MainHandlerUtils;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.audiovideo.teamavchat.activity.TeamAVChatActivity;
import im.yixin.b.qiye.module.audiovideo.teamavchat.activity.TeamAVChatReceivedActivity;
import im.yixin.b.qiye.module.audiovideo.teamavchat.activity.TeamAudioChatReceivedActivity;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.qiye.module.session.helper.MessageHelper;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收到自定义通知的解析过滤
 */
public class AVChatNotifier {

    /**
     * Set by setTeamChatting and setTeamChatStarted. handleTeamChatNotify reads it to decide
     * whether a new type 0 notification gets busy replies instead of a call screen.
     */
    private boolean teamChatting = false;

    /**
     * 离开房间时使用的房间名
     */
    private String roomName;

    /**
     * Data of the current team call. handleTeamChatNotify compares room names against it, and
     * resumeTeamChat and endTeamChat fall back on it.
     */
    private AVChatNotifyData notifyData;

    /**
     * Starts true, so type 0 notifications are handled normally until loginSyncObserver reports a
     * status.
     */
    private boolean syncComplete = true;

    /**
     * Listeners receive every id 100 notification. Duplicates and null are rejected in
     * addCommandListener.
     */
    private List<CommandListener> commandListeners = new ArrayList<CommandListener>(2);

    /**
     * added for cancel
     */
    private boolean hasPendingCmd = false;
    /**
     * One-slot store for the latest type 15 notification; a newer one overwrites an older one. It
     * is consumed by whichever runs first: the next addCommandListener call or the delayed launch
     * runnable.
     */
    private AVChatNotifyData pendingCmdData = null;

    /**
     * Called with each parsed id 100 notification after the type-specific handling in
     * commandObserver, and with any cached type 15 notification when a listener is added.
     */
    public interface CommandListener {
        public void onRecevicedCmd(AVChatNotifyData data);
    }

    /**
     * The content is parsed twice: first as a plain JSON object to filter on id, then into
     * AVChatNotifyData. Any exception, such as content that is not JSON, is caught and printed, so
     * it does not propagate out of the SDK callback.
     */
    private Observer<CustomNotification> commandObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            try {
                JSONObject json = JSON.parseObject(message.getContent());
                int id = json.getIntValue("id");
                // buildBase and buildContent both write id 100, so notifications built by this
                // class pass this filter and other custom notifications are dropped here.
                if (id != 100) {
                    return;
                }
                AVChatNotifyData data = parseNotifyData(message);
                data.setReceived(true);

                // A missing callee is filled in with the sender's account before dispatch, so
                // listeners and handlers see who sent it.
                if (TextUtils.isEmpty(data.getCallee())) {
                    data.setCallee(message.getFromAccount());
                }

                if (data == null || data.getId() != 100) {
                    return;
                }
                int type = data.getType();
                // Type 0 goes to handleTeamChatNotify with the notification's timestamp. Type 2
                // goes to the onCommandReceived hook, which is empty here. Type 15 is only cached.
                // Any other type reaches just the listeners and the call-record check below.
                switch (type) {
                case 0:
                    handleTeamChatNotify(data, message.getTime());
                    break;
                case 2:
                    onCommandReceived(data, message.getTime());
                    break;
                case 15:
                    hasPendingCmd = true;
                    pendingCmdData = data;
                    break;
                }
                // Listeners are called for every id 100 notification, including the types just
                // handled by the switch.
                if (commandListeners != null) {
                    for (CommandListener listener : commandListeners) {
                        listener.onRecevicedCmd(data);
                    }
                }

                // 需要给本地插入通话记录。
                if (data.getClient() == 3 && data.getType() == 11) {
                    // A type 11 notification whose client field is 3 becomes a local call record
                    // for the team, carrying its media type, duration and members. buildBase on
                    // this side writes client 1.
                    IMMessage avChatMsg = MessageHelper.createAvCallMessageWithAccounts(data.getTeamId(), 3, data.getMediaType(), data.getDuration(), data.getMembers());
                    NIMClient.getService(MsgService.class).saveMessageToLocal(avChatMsg, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Observer<LoginSyncStatus> loginSyncObserver = new Observer<LoginSyncStatus>() {
        @Override
        public void onEvent(LoginSyncStatus status) {
            // SYNC_COMPLETED and NO_BEGIN both count as complete. Any other status marks the sync
            // incomplete until a later status arrives.
            syncComplete = (status == LoginSyncStatus.SYNC_COMPLETED || status == LoginSyncStatus.NO_BEGIN);
        }
    };

    /**
     * send notification
     */
    public void sendInviteNotification(final String account, final String roomName,
            final String teamId, final String senderName,
            final List<String> teamMembers, final String teamName,
            final String teamCreator, final int type, int videoType) {
        // 发送广播通知给其他相关成员
        CustomNotification notification = createNotification(account);
        // buildContent appends the local account to the members if it is absent, and writes a null
        // callee and allMute 0.
        String content = buildContent(roomName, teamId, teamMembers, teamName, teamCreator, type, videoType, null, 0);
        notification.setContent(content);
        // The push text appends a localized string to the sender name passed in. The multi_call
        // payload entry appends one to the local user's contact real name.
        String text = senderName + AppState.getStringRes(R.string.auto_gen_stringid178);
        notification.setApnsText(text);
        Map<String, Object> pushMap = new HashMap<String, Object>();
        pushMap.put("sound", "vedioAPNsSound.caf");
        String realName = ContactsDataCache.getInstance().getContactRealName(NimKit.getAccount());
        pushMap.put("multi_call", realName + AppState.getStringRes(R.string.auto_gen_stringid159));
        notification.setPushPayload(pushMap);
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    /**
     * Sends type 14 with the local account as callee and the caller-supplied opt value.
     */
    public void sendOptNotification(final String teamId, final String roomName, final String account, final int opt, final int videoType) {
        // As in the other senders addressed to one account, an empty room name or recipient makes
        // the call return without sending anything.
        if (TextUtils.isEmpty(roomName) || TextUtils.isEmpty(account)) {
            return;
        }
        // 发送广播通知
        CustomNotification notification = createNotification(account);
        JSONObject json = buildBase(teamId, roomName, videoType);
        json.put("type", 14);
        json.put("callee", NimKit.getAccount());
        json.put("opt", opt);
        notification.setContent(json.toJSONString());
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    /**
     * Sends type 9 carrying each member's user, mute and video values plus the full member list.
     * Both lists are iterated, so both must be non-null.
     */
    public void sendStateNotification(final String teamId, final String roomName, final String account, final List<String> teamMembers, final List<AVChatNotifyData.MemberState> stateMembers, final boolean mute, final int videoType) {
        if (TextUtils.isEmpty(roomName) || TextUtils.isEmpty(account)) {
            return;
        }
        // 发送广播通知
        CustomNotification notification = createNotification(account);
        JSONObject json = buildBase(teamId, roomName, videoType);
        json.put("type", 9);
        JSONArray array = new JSONArray();
        for (AVChatNotifyData.MemberState state : stateMembers) {
            JSONObject memberState = new JSONObject();
            memberState.put("user", state.getUser());
            memberState.put("mute", state.getMute());
            memberState.put("video", state.getVideo());
            array.add(memberState);
        }
        json.put("stateMembers", array);
        JSONArray members = new JSONArray();
        for (String member : teamMembers) {
            members.add(member);
        }
        json.put("members", members);
        // The boolean travels as allMute 1 or 0. sendMuteNotification and sendAllMuteNotification
        // use the same encoding.
        int muteValue = 0;
        if (mute) {
            muteValue = 1;
        }
        json.put("allMute", muteValue);
        notification.setContent(json.toJSONString());
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    /**
     * Sends type 5. Unlike most senders, the callee field names the recipient rather than the
     * local account.
     */
    public void sendMuteNotification(String teamId, String roomName, final String account, final boolean mute, final int videoType) {
        if (TextUtils.isEmpty(roomName) || TextUtils.isEmpty(account)) {
            return;
        }
        CustomNotification notification = createNotification(account);
        JSONObject json = buildBase(teamId, roomName, videoType);
        json.put("type", 5);
        // Overwrites the local account that buildBase wrote as callee.
        json.put("callee", account);
        int muteValue = 0;
        if (mute) {
            muteValue = 1;
        }
        json.put("allMute", muteValue);
        notification.setContent(json.toJSONString());
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    /**
     * Sends type 8 with only the buildBase fields.
     */
    public void sendVideoStateNotification(String teamId, String roomName, final String account, final int videoType) {
        if (TextUtils.isEmpty(roomName) || TextUtils.isEmpty(account)) {
            return;
        }
        // 发送广播通知
        CustomNotification notification = createNotification(account);
        JSONObject json = buildBase(teamId, roomName, videoType);
        json.put("type", 8);
        notification.setContent(json.toJSONString());
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    /**
     * Sends type 10 naming the local account as callee.
     */
    public void sendCalleeNotification(String teamId, String roomName, final String account, final int videoType) {
        if (TextUtils.isEmpty(roomName) || TextUtils.isEmpty(account)) {
            return;
        }
        // 发送广播通知
        CustomNotification notification = createNotification(account);
        JSONObject json = buildBase(teamId, roomName, videoType);
        json.put("type", 10);
        json.put("callee", NimKit.getAccount());
        notification.setContent(json.toJSONString());
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    /**
     * Sends type 1 with the given member list, which must be non-null.
     */
    public void sendMembersNotification(String teamId, String roomName, final String account, final List<String> members, final int videoType) {
        if (TextUtils.isEmpty(roomName) || TextUtils.isEmpty(account)) {
            return;
        }
        CustomNotification notification = createNotification(account);
        JSONObject json = buildBase(teamId, roomName, videoType);
        json.put("type", 1);
        JSONArray array = new JSONArray();
        for (String member : members) {
            array.add(member);
        }
        json.put("members", array);
        notification.setContent(json.toJSONString());
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    /**
     * Holds the common fields of every notification built here except the invite. id 100 lets the
     * receiver's filter accept it, and client 1 is written alongside team, room, the local account
     * as callee and the media type. Callers then add type and may overwrite callee.
     */
    protected JSONObject buildBase(String teamId, String roomName, int videoMediaType) {
        JSONObject json = new JSONObject();
        json.put("id", 100);
        json.put("teamId", teamId);
        json.put("client", 1);
        json.put("roomName", roomName);
        json.put("callee", NimKit.getAccount());
        json.put("mediaType", videoMediaType);
        return json;
    }

    /**
     * Type 15 is the type that commandObserver caches as a pending command on the receiving side.
     */
    public void sendCancelNotification(String teamId, String roomName, int videoMediaType) {
        sendNotification(teamId, roomName, 15, 0, null, videoMediaType);
    }

    public void sendTeamInviteNotification(String teamId, String roomName, List<String> accounts, int videoMediaType) {
        sendNotification(teamId, roomName, 13, 0, accounts, videoMediaType);
    }

    public void sendTypedNotification(String teamId, String roomName, int duration, List<String> accounts, int videoMediaType) {
        sendNotification(teamId, roomName, 11, duration, accounts, videoMediaType);
    }

    /**
     * Shared by the cancel, team-invite and typed senders. Only an empty room name stops it.
     * members is written only when accounts is non-null, and duration is always written (0 for
     * cancel and team invite).
     */
    private void sendNotification(String teamId, String roomName, int type, int duration, List<String> accounts, int videoMediaType) {
        if (TextUtils.isEmpty(roomName)) {
            return;
        }
        // The session id is the local account, so this notification is addressed to the user's own
        // account rather than to a call member.
        CustomNotification notification = createNotification(NimKit.getAccount());
        JSONObject json = buildBase(teamId, roomName, videoMediaType);
        json.put("type", type);
        if (accounts != null) {
            JSONArray array = new JSONArray();
            for (String account : accounts) {
                array.add(account);
            }
            json.put("members", array);
        }
        json.put("duration", duration);
        notification.setContent(json.toJSONString());
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    /**
     * Sends type 2, which the receiving commandObserver routes to onCommandReceived.
     */
    public void sendHangupNotification(String teamId, String roomName, final String account, final int videoType) {
        if (TextUtils.isEmpty(roomName) || TextUtils.isEmpty(account)) {
            return;
        }
        // 发送广播通知
        CustomNotification notification = createNotification(account);
        JSONObject json = buildBase(teamId, roomName, videoType);
        json.put("type", 2);
        notification.setContent(json.toJSONString());
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);

    }

    /**
     * The notification goes to creatorId while the callee field names account. Only account is
     * checked for emptiness.
     */
    public void sendRejectNotification(String teamId, String roomName, final String account, final String creatorId, final int videoType) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        // 发送广播通知
        CustomNotification notification = createNotification(creatorId);
        JSONObject json = buildBase(teamId, roomName, videoType);
        json.put("callee", account);
        json.put("type", 4);
        notification.setContent(json.toJSONString());
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    /**
     * Sends type 3. handleTeamChatNotify sends this to each other member when a call is already
     * going.
     */
    public void sendBusyNotification(String teamId, String roomName, final String account, final int videoType) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        // 发送广播通知
        CustomNotification notification = createNotification(account);
        JSONObject json = buildBase(teamId, roomName, videoType);
        json.put("type", 3);
        notification.setContent(json.toJSONString());
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    /**
     * mute selects type 6 and unmute type 7, and allMute repeats the same flag as 1 or 0.
     */
    public void sendAllMuteNotification(String teamId, String roomName, final String account, final boolean mute, final int videoType) {
        if (TextUtils.isEmpty(account)) {
            return;
        }
        // 发送广播通知
        CustomNotification notification = createNotification(account);
        JSONObject json = buildBase(teamId, roomName, videoType);
        json.put("type", mute ? 6 : 7);
        int muteValue = 0;
        if (mute) {
            muteValue = 1;
        }
        json.put("allMute", muteValue);
        notification.setContent(json.toJSONString());
        NIMClient.getService(MsgService.class).sendCustomNotification(notification);
    }

    /**
     * create p2p notification for the given account
     */
    public CustomNotification createNotification(String inviteAccount) {
        // Push is enabled, but without the sender nickname and without counting toward unread
        // totals.
        CustomNotificationConfig config = new CustomNotificationConfig();
        config.enablePush = true; // 允许推送
        config.enablePushNick = false; // 不推送发送者昵称
        config.enableUnreadCount = false; // 不计入未读消息数
        CustomNotification notification = new CustomNotification();
        // 消息接收方，在点对点中为对方账号
        notification.setSessionId(inviteAccount);
        // 会话类型
        notification.setSessionType(SessionTypeEnum.P2P);
        // 指定通知配置
        notification.setConfig(config);
        // With false, the SDK may deliver the notification to a recipient who is offline when it
        // is sent. That is why receivers check staleness in isOfflineRequestStale.
        notification.setSendToOnlineUserOnly(false);
        return notification;
    }

    /**
     * Walks members once, copying each member and noting whether the local account appears, then
     * appends the local account if it did not. Example: members [a, b] with local account c gives
     * [a, b, c], while [a, c] stays [a, c]. members must be non-null.
     */
    public String buildContent(String roomName, String teamId,
            List<String> members, String teamName, String creatorId, int event, int videoType, String callee, int mute) {
        JSONObject json = new JSONObject();
        json.put("id", 100);
        json.put("client", 1);
        JSONArray array = new JSONArray();
        boolean contain = false;
        for (String member : members) {
            if (TextUtils.equals(member, NimKit.getAccount())) {
                contain = true;
            }
            array.add(member);
        }
        if (!contain) {
            array.add(NimKit.getAccount());
        }
        json.put("members", array);
        json.put("teamId", teamId);
        json.put("roomName", roomName);
        json.put("teamName", teamName);
        json.put("creatorId", creatorId);
        json.put("mediaType", videoType);
        json.put("type", event);
        json.put("allMute", mute);
        json.put("callee", callee);
        return json.toString();
    }

    private AVChatNotifyData parseNotifyData(CustomNotification message) {
        if (message != null) {
            // fastjson maps the content's JSON keys onto AVChatNotifyData fields by name.
            return JSON.parseObject(message.getContent(), AVChatNotifyData.class);
        } else {
            return null;
        }
    }

    //监听接收命令
    public void addCommandListener(CommandListener l) {
        // Null and already-registered listeners are ignored, so each listener is called at most
        // once per notification.
        if (l != null && !commandListeners.contains(l)) {
            commandListeners.add(l);
        }

        // 缓存的cancel命令在有监听者加入时再通知
        if (hasPendingCommand()) {
            for (CommandListener listener : commandListeners) {
                listener.onRecevicedCmd(pendingCmdData);
            }

            hasPendingCmd = false;
            pendingCmdData = null;
        }
    }

    private boolean hasPendingCommand() {
        // Both the flag and the data must be set for a command to count as pending.
        return hasPendingCmd && pendingCmdData != null;
    }

    public void removeCommandListener(CommandListener listener) {
        if (listener != null && commandListeners.contains(listener)) {
            commandListeners.remove(listener);
        }
    }

    // 群音视频通知处理

    protected void onCommandReceived(AVChatNotifyData data, long revDataTime) {
    }

    /**
     * Handles a type 0 notification in one of three ways. If a call is already going, it answers
     * busy. If the notification is a stale offline delivery, it saves a local call record.
     * Otherwise it marks the team call as started and schedules the incoming-call screen.
     */
    protected void handleTeamChatNotify(AVChatNotifyData data, long revDataTime) {
        if (data == null) {
            return;
        }
        final String roomName = data.getRoomName();
        final String teamId = data.getTeamId();
        // Copied into an ArrayList because the launch path passes an ArrayList to the activity
        // starter. getMembers must therefore be non-null.
        final ArrayList<String> members = new ArrayList<String>(data.getMembers());
        final String teamName = data.getTeamName();
        final String creatorId = data.getCreatorId();
        Logger.info("receive team video chat notification " + teamId + " room " + roomName);

        // check状态
        if (teamChatting || AVChatManager2.getInstance().isActive() || AVChatManager.getInstance().getCurrentChatId() != 0) {
            Logger.info("cancel launch team av chat isTeamAVChatting = " + teamChatting);
            if (teamChatting && notifyData != null) {
                if (notifyData != null) {
                    // A repeat notification for the room already joined is ignored, so the user's
                    // own call gets no busy or cancel traffic.
                    if (TextUtils.equals(data.getRoomName(), notifyData.getRoomName())) {
                        return;
                    }
                }
            }
            // 发送通知
            for (String m : members) {
                // The local account is skipped so no busy notification is addressed to the user.
                if (TextUtils.equals(NimKit.getAccount(), m)) {
                    continue;
                }
                // Each other member receives a busy (type 3) notification. The own account is
                // skipped so that the user does not notify themselves.
                sendBusyNotification(teamId, roomName, m, data.getMediaType());
            }

            // After the busy replies, a type 15 is sent to the local account and a local call
            // record is saved for the team.
            sendCancelNotification(teamId, roomName, data.getMediaType());
            IMMessage msg = MessageHelper.createAvCallMessage(teamId, 2, data.getMediaType());
            NIMClient.getService(MsgService.class).saveMessageToLocal(msg, true);
        } else {
            Logger.info("isSyncComplete = " + syncComplete);
            // The notification is treated as stale only while the login sync is still running and
            // its timestamp is more than 60 s from now. Example: a notification stamped 300000 ms
            // ago that arrives during sync only saves a record, while the same notification after
            // sync completes still launches the call screen.
            if (!syncComplete && isOfflineRequestStale(revDataTime)) {
                // 增加离线通知
                IMMessage msg = MessageHelper.createAvCallMessage(teamId, 1, data.getMediaType());
                NIMClient.getService(MsgService.class).saveMessageToLocal(msg, true);
            } else {
                // The flag is set before the delayed launch, so another type 0 arriving during the
                // 200 ms gap gets busy replies.
                notifyData = data;
                setTeamChatting(true, notifyData);
                launchTeamChatDelayed(teamId, roomName, members, teamName, creatorId, notifyData.getMediaType());
            }
        }
    }

    /**
     * Posts the launch to the main handler 200 ms later and re-posts itself every 200 ms while
     * AppState.isNotificationsEnabled() returns true. A type 15 cached before the runnable runs
     * takes precedence: it saves a call record, clears the slot, resets teamChatting and opens no
     * screen.
     */
    private void launchTeamChatDelayed(final String teamId, final String roomName, final ArrayList<String> members, final String teamName, final String creatorId, final int videoType) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (hasPendingCommand()) {
                    IMMessage msg = MessageHelper.createAvCallMessage(pendingCmdData.getTeamId(), 2, pendingCmdData.getMediaType());
                    NIMClient.getService(MsgService.class).saveMessageToLocal(msg, true);
                    hasPendingCmd = false;
                    pendingCmdData = null;
                    setTeamChatStarted(false);
                } else {
                    if (!AppState.isNotificationsEnabled()) {
                        // Media type 2 and media type 1 select different receive activities. Any
                        // other value opens no screen and leaves teamChatting set.
                        if (videoType == 2) {
                            TeamAudioChatReceivedActivity.startActivity(AVChatSender.getContext(), TeamAVChatReceivedActivity.class,
                                    true, teamId, roomName, members, teamName, creatorId, false);
                        } else if (videoType == 1) {
                            TeamAudioChatReceivedActivity.startActivity(AVChatSender.getContext(), TeamAudioChatReceivedActivity.class,
                                    true, teamId, roomName, members, teamName, creatorId, false);
                        }
                    } else {
                        Logger.info("launch TeamAVChatActivity delay for WelComeActivity is Launching");
                        launchTeamChatDelayed(teamId, roomName, members, teamName, creatorId, videoType);
                    }
                }
            }
        };
        MainHandlerUtils.getMainHandler(AVChatSender.getContext()).postDelayed(runnable, 200L);
    }

    /**
     * 判断群AVChat通知请求是否过时
     *
     * @param revDataTime 收到广播的时间戳
     * @return 老的请求返回true，否则返回false
     */
    public boolean isOfflineRequestStale(long revDataTime) {
        // Stale means more than 60 s off in either direction, so a timestamp ahead of the device
        // clock also counts. Example: now 1,000,000 with a timestamp of 930,000 gives a diff of
        // 70,000, which is stale; a timestamp of 1,050,000 gives -50,000, which is not.
        long curTime = DateUtils.currentMillis();
        long diff = curTime - revDataTime;
        Logger.info("rev offline team AVChat request time = " + diff);
        return diff > 60000 || diff < -60 * 1000;//上下60s都认为过期
    }

    /**
     * 进入多人通话时调用
     */
    public void setTeamChatting(boolean chatting, AVChatNotifyData notifyData) {
        // Both values are replaced together, so calling this with false and null also clears the
        // stored call data.
        teamChatting = chatting;
        this.notifyData = notifyData;
    }

    /**
     * 结束多人通话时调用
     */
    public void setTeamChatStarted(boolean teamChatting) {
        // Only the flag changes, and notifyData is kept for resumeTeamChat and endTeamChat.
        this.teamChatting = teamChatting;
    }

    public boolean isTeamChatting() {
        return teamChatting;
    }

    /**
     * A one-to-one or team call is going on.
     */
    public boolean isChatting() {
        // Unlike the check in handleTeamChatNotify, this does not consult the SDK's current chat
        // id.
        return teamChatting || AVChatManager2.getInstance().isActive();
    }

    /**
     * use for resume
     */
    public void resumeTeamChat(Context context) {
        // Passes the stored notifyData, which is whatever setTeamChatting or handleTeamChatNotify
        // last stored.
        TeamAVChatActivity.resumeActivity(context, notifyData);
    }

    public void endTeamChat(boolean isVideo) {
        // When roomName is unset, notifyData supplies the room, so notifyData must be non-null in
        // that case.
        if (roomName == null) {
            roomName = notifyData.getRoomName();
        }
        try {

            // The steps run in order: stop the preview, optionally disable video, leave the room,
            // then disable RTC. An exception at any step skips the rest and is printed.
            AVChatManager.getInstance().stopVideoPreview();//挂断时先停止预览
            if (isVideo) {
                AVChatManager.getInstance().disableVideo();
            }
            AVChatManager.getInstance().leaveRoom2(roomName, null);
            AVChatManager.getInstance().disableRtc();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared even after a failure, so the next call again takes the room from notifyData.
        roomName = null;
    }

    /**
     * 注册/注销网络通话监听
     */
    public void observeNotifications(boolean register) {
        // 监听在线登录状态
        NIMClient.getService(AuthServiceObserver.class).observeLoginSyncDataStatus(loginSyncObserver, register);

        // 监听命令通知
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(commandObserver, register);
    }

    /**
     * The holder class is initialized on the first call, which creates the single instance lazily
     * under the JVM's class-initialization guarantees.
     */
    public static AVChatNotifier getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        private final static AVChatNotifier instance = new AVChatNotifier();
    }
}
