/*
 * Wires chat-session behaviour into the messaging kit and sends callers to the right conversation
 * screen. init registers a custom attachment parser with the SDK, binds each attachment class to
 * the view holder that renders it, and installs avatar-click handling, so it has to run before any
 * session screen is opened. The open methods test an account against a chain of special-account
 * checks. They pass the matching Customization to either the special-contact activity or the kit's
 * standard chat screen. Each kind of Customization lives in a static field that is built once and
 * reused, while its header buttons are rebuilt every time it is fetched.
 */
package im.yixin.qiye.module.session;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.avchat.model.AVChatAttachment;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.module.clouddisk.activity.TeamFileBrowserActivity;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.card.SpecialContactEnum;
import im.yixin.b.qiye.module.session.activity.MessageInfoActivity;
import im.yixin.b.qiye.module.session.activity.SpecailContactMessageActivity;
import im.yixin.b.qiye.module.session.activity.SpecialSessionSettingActivity;
import im.yixin.b.qiye.module.session.activity.TeamMessageActivity;
import im.yixin.b.qiye.module.session.attachment.AppAideAttachment;
import im.yixin.b.qiye.module.session.attachment.EmptyPayloadAttachment;
import im.yixin.b.qiye.module.session.attachment.EmptyPayloadAttachmentB;
import im.yixin.b.qiye.module.session.attachment.MultiNewsAttachment;
import im.yixin.b.qiye.module.session.attachment.QuestionAttachment;
import im.yixin.b.qiye.module.session.attachment.SessionInfoRequest;
import im.yixin.b.qiye.module.session.attachment.SnapChatAttachment;
import im.yixin.b.qiye.module.session.attachment.StickerAttachment;
import im.yixin.b.qiye.module.session.attachment.UnreadTipAttachment;
import im.yixin.b.qiye.module.session.attachment.WorkFlowAttachment;
import im.yixin.b.qiye.module.session.attachment.WorkLogAttachment;
import im.yixin.b.qiye.module.session.attachment.AttachmentParser;
import im.yixin.b.qiye.module.session.attachment.VideoAttachment2;
import im.yixin.b.qiye.module.session.attachment.EmojiAttachment;
import im.yixin.b.qiye.module.session.attachment.FolderAttachment;
import im.yixin.b.qiye.module.session.attachment.AppAideTipAttachment;
import im.yixin.b.qiye.module.session.attachment.UrlShareAttachment;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsAttachment;
import im.yixin.b.qiye.module.session.attachment.AppAideResponse;
import im.yixin.b.qiye.module.session.attachment.SingleNewsAttachment;
import im.yixin.b.qiye.module.session.attachment.CloudDiskAttachment;
import im.yixin.b.qiye.module.session.attachment.CloudFileForwardAttachment;
import im.yixin.b.qiye.module.session.message.AVChatMessageItem;
import im.yixin.b.qiye.module.session.message.AppAideViewHolder;
import im.yixin.b.qiye.module.session.message.AppAideHeadLogoViewHolder;
import im.yixin.b.qiye.module.session.message.AttendanceViewHolder;
import im.yixin.b.qiye.module.session.message.BizNewsLogoItem;
import im.yixin.b.qiye.module.session.message.BizNewsMultiItem;
import im.yixin.b.qiye.module.session.message.BizNewsSingleItem;
import im.yixin.b.qiye.module.session.message.AppAideMessageItem;
import im.yixin.b.qiye.module.session.message.NotificationViewHolder;
import im.yixin.b.qiye.module.session.message.TipTextViewHolder;
import im.yixin.b.qiye.module.session.message.WorkFlowViewHolder;
import im.yixin.b.qiye.module.session.message.WorkLogViewHolder;
import im.yixin.b.qiye.module.session.message.ForwardFileViewHolder;
import im.yixin.b.qiye.module.session.message.TeamFileViewHolder;
import im.yixin.b.qiye.module.session.message.VideoViewHolder;
import im.yixin.b.qiye.module.session.message.EmojiViewHolder;
import im.yixin.b.qiye.module.session.message.AVChatMessageHolder;
import im.yixin.b.qiye.module.session.message.FolderMessageHolder;
import im.yixin.b.qiye.module.session.message.GroupLogoHolder;
import im.yixin.b.qiye.module.session.message.LinkMessageHolder;
import im.yixin.b.qiye.module.session.message.MergeMessageHolder;
import im.yixin.b.qiye.module.session.message.QuestionMessageHolder;
import im.yixin.b.qiye.module.session.message.SnapChatMessageHolder;
import im.yixin.b.qiye.module.session.message.StickerMessageHolder;
import im.yixin.b.qiye.module.session.location.attachment.LocationAttachment;
import im.yixin.b.qiye.module.session.location.view.LocationMessageHolder;
import im.yixin.b.qiye.module.session.teamMsgReply.attachment.ReplyAttachment;
import im.yixin.b.qiye.module.session.teamMsgReply.view.ReplyItemViewHolder;
import im.yixin.b.qiye.module.audiovideo.teamchat.TeamAVChatAttachment;
import im.yixin.b.qiye.module.session.plusmenu.SessionAction;
import im.yixin.qiye.module.recent.FileAssistant;
import im.yixin.qiye.module.session.helper.AppAideHelper;
import im.yixin.qiye.module.session.helper.SpecialContactMessageFetcher;
import im.yixin.qiye.module.session.helper.SpecialContactMessageHelper;
import im.yixin.qiye.module.session.helper.SystemNoticeHelper;
import im.yixin.qiye.module.session.helper.SpecialSessionUtil;
import im.yixin.qiye.module.session.helper.SessionListenerHub;
import im.yixin.b.qiye.module.team.activity.TeamInfoActivity;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.work.email.EmailHelper;
import im.yixin.b.qiye.module.work.email.activity.InlineEmailListActivity;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;

