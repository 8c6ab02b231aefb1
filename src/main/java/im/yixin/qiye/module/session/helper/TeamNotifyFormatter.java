/*
 * Builds display text for chat messages, mainly team notification messages. getMessageText returns
 * a bracketed tip for message types that have one, sends team notifications that carry an
 * attachment through formatNotification, and otherwise returns the plain content.
 * formatNotification stores the team id in a thread-local, dispatches on the notification type to
 * one formatter per type, then clears the id. The helpers read that thread-local to look up
 * display names and the team type through TeamCache, so they only work while a formatNotification
 * call is running on the same thread.
 */
package im.yixin.qiye.module.session.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.netease.nimlib.sdk.team.model.UpdateTeamAttachment;

import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.List;
import java.util.Map;

/**
 * 通知类型消息格式化工具
 */
public class TeamNotifyFormatter {

    /**
     * Per-thread team id for the notification being formatted, so private helpers can resolve
     * names without passing the id; it is null outside formatNotification.
     */
    private static ThreadLocal<String> sessionIdHolder = new ThreadLocal<String>();

    public static String getMessageText(IMMessage item) {
        String text = "";

        // 特殊消息
        MsgTypeEnum msgType = item.getMsgType();
        String content = msgType.getSendMessageTip();
        // A non-empty send tip wins over everything else, giving text such as "[tip]" without
        // looking at the content or the attachment.
        if (content.length() > 0) {
            text += "[" + content + "]";
            return text;
        }

        // Only team notification messages with an attachment are formatted as notifications, and the
        // attachment is cast to NotificationAttachment. Every other message shows its plain content.
        if (item.getSessionType() == SessionTypeEnum.Team && msgType == MsgTypeEnum.notification
                && item.getAttachment() != null) {
            text += getNotificationText(item, item.getSessionId());
        } else {
            text += item.getContent();
        }

        return text;
    }

    /**
     * The attachment is cast to NotificationAttachment, so callers must pass a message whose
     * attachment is of that type.
     */
    public static String getNotificationText(IMMessage imMessage, String sessionId) {
        String text = formatNotification(imMessage.getSessionId(),
                imMessage.getFromAccount(), (NotificationAttachment) imMessage.getAttachment());
        return text;
    }

    /**
     * *************************** 群通知内容附加信息格式化 ************************
     */
    public static String formatNotification(String sessionId, String sentAccount,
                                            NotificationAttachment notification) {
        // The id is set before dispatch and reset to null afterwards, so a later call on the same
        // thread cannot see a stale team id.
        sessionIdHolder.set(sessionId);
        String text = formatByType(sessionId, sentAccount, notification);
        sessionIdHolder.set(null);
        return text;
    }

    private static String formatByType(String sessionId, String sentAccount, NotificationAttachment notification) {
        String text = "";
        NotificationType type = notification.getType();
        // Each case casts the attachment to the subtype it expects: member lists for invites,
        // kicks, approvals, owner transfer, manager changes and accepted invites, and a field map
        // for updates. Leave and dismiss need only the sender.
        switch (type) {
            case InviteMember:
                text = formatInviteMembers((MemberChangeAttachment) notification, sentAccount);
                break;
            case KickMember:
                text = formatKickMembers((MemberChangeAttachment) notification);
                break;
            case LeaveTeam:
                text = formatLeaveTeam(sentAccount);
                break;
            case DismissTeam:
                text = formatDismissTeam(sentAccount);
                break;
            case UpdateTeam:
                text = formatTeamUpdate(sessionId, sentAccount, (UpdateTeamAttachment) notification);
                break;
            case PassTeamApply:
                text = formatPassApply((MemberChangeAttachment) notification);
                break;
            case TransferOwner:
                text = formatTransferOwner(sentAccount, (MemberChangeAttachment) notification);
                break;
            case AddTeamManager:
                text = formatAddManager((MemberChangeAttachment) notification);
                break;
            case RemoveTeamManager:
                text = formatRemoveManager((MemberChangeAttachment) notification);
                break;
            case AcceptInvite:
                text = formatAcceptInvite(sentAccount, (MemberChangeAttachment) notification);
                break;
            default:
                // Types without a case get the sender's name followed by a fixed English marker.
                text = getUserName(sentAccount) + ": unknown message";
                break;
        }

        return text;
    }

    /**
     * Names are resolved within the team held by sessionIdHolder, so this helper only gives
     * team-aware names inside formatNotification.
     */
    private static String getUserName(String account) {
        return TeamCache.getInstance().getShowNameOrYou(sessionIdHolder.get(), account);
    }

