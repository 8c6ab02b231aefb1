/*
 * Connects the app to the NIM instant-messaging SDK and holds the shared session state it needs.
 * init prepares storage, logging, the database and image loading, then registers observers for
 * revoked and received messages, custom notifications, online status and team-notification
 * filtering. These observers pass events on to app caches, database tables, the urge (reminder)
 * manager and remote broadcasts sent through RemoteUtils. getSDKOptions lazily builds one shared
 * SDKOptions whose user-info provider and notifier callbacks read from getUserInfo and
 * getAvatarBitmap. The static account set through setAccount is what every "is this me" check in
 * the listeners and team helpers compares against.
 */
package im.yixin.b.qiye.nim;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.NosTokenSceneConfig;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RevokeMsgNotification;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.IMMessageFilter;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.model.dao.table.AppAideTableHelper;
import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.b.qiye.module.contact.ContactStatusCache;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.qiye.module.recent.FileAssistant;
import im.yixin.b.qiye.module.session.activity.P2PMessageActivity;
import im.yixin.b.qiye.module.session.activity.TeamMessageActivity;
import im.yixin.qiye.module.session.SessionListener;
import im.yixin.qiye.module.session.Customization;
import im.yixin.b.qiye.module.session.urge.UrgeManager;
import im.yixin.b.qiye.module.session.urge.UrgeMessageHelper;
import im.yixin.b.qiye.module.session.message.ThumbMessageItem;
import im.yixin.b.qiye.module.session.message.MessageItemBase;
import im.yixin.b.qiye.module.session.message.ViewHolderRegistry;
import im.yixin.qiye.module.session.helper.AttachmentDownloadManager;
import im.yixin.qiye.module.session.helper.MentionEditHelper;
import im.yixin.qiye.module.session.helper.SystemNoticeHelper;
import im.yixin.qiye.module.session.helper.AtMessageManager;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.SpecialContactMessageHelper;
import im.yixin.b.qiye.module.session.attachment.AppAideAttachmentBase;
import im.yixin.b.qiye.module.session.attachment.AppAideTipAttachment;
import im.yixin.b.qiye.module.session.attachment.EmailAttachment2;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.display.TeamManager;
import im.yixin.b.qiye.module.team.display.TeamNameFormatter;
import im.yixin.b.qiye.module.team.message.TeamMessages;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.AppAideInfo;
import im.yixin.b.qiye.network.background.request.BgRequestExecutor;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.login.session.LoginManager;
import im.yixin.app.qiye.session.SessionNames;
import im.yixin.b.qiye.common.config.app.AppInfo;
import im.yixin.b.qiye.common.config.limit.LimitConfig;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.b.qiye.nim.fnpush.FNParser;
import im.yixin.b.qiye.nim.trans.NimTrans;
import im.yixin.b.qiye.support.LocalService;
import im.yixin.qiye.LocalServiceRegistry;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public final class NimKit {
    /**
     * Current user's account, written only by setAccount; until it is set, getAccount returns null
     * and self-comparisons in the listeners never match a non-null sender.
     */
    private static String account;

    /**
     * Held only so other code can fetch it through getSessionListener; nothing in this class calls
     * it.
     */
    private static SessionListener sessionListener;

    /**
     * Built once by getSDKOptions and reused, so later calls change the same instance the SDK was
     * given.
     */
    private static SDKOptions options;

    /**
     * Order matters: the storage root is set before StorageDirs supplies the log directory, and
     * the listeners are registered last, after the database and image loader they feed are ready.
     */
    public static void init(Context context) {
        DensityUtils.init(context);
        StorageManager.initRootDir(context);
        Logger.init(StorageDirs.getLogDir(), Log.INFO, true);
        AppDatabaseHelper.getInstance().initApp(context);
        ImageLoaderHelper.init(context);
        addListeners();
    }

    /**
     * Supplies notification avatars. P2P sessions use the user's avatar, either a bundled drawable
     * or an image fetched through ImageLoaderHelper, and team sessions use the group icon. Any
     * other session type, unknown user or non-bitmap drawable falls through to the default card
     * head, which can itself yield null if that resource is not a BitmapDrawable.
     */
    private static Bitmap getAvatarBitmap(SessionTypeEnum sessionType, String account) {
        Context context = AppState.getContext();
        Bitmap avatarBitmap = null;


        if (SessionTypeEnum.P2P == sessionType) {
            UserInfo userInfo = getUserInfo(account);
            if (userInfo != null) {

                // "drawable://" avatars carry a resource id after the 11-character prefix
                if (userInfo.getAvatar() != null && userInfo.getAvatar().startsWith("drawable://")) {
                    Resources resources = context.getResources();
                    Drawable drawable = resources.getDrawable(Integer.parseInt(userInfo.getAvatar().substring(11)));
                    if (drawable instanceof BitmapDrawable) {
                        avatarBitmap = ((BitmapDrawable) drawable).getBitmap();
                    }
                } else {
                    avatarBitmap = ImageLoaderHelper.getBitmap(userInfo.getAvatar());
                }
            }
        } else if (SessionTypeEnum.Team == sessionType) {
            Resources resources = context.getResources();
            Drawable drawable = resources.getDrawable(R.drawable.icon_group);
            if (drawable instanceof BitmapDrawable) {
                avatarBitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        }
        // Shared fallback for every case above that left the bitmap null.
        if (avatarBitmap == null) {
            Resources resources = context.getResources();
            Drawable drawable = resources.getDrawable(R.drawable.default_card_head);
            if (drawable instanceof BitmapDrawable) {
                avatarBitmap = ((BitmapDrawable) drawable).getBitmap();
            }
        }
        return  avatarBitmap;
    }

    public static UserInfo getUserInfo(String account) {

        if (FileAssistant.isCurrentAccount(account)) {
            return new UserInfo() {
                @Override
                public String getAccount() {
                    return account;
                }

                @Override
                public String getName() {
                    return SpecialContactEnum.FILE_ASSISTANT.getName();
                }

                @Override
                public String getAvatar() {
                    return "drawable://" + SpecialContactEnum.FILE_ASSISTANT.getIcon();
                }
            };
        }
        if (SpecialContactEnum.isSpecialAccount(account)) {
            return new UserInfo() {
                @Override
                public String getAccount() {
                    return account;
                }

                @Override
                public String getName() {
                    // The special contact is looked up again on every getter call instead of being
                    // captured once.
                    return SpecialContactEnum.getSpecialContactByUid(account).getName();
                }

                @Override
                public String getAvatar() {
                    return "drawable://" + SpecialContactEnum.getSpecialContactByUid(account).getIcon();
                }
            };
        }
        // Only consulted when the account is neither the file assistant nor a special contact.
        final Contact contact = ContactsDataCache.getInstance().getContact(account);
        if (contact != null) {
            return new UserInfo() {
                @Override
                public String getAccount() {
                    return account;
                }

                @Override
                public String getName() {
                    return contact.getName();
                }

                @Override
                public String getAvatar() {
                    return contact.getIcon();
                }
            };
        }

        return null;
    }

    /**
     * Each observer is registered with true, meaning subscribe. Nothing here unregisters them, so
     * init is expected to run once per process.
     */
    private static void addListeners() {
        // Team cache and sync-status observers are registered before the message observers, whose
        // callbacks read TeamCache and isSyncOver.
        TeamCache.getInstance().registerObservers(true);
        NimLoginSyncDataStatusObserver.getInstance().registerLoginSyncDataStatus(true);
        registerIMMessageFilter();
        messageListener();
        customNotificationListener();
        onlineListener();
        AttachmentDownloadManager.getInstance().observeAttachStatus();
    }

    /**
     * Registers two observers, one for revoked messages and one for newly received messages.
     */
    private static void messageListener() {
        NIMClient.getService(MsgServiceObserve.class)
                .observeRevokeMessage(new Observer<RevokeMsgNotification>() {
                    @Override
                    public void onEvent(RevokeMsgNotification revokeMsgNotification) {

                        if (revokeMsgNotification == null || revokeMsgNotification.getMessage() == null) {
                            return;
                        }


                        IMMessage message = revokeMsgNotification.getMessage();
                        // The revoked message is dropped from the @-mention list first, so a
                        // revoked mention no longer counts as unread.
                        AtMessageManager.getInstance().removeAtMessage(message);


                        // When the SDK gives no revoker, the original sender is treated as the
                        // revoker for the tip text.
                        String revokeAccount  = revokeMsgNotification.getRevokeAccount();
                        if (TextUtils.isEmpty(revokeAccount)) {
                            revokeAccount = revokeMsgNotification.getMessage() != null ? revokeMsgNotification.getMessage().getFromAccount() : "";
                        }

                        IMMessage revokeMsgTip = TeamMessages.createRevokeMessage(message, revokeAccount, false);

                        // The tip is saved at the revoked message's own timestamp so it sorts
                        // where that message stood, and the false argument keeps it from raising a
                        // notification.
                        NIMClient.getService(MsgService.class).saveMessageToLocalEx(revokeMsgTip, false, message.getTime());

                        // If the revoked message is the reminder currently being urged, that urge
                        // is stopped.
                        if (UrgeMessageHelper.isReminder(message)) {

                            if (UrgeManager.getInstance().hasActiveUrge() && UrgeManager.getInstance().urgeMessage != null
                                    && TextUtils.equals(UrgeManager.getInstance().urgeMessage.getUuid(), message.getUuid())) {
                                UrgeManager.getInstance().stopUrge(true);
                            }
                        }
                    }
                }, true);

        NIMClient.getService(MsgServiceObserve.class).observeReceiveMessage(
                new Observer<List<IMMessage>>() {
                    @Override
                    public void onEvent(List<IMMessage> imMessages) {

                        if (imMessages == null || imMessages.isEmpty()) {
                            return;
                        }

                        // Read once per batch, so every message in the batch is handled under the
                        // same sync state.
                        boolean complete = NimLoginSyncDataStatusObserver.getInstance().isSyncOver();


                        for (IMMessage message : imMessages) {


                            if (MentionEditHelper.isMentioned(message)) {

                                AtMessageManager.getInstance().addAtMessage(message);
                            }

                            if (AppAideHelper.isAppAide(message.getSessionId())) {
                                handleAppAideMsg(message);
                            }

                            if (EmailHelper.isEmail(message.getSessionId())) {
                                handleEmailMsg(message);
                            }

                            // The first message from a special contact turns on the business-news
                            // flag and sends a remote once; later messages skip this because the
                            // flag is already set.
                            if (SpecialContactMessageHelper.isSpecialContact(message.getSessionId()) && !AccountPrefs.isShowBizNews()) {
                                AccountPrefs.setShowBizNews(true);
                                RemoteUtils.sendRemoteWithData(3000, 3002, null);
                            }


                            // While the initial sync is still running, each sender's contact
                            // status is updated.
                            if (!complete) {
                                ContactStatusCache.getInstance().updateContactStatus(message.getFromAccount(), 1);
                            }

                            // Reminders start an urge only after sync has finished and only when
                            // someone else sent them, so synced history and your own reminders
                            // never trigger it.
                            if (UrgeMessageHelper.isReminder(message) && complete && !TextUtils.equals(message.getFromAccount(), getAccount())) {
                                UrgeManager.getInstance().urge(message);
                            }
                        }
                    }
                }, true);
    }

    /**
     * Maps SDK login states to app actions. Codes where the SDK will not log in again go to
     * LoginHelper as errors, a broken network stops the background request queue, and a successful
     * login records analytics and then starts sync.
     */
    private static void onlineListener() {
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(
                new Observer<StatusCode>() {

                    @Override
                    public void onEvent(StatusCode code) {
                        Logger.debug("nim", "user status =" + code.name());
                        if (code.wontAutoLogin()) {
                            LoginHelper.onLoginError(code);
                        } else if (code == StatusCode.NET_BROKEN) {
                            BgRequestExecutor.getInstance().stop();
                        } else if (code == StatusCode.LOGINED) {
                            Analytics.login();

                            LoginManager.getInstance().startSyncAndConnect();
                        }
                    }
                }, true);
    }

    /**
     * Each custom notification goes through two independent paths: reminder handling, then
     * conversion by FNParser into a remote dispatch.
     */
    private static void customNotificationListener() {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(new Observer<CustomNotification>() {
            @Override
            public void onEvent(CustomNotification customNotification) {

                // The reminder step is wrapped so that an exception there still lets the FNParser
                // dispatch below run.
                try {
                    UrgeMessageHelper.handleReminderNotification(customNotification);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                NimTrans remote = FNParser.buildTrans(customNotification);
                // A null from buildTrans means the notification is not one FNParser handles, and
                // nothing is dispatched.
                if (remote != null) {
                    RemoteUtils.dispatchRemote(remote.toRemote(), true);
                }
            }
        }, true);
    }

    /**
     * Only EmailAttachment2 messages are handled. For each one, the email contact's roaming
     * recent-contact entry is deleted, and the email is stored with the message uuid as its id
     * before a remote is sent.
     */
    private static void handleEmailMsg(IMMessage message) {

        if (message.getAttachment() instanceof EmailAttachment2) {

            NIMClient.getService(MsgService.class).deleteRoamingRecentContact(EmailHelper.getUID(), SessionTypeEnum.P2P);

            EmailAttachment2 emailAttachment = (EmailAttachment2) message.getAttachment();
            if (emailAttachment != null && emailAttachment.getEmail() != null) {
                // The uuid is set before the insert so the stored row links back to its chat
                // message.
                emailAttachment.getEmail().setMsgId(message.getUuid());
                EmailTableHelper.insert(emailAttachment.getEmail());
                RemoteUtils.sendRemoteWithData(3000, 3011, null);
            }
        }
    }

    /**
     * Stores one app-aide message. Structured attachments supply their AppAideInfo directly, tip
     * attachments are converted with convertFromMsg, and any other attachment type is ignored.
     */
    private static void handleAppAideMsg(IMMessage message) {
        if (message.getAttachment() instanceof AppAideAttachmentBase) {
            AppAideAttachmentBase attachment = (AppAideAttachmentBase) message.getAttachment();
            if (attachment != null && attachment.getAppAide() != null) {
                AppAideTableHelper.insertAppAideInfo(message, attachment.getAppAide());
            }
        } else if (message.getAttachment() instanceof AppAideTipAttachment) {
            AppAideTipAttachment attachment = (AppAideTipAttachment) message.getAttachment();
            if (attachment != null) {
                AppAideTableHelper.insertAppAideInfo(message, AppAideInfo.convertFromMsg(message.getUuid(), attachment));
            }
        }
    }

    /**
     * Batch version of handleAppAideMsg. It collects two parallel lists in which the message at
     * index i owns the info at index i, then writes them in a single insert.
     */
    public static void handleAppAideMsgs(List<IMMessage> messages) {

        // A null or empty input returns before any database call.
        if (CollectionUtils.isEmpty(messages)) {
            return;
        }

        List<AppAideInfo> infos = new ArrayList<>();
        List<IMMessage> msgs = new ArrayList<>();

        for (int i = 0; i < messages.size(); i++) {
            IMMessage msg = messages.get(i);
            if (msg.getAttachment() instanceof AppAideAttachmentBase) {

                AppAideAttachmentBase attachment = (AppAideAttachmentBase) msg.getAttachment();
                if (attachment != null && attachment.getAppAide() != null) {
                    infos.add(attachment.getAppAide());
                    msgs.add(msg);
                }

            } else if (msg.getAttachment() instanceof AppAideTipAttachment) {
                AppAideTipAttachment attachment = (AppAideTipAttachment) msg.getAttachment();
                if (attachment != null) {
                    infos.add(AppAideInfo.convertFromMsg(msg.getUuid(), attachment));
                    msgs.add(msg);
                }
            }
        }

        // Called even when no message matched, in which case both lists are empty.
        AppAideTableHelper.insertAppAideInfos(msgs, infos);
    }

    /**
     * Applies side effects for team notification messages; other message types are ignored. Any
     * cast or lookup failure is caught and printed, so one bad notification only skips its own
     * notice.
     */
    private static void handleMessage(IMMessage message) {

        if (message.getMsgType() == MsgTypeEnum.notification) {

            try {

                NotificationAttachment attachment = (NotificationAttachment) message.getAttachment();
                String tip = null;
                switch (attachment.getType()) {
                    case KickMember:

                        // Being kicked from a team is handled like losing the team: a notice is
                        // built, the team is removed from TeamManager, its stored load state and
                        // pinned top are cleared, and a removal is broadcast.
                        if (SystemNoticeHelper.isSelfTargeted((MemberChangeAttachment) attachment)) {
                            tip = AppState.getStringRes(R.string.auto_gen_stringid269)
                                    + TeamNameFormatter.getTeamNameById(message.getSessionId()) + "\"";

                            TeamManager.getInstance().onTeamRemoved(message.getSessionId(),
                                    TeamNameFormatter.getTeamNameById(message.getSessionId()));

                            AccountPrefs.removeMessageLoadedBeforeEnterTeam(message.getSessionId());

                            FNHttpClient.cancelSessionTop(message.getSessionId(), SessionTypeEnum.Team);
                            handleTeamRemove(20006, message.getSessionId());
                        } else {
                            notificationAuthForKickMemberManager(message);
                        }
                        break;
                    case DismissTeam:

                        // The owner who dismissed the team gets no notice. Other members see the
                        // team removed and a removal broadcast with a different action code from
                        // the kick case.
                        if (!isTeamOwner(message)) {
                            tip = AppState.getStringRes(R.string.auto_gen_stringid267)
                                    + TeamNameFormatter.getTeamNameById(message.getSessionId())
                                    + AppState.getStringRes(R.string.auto_gen_stringid268);
                            TeamManager.getInstance().onTeamRemoved(message.getSessionId(),
                                    TeamNameFormatter.getTeamNameById(message.getSessionId()));

                            AccountPrefs.removeMessageLoadedBeforeEnterTeam(message.getSessionId());
                            handleTeamRemove(20007, message.getSessionId());
                        }
                        break;
                    // Membership changes only refresh the team's member data; control then falls
                    // into default and leaves the switch.
                    case PassTeamApply:
                    case AcceptInvite:
                    case InviteMember:

                        TeamManager.getInstance().onTeamMembersChanged(message.getSessionId());
                    default:
                        break;
                }
                // Only the kick and dismiss branches set a tip, so only they raise a system
                // notice.
                if (!TextUtils.isEmpty(tip)) {
                    SystemNoticeHelper.receiveNotice(tip);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every team message first runs through handleMessage for its side effects, and the switch
     * below then decides whether it is hidden. Dismiss and apply-approval notices are always
     * hidden. Kick notices show only to managers and owners, and leave notices likewise. Manager
     * and ownership changes show to the affected member and otherwise only to the owner. Any other
     * type, or an exception, keeps the message.
     */
    private static void registerIMMessageFilter() {
        NIMClient.getService(MsgService.class).registerIMMessageFilter(new IMMessageFilter() {
            @Override
            public boolean shouldIgnore(IMMessage message) {

                if (message.getSessionType() == SessionTypeEnum.Team) {

                    handleMessage(message);

                    // returning true keeps the team notification out of the session
                    try {

                        if (message.getAttachment() instanceof NotificationAttachment) {
                            NotificationAttachment attachment = (NotificationAttachment) message.getAttachment();
                            switch (attachment.getType()) {
                                case DismissTeam:
                                case PassTeamApply:
                                    return true;
                                case KickMember:
                                    return !(isTeamAdmin(message));

                                case AddTeamManager:
                                case RemoveTeamManager:
                                case TransferOwner:

                                    // Example: if user B is promoted to manager by the owner, B
                                    // sees the notice because B is among the targets, the owner
                                    // sees it through the owner check, and any other member has it
                                    // hidden.
                                    if (((MemberChangeAttachment) message.getAttachment()).getTargets().contains(getAccount())) {
                                        return false;
                                    }
                                    return !isTeamOwner(message);
                                case LeaveTeam:
                                    return !isTeamAdmin(message);

                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;

            }
        });
    }


    /**
     * True when the current account is a Manager or Owner of the message's team. A team or member
     * missing from TeamCache gives false.
     */
    private static boolean isTeamAdmin(IMMessage message) {
        Team team = TeamCache.getInstance().getTeam(message.getSessionId());
        boolean isManager = false;
        if (team != null) {
            TeamMember member = TeamCache.getInstance().getTeamMember(team.getId(), getAccount());
            if (member != null && (member.getType() == TeamMemberType.Manager || member.getType() == TeamMemberType.Owner)) {
                isManager = true;
            }
        }
        return isManager;
    }

    /**
     * Like isTeamAdmin but true only for the Owner role; the same cache misses give false.
     */
    private static boolean isTeamOwner(IMMessage message) {
        Team team = TeamCache.getInstance().getTeam(message.getSessionId());
        boolean isOwner = false;
        if (team != null) {
            TeamMember member = TeamCache.getInstance().getTeamMember(team.getId(), getAccount());
            if (member != null && member.getType() == TeamMemberType.Owner) {
                isOwner = true;
            }
        }
        return isOwner;
    }
    private static void notificationAuthForKickMemberManager(IMMessage message) {
        TeamCache.getInstance().getTeamMember(message.getSessionId(), getAccount());

    }

    /**
     * Records the team as removed in TeamCache, then broadcasts the given action code with the
     * team id under group code 20000.
     */
    private static void handleTeamRemove(int action, String sessionId) {
        TeamCache.getInstance().addRemovedTeam(sessionId);
        RemoteUtils.sendRemoteWithData(20000, action, sessionId);

    }

    public static SessionListener getSessionListener() {
        return sessionListener;
    }


    public static void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }


    /**
     * Opens a chat screen; any session type other than P2P or Team does nothing. The withTask flag
     * is used only for P2P.
     */
    public static void startChatting(Context context, String id, SessionTypeEnum sessionType, Customization customization, boolean withTask) {
        if (sessionType == SessionTypeEnum.P2P) {
            P2PMessageActivity.start(context, id, customization, withTask, null);
        } else if (sessionType == SessionTypeEnum.Team) {
            TeamMessageActivity.startTeamSession(context, id, customization, null);
        }
    }

    /**
     * Same as the previous overload, but the anchor message is passed on so the chat can open
     * positioned at it.
     */
    public static void startChatting(Context context, String id, SessionTypeEnum sessionType, Customization customization, boolean withTask, IMMessage anchor) {
        if (sessionType == SessionTypeEnum.P2P) {
            P2PMessageActivity.start(context, id, customization, withTask, anchor);
        } else if (sessionType == SessionTypeEnum.Team) {
            TeamMessageActivity.launch(context, id, customization, null, null, null, anchor);

        }
    }

    /**
     * Only team sessions are opened here, using a link launch that records the activity to return
     * to. A P2P id passed to this overload does nothing.
     */
    public static void startChatting(Context context, String id, SessionTypeEnum sessionType, Customization customization, Class<? extends Activity> backToClass) {
        if (sessionType == SessionTypeEnum.Team) {
            TeamMessageActivity.launchWithLink(context, id, customization, backToClass, null, null);
        }
    }


    public static String getAccount() {
        return account;
    }

    public static void setAccount(String account) {
        NimKit.account = account;
    }


    /**
     * Forwards changed accounts to SessionNames so cached display names are refreshed.
     */
    public static void notifyUserInfoChanged(List<String> accounts) {
        SessionNames.notifyNameChanged(accounts);
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attach, Class<? extends MessageItemBase> viewHolder) {
        ViewHolderRegistry.register(attach, viewHolder);
    }

    /**
     * Sets the view holder used for attachment types that have no registered holder.
     */
    public static void registerTipMsgViewHolder(Class<? extends MessageItemBase> viewHolder) {
        ViewHolderRegistry.setDefaultViewHolderClass(viewHolder);
    }

    /**
     * The first call builds the options. Every call rebuilds the NOS token scenes, so the file
     * scene picks up the current LimitConfig.primaryCode. Every call also reapplies the Android O
     * setting and the LocalServiceRegistry customization to the same instance.
     */
    public final static SDKOptions getSDKOptions() {
        if (options == null) {
            options = new SDKOptions();
            options.statusBarNotificationConfig = NotificationConfigHelper.newConfig();


            String sdkStoragePath = StorageDirs.getSdkDir();
            // When no SDK directory is available, sdkStorageRootPath is left at the SDK default.
            if (!TextUtils.isEmpty(sdkStoragePath)) {
                Logger.info("storage", "sdkStoragePath=" + sdkStoragePath);
                options.sdkStorageRootPath = sdkStoragePath;
            }

            options.databaseEncryptKey = "YOUR_DATABASE_ENCRYPT_KEY";
            options.appKey = AppInfo.getAppKey();
            options.preloadAttach = true;
            // Thumbnails are requested at the same maximum edge the image message items use for
            // display.
            options.thumbnailSize = (ThumbMessageItem.getImageMaxEdge());
            options.enableTeamMsgAck = true;
            // User info and notification names and avatars come from this class's own lookups, so
            // the SDK's notifications match what the app shows.
            options.userInfoProvider = new UserInfoProvider() {

                @Override
                public UserInfo getUserInfo(String account) {
                    return NimKit.getUserInfo(account);
                }

                @Override
                public String getDisplayNameForMessageNotifier(String account, String sessionId, SessionTypeEnum sessionType) {
                    String nameDisplay = null;
                    if (sessionType == SessionTypeEnum.P2P) {
                        nameDisplay = SessionNames.getSessionDisplayName(account, SessionTypeEnum.P2P);
                    } else if (sessionType == SessionTypeEnum.Team) {
                        nameDisplay = TeamNameFormatter.getTeamNameById(sessionId);
                    }
                    // Empty names are turned into null, and session types other than P2P and Team
                    // also give null.
                    if (TextUtils.isEmpty(nameDisplay)) {
                        nameDisplay = null;
                    }
                    return nameDisplay;
                }

                @Override
                public Bitmap getAvatarForMessageNotifier(SessionTypeEnum sessionType, String account) {
                    return getAvatarBitmap(sessionType, account);
                }
            };


            options.messageNotifierCustomization = new MessageNotifierCustomization() {
                @Override
                public String makeNotifyContent(String s, IMMessage imMessage) {
                    return NotificationContentHelper.handleMessageNotice(imMessage, true);
                }

                @Override
                public String makeTicker(String s, IMMessage imMessage) {
                    // The ticker reuses the notification content text.
                    return this.makeNotifyContent(s, imMessage);
                }

                @Override
                public String makeRevokeMsgTip(String s, IMMessage imMessage) {
                    return NotificationContentHelper.getRevokeTipContent(imMessage, imMessage.getFromAccount());
                }
            };
            options.sessionReadAck = true;

            options.mixPushConfig = buildMixPushConfig();

            // Turns off the SDK's manifest configuration check.
            options.checkManifestConfig = false;
            options.mNosTokenSceneConfig = createNosTokenScene();
        } else {

            // Only the token scenes are refreshed on later calls; every other field keeps its
            // first value unless the customization below changes it.
            options.mNosTokenSceneConfig = createNosTokenScene();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            options.disableAwake = true;
        }

        // Runs last on each call, so any option it changes overrides the values set above.
        LocalService.getService(LocalServiceRegistry.class).customizeOptions(options);
        return options;
    }

    /**
     * Builds a scene config with two custom scenes, "audio" and "file". The file scene's value
     * comes from LimitConfig.primaryCode at the time of the call.
     */
    private static NosTokenSceneConfig createNosTokenScene() {
        NosTokenSceneConfig sceneConfig = new NosTokenSceneConfig();
        sceneConfig.appendCustomScene("audio", 0);
        sceneConfig.appendCustomScene("file", LimitConfig.primaryCode);
        return sceneConfig;
    }


    /**
     * Push credentials for three vendor channels. Each channel gets an app id and a certificate
     * name, and two of them also get an app key.
     */
    private static MixPushConfig buildMixPushConfig() {
        MixPushConfig config = new MixPushConfig();

        config.xmAppId = "YOUR_XIAOMI_APP_ID";
        config.xmAppKey = "YOUR_XIAOMI_APP_KEY";
        config.xmCertificateName = "AppMiPush";


        config.hwAppId = "YOUR_HUAWEI_APP_ID";
        config.hwCertificateName = "AppHwPush";


        config.mzAppId = "YOUR_MEIZU_APP_ID";
        config.mzAppKey = "YOUR_MEIZU_APP_KEY";
        config.mzCertificateName = "AppMzPush";

        return config;
    }


    /**
     * Status-bar icon resource for message notifications.
     */
    public static int getNotificationIcon() {
        return R.drawable.ic_stat_notify_msg;
    }
}