/**
 * 负责注册message相关的viewholder，启动会话界面
 *
 */
public class SessionLauncher {

    /**
     * Runs the three registrations in order. The parser turns custom message payloads into the
     * attachment classes that registerMsgViewHolders is keyed on, and the listener supplies avatar
     * handling for the chat screens. Each call repeats all three registrations.
     */
    public static void init() {
        // 注册自定义消息附件解析器
        NIMClient.getService(MsgService.class).registerCustomAttachmentParser(new AttachmentParser());
        // 注册不同消息的ViewHolder
        registerMsgViewHolders();
        //注册会话界面的一些定制行为
        registerSessionListener();
    }

    /**
     * Plain entry point: not from search and with no anchor message.
     */
    public static void openSession(Context context, String account) {
        SessionLauncher.openSessionRouted(context, account, false, null);
    }

    /**
     * Same as openSession, but passes the message on as the anchor for whichever screen accepts
     * one.
     */
    public static void openSessionWithMessage(Context context, String account, IMMessage message) {
        SessionLauncher.openSessionRouted(context, account, false, message);
    }

    /**
     * The checks run top to bottom and the first match wins, so an account that passes several of
     * them takes the earliest branch, and reordering them changes which screen opens. isFromSearch
     * reaches only the two startChatting branches. The anchor is dropped on the email and
     * file-assistant branches.
     */
    public static void openSessionRouted(Context context, String account, boolean isFromSearch, IMMessage anchor) {
        if (AppAideHelper.isAppAide(account)) {
            SpecailContactMessageActivity.start(context, account, getNotifySessionOptions(), anchor);
        } else if (EmailHelper.isEmail(account)) {
            // The email branch opens the email list and ignores both the account and the anchor.
            InlineEmailListActivity.start(context);
        } else if (SpecialContactMessageHelper.isSpecialContact(account)) {
            SpecailContactMessageActivity.start(context, account, getAideSessionOptions(), anchor);
        } else if (SpecialContactMessageFetcher.isSpecialUid(account)) {
            SpecailContactMessageActivity.start(context, account, getContactSessionOptions(), anchor);
        } else if (FileAssistant.isCurrentAccount(account)) {
            // The file-assistant chat is a P2P chat using the recent-session options, whose result
            // handler can open a newly created team.
            NimKit.startChatting(context, account, SessionTypeEnum.P2P, getRecentSessionOptions(), isFromSearch);
        } else if (SystemNoticeHelper.isSystemNoticeSession(account)) {
            SpecailContactMessageActivity.start(context, account, getAideSessionOptions(), anchor);
        } else if (SpecialSessionUtil.isSpecialType(account)) {
            SpecailContactMessageActivity.start(context, account, getWorkSessionOptions(), anchor);
        } else {     //普通的点对点消息
            // Any account not matched above is treated as an ordinary one-to-one chat, with the
            // settings button from getP2pOptions.
            NimKit.startChatting(context, account, SessionTypeEnum.P2P, getP2pOptions(), isFromSearch, anchor);
        }
    }