    /**
     * Joins display names with commas, skipping the account equal to exclude when exclude is
     * non-empty, then removes the trailing comma. Example: targets [a, b, c] with exclude a give
     * "B,C", where B and C are the names TeamCache returns.
     */
    private static String joinMemberNames(List<String> accounts, String exclude) {
        StringBuilder sb = new StringBuilder();
        for (String account : accounts) {
            if (!TextUtils.isEmpty(exclude) && exclude.equals(account)) {
                continue;
            }
            sb.append(getUserName(account));
            sb.append(",");
        }
        sb.deleteCharAt(sb.length() - 1);

        return sb.toString();
    }

    private static String formatInviteMembers(MemberChangeAttachment a, String sentAccount) {
        // The sender is excluded from the joined targets, so the inviter is named only once, at
        // the front.
        return getUserName(sentAccount) + "将" + joinMemberNames(a.getTargets(), sentAccount)
                + AppState.getStringRes(R.string.auto_gen_stringid773);
    }

    private static String formatKickMembers(MemberChangeAttachment a) {
        StringBuilder sb = new StringBuilder();
        sb.append(joinMemberNames(a.getTargets(), null));

        // The kick text differs between Advanced teams and all other team types; the team comes
        // from the thread-local id.
        if (TeamCache.getInstance().getTeam(sessionIdHolder.get()).getType() == TeamTypeEnum.Advanced) {
            sb.append(AppState.getStringRes(R.string.auto_gen_stringid774));
        } else {
            sb.append(AppState.getStringRes(R.string.auto_gen_stringid775));
        }

        return sb.toString();
    }

    private static String formatLeaveTeam(String sentAccount) {
        String user = getUserName(sentAccount);
        // Same team-type split as for kicks.
        String content = TeamCache.getInstance().getTeam(sessionIdHolder.get()).getType() == TeamTypeEnum.Advanced ? AppState.getStringRes(R.string.auto_gen_stringid776) : AppState.getStringRes(R.string.auto_gen_stringid777);

        return user + content;
    }

    private static String formatDismissTeam(String sentAccount) {
        return getUserName(sentAccount) + AppState.getStringRes(R.string.auto_gen_stringid778);
    }

    /**
     * Each updated field yields one text segment followed by "\r\n", and the final delete strips
     * the last two characters, which are that last separator. Example: a name change plus an
     * announcement give "<name text>\r\n<announcement text>".
     */
    private static String formatTeamUpdate(String sessionId, String sentAccount, UpdateTeamAttachment a) {
        StringBuilder sb = new StringBuilder();
        Map<TeamFieldEnum, Object> fields = a.getUpdatedFields();
        for (Map.Entry<TeamFieldEnum, Object> field : fields.entrySet()) {
            if (field.getKey() == TeamFieldEnum.Name) {
                sb.append(AppState.getStringRes(R.string.auto_gen_stringid779) + field.getValue());
            } else if (field.getKey() == TeamFieldEnum.Introduce) {
                sb.append(AppState.getStringRes(R.string.auto_gen_stringid780) + field.getValue());
            } else if (field.getKey() == TeamFieldEnum.Announcement) {
                // The announcement text names the sender, resolved with the sessionId argument
                // rather than the thread-local.
                sb.append(TeamCache.getInstance().getShowNameOrYou(sessionId, sentAccount) + AppState.getStringRes(R.string.auto_gen_stringid781));
            } else if (field.getKey() == TeamFieldEnum.InviteMode) {
                TeamInviteModeEnum modeEnum = (TeamInviteModeEnum) field.getValue();
                // Invite modes other than Manager and All append nothing, which leaves an empty
                // segment before the separator.
                if (modeEnum == TeamInviteModeEnum.Manager) {
                    sb.append(AppState.getStringRes(R.string.auto_gen_stringid782));
                } else if (modeEnum == TeamInviteModeEnum.All) {
                    sb.append(AppState.getStringRes(R.string.auto_gen_stringid783));
                }

            } else if (field.getKey() == TeamFieldEnum.VerifyType) {
                VerifyTypeEnum mode = (VerifyTypeEnum) field.getValue();
                String head = AppState.getStringRes(R.string.auto_gen_stringid784);
                // Any verify type other than Free or Apply is shown with the not-allowed text.
                if (mode == VerifyTypeEnum.Free) {

                    sb.append(head + AppState.getContext().getString(R.string.team_allow_anyone_join));
                } else if (mode == VerifyTypeEnum.Apply) {
                    sb.append(head + AppState.getContext().getString(R.string.team_need_authentication));
                } else {
                    sb.append(head + AppState.getContext().getString(R.string.team_not_allow_anyone_join));
                }
            } else if (field.getKey() == TeamFieldEnum.Extension) {

                // Extension values are passed as strings to appendMuteSetting, which adds text
                // only for recognised mute or pullMsg JSON.
                appendMuteSetting(sb, sessionId, sentAccount, (String) field.getValue());
            } else {
                // Any other field prints its enum key and raw value between fixed words.
                sb.append("群" + field.getKey() + AppState.getStringRes(R.string.auto_gen_stringid785) + field.getValue());
            }
            sb.append("\r\n");


        }

        sb.delete(sb.length() - 2, sb.length());
        return sb.toString();
    }

    /**
     * 追加免打扰或消息拉取设置变更的提示
     */
    public static void appendMuteSetting(StringBuilder sb, String sessionId,
                                         String sentAccount, String value) {
        // The prefix depends on the current account's membership in this team. A Normal member
        // gets a fixed resource string and any other member type gets the sender's display name.
        // The prefix is empty when there is no current account or no member record.
        try {
            String nickName = "";
            if (!TextUtils.isEmpty(NimKit.getAccount())) {
                TeamMember teamMember = TeamCache.getInstance().getTeamMember(sessionId, NimKit.getAccount());
                if (teamMember != null) {
                    if (teamMember.getType() == TeamMemberType.Normal) {
                        nickName = AppState.getStringRes(R.string.auto_gen_stringid278);
                    } else {
                        nickName = TeamCache.getInstance().getShowNameOrYou(sessionId, sentAccount);
                    }
                }
            }
            JSONObject json = JSONObject.parseObject(value);
            // A missing "type" key is treated as "mute", and for either type text is appended only
            // when the matching boolean key exists. Example: {"type":"pullMsg","pullMsg":true}
            // appends the prefix plus the pull-message text formatted with the open string, while
            // false uses the close string.
            String type = "mute";
            if (json.containsKey("type")) {
                type = json.getString("type");
            }

            if ("mute".equals(type)) {
                if (json.containsKey("mute")) {
                    boolean mute = json.getBoolean("mute");

                    sb.append(nickName).append(AppState.getFormattedString(R.string.auto_gen_stringid279, mute ? AppState.getStringRes(R.string.auto_gen_stringid280) : AppState.getStringRes(R.string.close)));

                }
            } else if ("pullMsg".equals(type)) {
                if (json.containsKey("pullMsg")) {
                    boolean pullMsg = json.getBoolean("pullMsg");
                    sb.append(nickName).append(AppState.getFormattedString(R.string.auto_gen_stringid281, pullMsg ? AppState.getStringRes(R.string.auto_gen_stringid280) : AppState.getStringRes(R.string.close)));
                }
            }


        } catch (Exception e) {
            // Parse or lookup failures are only printed: sb gets no mute text, and
            // formatTeamUpdate still appends its separator.
            e.printStackTrace();
        }
    }

    /**
     * The pass-apply, owner-transfer, manager and accept-invite texts all list every target, with
     * no sender excluded.
     */
    private static String formatPassApply(MemberChangeAttachment a) {
        return AppState.getStringRes(R.string.auto_gen_stringid282) + joinMemberNames(a.getTargets(), null) + AppState.getStringRes(R.string.auto_gen_stringid283);
    }

    private static String formatTransferOwner(String sentAccount, MemberChangeAttachment a) {
        return getUserName(sentAccount) + AppState.getStringRes(R.string.auto_gen_stringid284) + joinMemberNames(a.getTargets(), null);
    }

    private static String formatAddManager(MemberChangeAttachment a) {
        return joinMemberNames(a.getTargets(), null) + AppState.getStringRes(R.string.auto_gen_stringid285);
    }

    private static String formatRemoveManager(MemberChangeAttachment a) {
        return joinMemberNames(a.getTargets(), null) + AppState.getStringRes(R.string.auto_gen_stringid286);
    }

    private static String formatAcceptInvite(String sentAccount, MemberChangeAttachment a) {
        return getUserName(sentAccount) + AppState.getStringRes(R.string.auto_gen_stringid287) + joinMemberNames(a.getTargets(), null) + AppState.getStringRes(R.string.auto_gen_stringid288);
    }
}