    /**
     * The team file button is added only when the cloud-disk app reports normal status. Any other
     * status gives the default options, which carry just the team info button. Both paths return
     * the same shared teamSessionOptions instance, so it carries the button list from the most
     * recent call.
     */
    public static void openTeamSession(Context context, String tid, IMMessage anchor) {
        Customization options = null;
        boolean hasCloudDisk = AppAideHelper.getAppStatusByUrl("yixinwork://local_actions/clouddisk") == AppAideHelper.AppStatus.normal;
        if (hasCloudDisk) {
            options = getTeamOptions(tid);
        } else {
            options = getDefaultTeamOptions();
        }
        // Team chats opened here are never marked as coming from search, so isFromSearch is fixed
        // to false.
        NimKit.startChatting(context, tid, SessionTypeEnum.Team, options, false, anchor);
    }

    /**
     * Overload with no anchor message.
     */
    public static void openTeamSession(Context context, String tid) {
        openTeamSession(context, tid, null);
    }

    // 启动点对点的消息会话
    private static Customization p2pSessionOptions;

    /**
     * Builds the P2P options on the first call and returns that same instance afterwards, with
     * stickers enabled and created as StickerAttachment. The button list is replaced on every
     * call. Its one button opens MessageInfoActivity for the chat's account.
     */
    private static Customization getP2pOptions() {
        if (p2pSessionOptions == null) {
            p2pSessionOptions = new Customization() {
                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(activity, requestCode, resultCode, data);
                }

                @Override
                public MsgAttachment createStickerAttachment(String category, String item) {
                    return new StickerAttachment(category, item);
                }
            };
            p2pSessionOptions.withSticker = true;
        }
        ArrayList<Customization.CustomButton> buttons = new ArrayList<>();
        Customization.CustomButton p2p = new Customization.CustomButton() {
            @Override
            public void onClick(Context context, View view, String account) {
                MessageInfoActivity.start(context, account);
            }
        };
        // Boss mode swaps each header icon in this class for its bossmode variant. The preference
        // is read each time options are fetched, so a mode change shows up on the next fetch.
        p2p.iconId = AccountPrefs.isBossMode() ? R.drawable.p2p_icon_setting_bossmode : R.drawable.p2p_icon_setting;
        buttons.add(p2p);
        p2pSessionOptions.buttons = buttons;
        return p2pSessionOptions;
    }

    /**
     * Contact, work and notify sessions all return the aide options, so they share one instance
     * and one button list.
     */
    private static Customization getContactSessionOptions() {
        return getAideSessionOptions();
    }

    private static Customization getWorkSessionOptions() {
        return getAideSessionOptions();
    }

    // 小助手会话Options
    private static Customization specialSessionOptions;

    /**
     * Built once with an empty action list and stickers enabled. Unlike the P2P and team options,
     * it does not override createStickerAttachment. The settings button rebuilt below opens
     * SpecialSessionSettingActivity for the session's account.
     */
    private static Customization getAideSessionOptions() {
        if (specialSessionOptions == null) {
            specialSessionOptions = new Customization();
            ArrayList<SessionAction> actions = new ArrayList<>();
            specialSessionOptions.actions = actions;
            specialSessionOptions.withSticker = true;
        }
        ArrayList<Customization.CustomButton> buttons = new ArrayList<>();
        Customization.CustomButton specialContact = new Customization.CustomButton() {
            @Override
            public void onClick(Context context, View view, String account) {
                SpecialSessionSettingActivity.start(context, account);
            }
        };
        specialContact.iconId = AccountPrefs.isBossMode() ? R.drawable.app_aide_setting_bossmode : R.drawable.app_aide_setting;
        buttons.add(specialContact);
        specialSessionOptions.buttons = buttons;
        return specialSessionOptions;
    }

    private static Customization getNotifySessionOptions() {
        return getAideSessionOptions();
    }

    /**
     * 近期会话界面-使用手机助手启动
     */
    private static Customization recentSessionOptions;

    /**
     * Used for the file-assistant chat. The result handler reacts only to request code 4 with
     * RESULT_OK. When the reason extra is "RESULT_EXTRA_REASON_CREATE" and the data extra holds a
     * non-empty team id, it opens that team's chat and finishes the current activity. A missing
     * reason, another reason or an empty id leaves the screen as it is.
     */
    public static Customization getRecentSessionOptions() {
        if (recentSessionOptions == null) {
            recentSessionOptions = new Customization() {
                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
                        String mLastReason = data.getStringExtra("RESULT_EXTRA_REASON");
                        if (mLastReason == null) {
                            return;
                        }
                        if (mLastReason.equals("RESULT_EXTRA_REASON_CREATE")) {
                            String mCreatedTid = data.getStringExtra("RESULET_EXTRA_DATA");
                            if (TextUtils.isEmpty(mCreatedTid)) {
                                return;
                            }
                            // Example: reason CREATE with id "123" opens team 123 through
                            // openTeamSession, which picks the team options by cloud-disk status,
                            // and then closes this chat.
                            openTeamSession(activity, mCreatedTid);
                            activity.finish();
                        }
                    }
                }
            };
            recentSessionOptions.withSticker = true;
        }

        // Same settings button as the aide options: it opens SpecialSessionSettingActivity for the
        // account.
        ArrayList<Customization.CustomButton> buttons = new ArrayList<Customization.CustomButton>();
        Customization.CustomButton special = new Customization.CustomButton() {
            @Override
            public void onClick(Context context, View view, String account) {
                SpecialSessionSettingActivity.start(context, account);
            }
        };
        special.iconId = AccountPrefs.isBossMode() ? R.drawable.app_aide_setting_bossmode : R.drawable.app_aide_setting;
        buttons.add(special);
        recentSessionOptions.buttons = buttons;

        return recentSessionOptions;
    }

    // 群聊会话界面
    private static Customization teamSessionOptions;

    /**
     * Passing null makes getTeamOptions skip the file button, leaving only the team info button.
     */
    public static Customization getDefaultTeamOptions() {
        return getTeamOptions(null);
    }

    /**
     * The instance is created once. Its result handler finishes the chat when request code 4
     * returns RESULT_OK with the reason "RESULT_EXTRA_REASON_DISMISS" or
     * "RESULT_EXTRA_REASON_QUIT"; a null or other reason keeps it open. Each call replaces the
     * buttons list on the shared instance.
     */
    public static Customization getTeamOptions(String teamId) {
        if (teamSessionOptions == null) {
            teamSessionOptions = new Customization() {
                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    // The do/while(false) block only serves as a breakable scope: break jumps to
                    // its end when the request code or result code does not match.
                    do {
                        if (requestCode != 4 || resultCode != Activity.RESULT_OK) {
                            break;
                        }
                        String lastReason = data.getStringExtra("RESULT_EXTRA_REASON");
                        boolean shouldKillSelf = lastReason != null && (lastReason.equals("RESULT_EXTRA_REASON_DISMISS") || lastReason.equals("RESULT_EXTRA_REASON_QUIT"));
                        if (shouldKillSelf) {
                            activity.finish();
                        }
                    } while (false);

                }

                @Override
                public MsgAttachment createStickerAttachment(String category, String item) {
                    return new StickerAttachment(category, item);
                }
            };
            teamSessionOptions.withSticker = true;
        }

        ArrayList<Customization.CustomButton> buttons = new ArrayList<>();
        // With teamId "t1" the list is [file, info]; with null or "" it is [info] only. When the
        // file button is present it always comes first.
        if (!TextUtils.isEmpty(teamId)) {
            addTeamFileButton(buttons, teamId);
        }
        addTeamInfoButton(buttons);
        teamSessionOptions.buttons = buttons;
        return teamSessionOptions;
    }

    /**
     * The click handler uses the teamId captured when the button was made, not the tid argument it
     * receives. The team object looked up in TeamCache is put into the intent as the "team" extra.
     */
    private static void addTeamFileButton(ArrayList<Customization.CustomButton> buttons, final String teamId) {
        Customization.CustomButton p2p = new Customization.CustomButton() {
            @Override
            public void onClick(Context context, View view, final String tid) {
                Intent intent = new Intent(context, TeamFileBrowserActivity.class);
                intent.putExtra("team", TeamCache.getInstance().getTeam(teamId));
                context.startActivity(intent);
            }
        };
        p2p.iconId = AccountPrefs.isBossMode() ? R.drawable.nim_ic_message_actionbar_team_file_bossmode : R.drawable.nim_ic_message_actionbar_team_file;
        buttons.add(p2p);
    }

    private static void addTeamInfoButton(ArrayList<Customization.CustomButton> buttons) {
        Customization.CustomButton p2p = new Customization.CustomButton() {
            @Override
            public void onClick(Context context, View view, String tid) {
                // The team is looked up by the tid passed at click time. If it is not cached, or
                // the user is no longer a member, a toast is shown instead of opening
                // TeamInfoActivity.
                final Team t = TeamCache.getInstance().getTeam(tid);
                if (t == null || !t.isMyTeam()) {
                    ToastUtils.showToast(context, R.string.team_invalid_tip);
                } else {
                    TeamInfoActivity.start(context, tid);
                }
                // The analytics event is sent on both the toast path and the open path.
                Analytics.sendEvent("Group details-click", null);
            }
        };
        p2p.iconId = AccountPrefs.isBossMode() ? R.drawable.nim_ic_message_actionbar_team_bossmode : R.drawable.nim_ic_message_actionbar_team;
        buttons.add(p2p);
    }

    /**
     * Each call maps one attachment class to the holder class that renders messages carrying it.
     * Tip messages get their holder through the separate registerTipMsgViewHolder call.
     */
    private static void registerMsgViewHolders() {
        NimKit.registerMsgItemViewHolder(AVChatAttachment.class, AVChatMessageItem.class);
        NimKit.registerMsgItemViewHolder(StickerAttachment.class, StickerMessageHolder.class);
        NimKit.registerMsgItemViewHolder(SnapChatAttachment.class, SnapChatMessageHolder.class);
        NimKit.registerMsgItemViewHolder(SessionInfoRequest.class, GroupLogoHolder.class);
        NimKit.registerMsgItemViewHolder(EmptyPayloadAttachment.class, AppAideHeadLogoViewHolder.class);
        NimKit.registerMsgItemViewHolder(EmptyPayloadAttachmentB.class, BizNewsLogoItem.class);
        NimKit.registerMsgItemViewHolder(AppAideAttachment.class, AppAideViewHolder.class);
        NimKit.registerMsgItemViewHolder(UrlShareAttachment.class, LinkMessageHolder.class);
        NimKit.registerMsgItemViewHolder(SingleNewsAttachment.class, BizNewsSingleItem.class);
        NimKit.registerMsgItemViewHolder(MultiNewsAttachment.class, BizNewsMultiItem.class);
        NimKit.registerMsgItemViewHolder(WorkLogAttachment.class, WorkLogViewHolder.class);
        NimKit.registerMsgItemViewHolder(WorkFlowAttachment.class, WorkFlowViewHolder.class);
        NimKit.registerMsgItemViewHolder(AppAideResponse.class, AppAideMessageItem.class);
        NimKit.registerMsgItemViewHolder(EmojiAttachment.class, EmojiViewHolder.class);
        NimKit.registerTipMsgViewHolder(NotificationViewHolder.class);
        NimKit.registerMsgItemViewHolder(CloudDiskAttachment.class, TeamFileViewHolder.class);
        NimKit.registerMsgItemViewHolder(CloudFileForwardAttachment.class, ForwardFileViewHolder.class);
        NimKit.registerMsgItemViewHolder(MergeMsgsAttachment.class, MergeMessageHolder.class);
        NimKit.registerMsgItemViewHolder(UnreadTipAttachment.class, TipTextViewHolder.class);
        NimKit.registerMsgItemViewHolder(LocationAttachment.class, LocationMessageHolder.class);
        NimKit.registerMsgItemViewHolder(ReplyAttachment.class, ReplyItemViewHolder.class);
        NimKit.registerMsgItemViewHolder(FolderAttachment.class, FolderMessageHolder.class);
        NimKit.registerMsgItemViewHolder(TeamAVChatAttachment.class, AVChatMessageHolder.class);
        NimKit.registerMsgItemViewHolder(VideoAttachment2.class, VideoViewHolder.class);
        NimKit.registerMsgItemViewHolder(QuestionAttachment.class, QuestionMessageHolder.class);
        NimKit.registerMsgItemViewHolder(AppAideTipAttachment.class, AttendanceViewHolder.class);
    }

    private static void registerSessionListener() {
        SessionListener listener = new SessionListener() {
            @Override
            public void onAvatarClick(Context context, IMMessage message) {
                // Picks whose profile to open. An incoming message in a session whose id equals
                // the user's own account maps to the file-assistant user id. Otherwise an incoming
                // P2P message maps to the session id, and everything else maps to the sender.
                // Example: with own account "me", a P2P session with "bob" gives "bob" for
                // incoming messages and "me" for outgoing ones; in a team chat, a message from
                // "carol" gives "carol".
                String accountKey = TextUtils.equals(message.getSessionId(), NimKit.getAccount()) &&
                        message.getDirect() == MsgDirectionEnum.In ? SpecialContactEnum.FILE_ASSISTANT.getUserId() :
                        (message.getSessionType() == SessionTypeEnum.P2P && message.getDirect() == MsgDirectionEnum.In ?
                                message.getSessionId() : message.getFromAccount());
                ProfileCardActivity.start(context, accountKey);
            }

            @Override
            public void onTeamAvatarClick(Context context, IMMessage message) {
                // A team avatar click inserts a mention of that sender. Nothing happens for the
                // user's own messages, for a null message, or when the context is not a
                // TeamMessageActivity.
                if (context instanceof TeamMessageActivity && message != null
                        && !TextUtils.equals(message.getFromAccount(), NimKit.getAccount())) {
                    TeamMessageActivity teamMessageActivity = (TeamMessageActivity) context;
                    // The input panel may be null, so it is checked before inserting the mention
                    // with the sender's account and the team's session id.
                    if (teamMessageActivity.getMessageFragment().getInputPanel() != null) {
                        teamMessageActivity.getMessageFragment().getInputPanel().insertMention(message.getFromAccount(), message.getSessionId());
                    }
                }
            }
        };
        NimKit.setSessionListener(listener);
    }

    /**
     * Clears the stored history through the SDK, then notifies the SessionListenerHub listeners,
     * passing the account.
     */
    public static void clearChatHistory(String account, SessionTypeEnum sessionTypeEnum) {
        NIMClient.getService(MsgService.class).clearChattingHistory(account, sessionTypeEnum);
        SessionListenerHub.getInstance().notifyListeners(account);
    }

    /**
     * Wraps the array under the key "at_list"; for example, an array of "a" and "b" yields
     * {"at_list":["a","b"]}.
     */
    public static String buildAtListJson(JSONArray array) {
        JSONObject obj = new JSONObject();
        obj.put("at_list", array);
        return obj.toJSONString();
    }

    /**
     * True unless SpecialContactEnum reports the account as a special one.
     */
    public static boolean isNormalAccount(String account) {
        return !SpecialContactEnum.isSpecialAccount(account);
    }

    public static boolean isNormalSession(String account, SessionTypeEnum sessionType) {
        // Team sessions count as normal whatever their id; every other session type goes through
        // the special-account check. Example: a team id that equals a special account still
        // returns true.
        if (sessionType == SessionTypeEnum.Team) {
            return true;
        } else {
            return isNormalAccount(account);
        }
    }
}
