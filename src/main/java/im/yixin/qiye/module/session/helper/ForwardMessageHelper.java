/*
 * Forwards an existing IM message to one or more selected sessions and decides which messages may
 * be forwarded. Targets come either from the selector's stored results through parseTargets or
 * from id and type lists passed in by the caller. Type 1 maps to a P2P session and type 2 to a
 * team; any other type yields a null session type, which forwardIfAllowed rejects. Each target
 * goes through forwardIfAllowed, which blocks muted teams for ordinary members, and then
 * forwardMessage, which blocks senior-limited P2P contacts, builds the copy and sends it. One tip
 * toast is shown if at least one target was sent.
 */
package im.yixin.qiye.module.session.helper;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.business.qiye.module.member.SeniorLimitCache;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.b.qiye.module.session.attachment.CloudFileForwardAttachment;
import im.yixin.b.qiye.module.session.attachment.EmojiAttachment;
import im.yixin.b.qiye.module.session.attachment.FolderAttachment;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsAttachment;
import im.yixin.b.qiye.module.session.attachment.UrlShareAttachment;
import im.yixin.b.qiye.module.session.attachment.VideoAttachment2;
import im.yixin.b.qiye.module.session.fragment.MessageFragment;
import im.yixin.b.qiye.module.session.location.attachment.LocationAttachment;
import im.yixin.b.qiye.module.session.module.InputPanelListener;
import im.yixin.b.qiye.module.session.teamMsgReply.attachment.ReplyAttachment;
import im.yixin.b.qiye.module.session.urge.UrgeMessageHelper;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

public class ForwardMessageHelper {

    /**
     * The Intent is only checked for null; the ids and types themselves are read from
     * SelectorHelper's stored result. Both lists must be non-empty and equal in size, otherwise
     * null is returned. For example, ids [a, b] with types [1, 2] give [(a, 1), (b, 2)].
     */
    public static List<Pair<String, Integer>> parseTargets(Intent data) {
        if (data != null) {
            List<String> ids = SelectorHelper.getResultDataIds();
            List<Integer> types = SelectorHelper.getResultDataTypes();
            if (ids != null && types != null && ids.size() > 0 && ids.size() == types.size()) {
                List<Pair<String, Integer>> targets = new ArrayList<>();
                for (int i = 0; i < ids.size(); i++) {
                    targets.add(new Pair<>(ids.get(i), types.get(i)));
                }
                return targets;
            }
        }
        return null;
    }

    public static boolean forwardIfAllowed(Context activity, IMMessage message, String sessionID,
                                           SessionTypeEnum sessionTypeEnum, InputPanelListener listener) {
        // A null session type comes from a target type other than 1 or 2, and such a target is
        // skipped without a toast.
        if (sessionTypeEnum == null) return false;
        if (isForbiddenTeam(sessionID, sessionTypeEnum)) {
            ToastUtils.showToast(activity, R.string.forward_to_forbiden_team);
            return false;
        } else {
            return ForwardMessageHelper.forwardMessage(activity, message, sessionID, sessionTypeEnum, listener);
        }
    }

    private static boolean isForbiddenTeam(String sessionID, SessionTypeEnum sessionTypeEnum) {
        // Only a team found in the cache can be forbidden. The team must be muted and the current
        // account's cached member entry must be of type Normal, so other member types may still
        // forward and a member missing from the cache is let through.
        if (sessionTypeEnum != null && sessionTypeEnum == SessionTypeEnum.Team) {
            Team team = TeamCache.getInstance().getTeam(sessionID);
            if (team != null) {
                boolean forbiddenTeam = TeamApi.isMuted(team);
                if (forbiddenTeam) {
                    TeamMember mine = TeamCache.getInstance().getTeamMember(team.getId(), NimKit.getAccount());
                    if (mine != null && mine.getType() == TeamMemberType.Normal) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void forwardToTargets(Context context, Intent data, IMMessage message, InputPanelListener listener) {
        forwardToTargetsWithTip(context, data, message, listener, context.getResources().getString(R.string.has_send));
    }

    public static void forwardToList(Context context, List<String> idList, List<Integer> typeList,
                                     IMMessage message, InputPanelListener listener) {
        forwardToListWithTip(context, idList, typeList, message, listener, context.getResources().getString(R.string.has_send));
    }

    public static void forwardToTargetsWithTip(Context context, Intent data, IMMessage message,
                                               InputPanelListener listener, String tip) {
        List<Pair<String, Integer>> targets = parseTargets(data);
        if (targets == null) {
            return;
        }
        // Silent senior-limit skipping applies only when more than one target was selected; a
        // single limited target reaches forwardMessage, which shows its own toast.
        boolean isActMultiForward = targets.size() > 1;
        boolean hasSend = false;
        for (Pair<String, Integer> target : targets) {
            String id = target.first;
            int type = target.second;
            boolean needForward = true;
            SessionTypeEnum sessionTypeEnum = null;
            if (1 == type) {
                sessionTypeEnum = SessionTypeEnum.P2P;
                // 多选转发时静默跳过受限用户
                if (isActMultiForward) {
                    if (SeniorLimitCache.getInstance().isSeniorLimit(id)) {
                        needForward = false;
                    }
                }
            } else if (2 == type) {
                sessionTypeEnum = SessionTypeEnum.Team;
            }
            if (needForward) {
                // hasSend records whether any attempted target succeeded, and the tip depends
                // on that.
                hasSend |= forwardIfAllowed(context, message, id, sessionTypeEnum, listener);
            }
        }
        if (!TeamsnsUtil.listEmpty(targets) && hasSend) {
            ToastUtils.showToast(context, tip);
        }
    }

    public static void forwardToListWithTip(Context context, List<String> idList, List<Integer> typeList,
                                            IMMessage message, InputPanelListener listener, String tip) {

        // A null or empty id list returns without any toast.
        if (CollectionUtils.isEmpty(idList)) {
            return;
        }

        List<Pair<String, Integer>> targets = new ArrayList<>(1);
        int len = idList.size();
        // typeList is read in step with idList, so it must hold an entry for each id; a shorter
        // list throws IndexOutOfBoundsException.
        for (int i = 0; i < len; i++) {
            targets.add(new Pair<>(idList.get(i), typeList.get(i)));
        }

        boolean hasSend = false;
        for (Pair<String, Integer> target : targets) {
            String id = target.first;
            int type = target.second;
            SessionTypeEnum sessionTypeEnum = null;
            if (1 == type) {
                sessionTypeEnum = SessionTypeEnum.P2P;
            } else if (2 == type) {
                sessionTypeEnum = SessionTypeEnum.Team;
            }
            // Unlike the Intent path, senior-limited targets are not skipped silently here; each
            // one reaches forwardMessage and gets its toast.
            hasSend |= forwardIfAllowed(context, message, id, sessionTypeEnum, listener);
        }
        if (!TeamsnsUtil.listEmpty(targets) && hasSend) {
            ToastUtils.showToast(context, tip);
        }
    }

    public static boolean forwardMessage(Context activity, IMMessage message, String sessionID, SessionTypeEnum
            sessionTypeEnum, InputPanelListener listener) {
        // The senior-limit check runs before the copy is built, so a limited P2P contact never
        // gets a forward message created.
        if (sessionTypeEnum == SessionTypeEnum.P2P && SeniorLimitCache.getInstance().isSeniorLimit(sessionID)) {
            ToastUtils.showToast(activity, R.string.can_not_forward_message_by_senior_limit);
            return false;
        }

        // A null result from the SDK means the message cannot be forwarded, and a toast reports
        // it.
        IMMessage forwardMessage = MessageBuilder.createForwardMessage(message, sessionID, sessionTypeEnum);
        if (forwardMessage == null) {
            ToastUtils.showToast(activity, R.string.can_not_forward_message);
            return false;
        }

        // File and image copies get a remote extension built from the original message by
        // FileUtil.getRemoteExtensionWithTime.
        if (message.getAttachment() instanceof FileAttachment || message.getAttachment() instanceof ImageAttachment) {
            forwardMessage.setRemoteExtension(FileUtil.getRemoteExtensionWithTime(message));
        }
        UrgeMessageHelper.clearReminder(forwardMessage);
        // With no listener, or while the message fragment is visible, the copy is sent as remote
        // event 20000/20003; otherwise the input panel listener sends it. Returning true means
        // only that the copy was dispatched.
        if (listener == null || MessageFragment.visible) {
            RemoteUtils.sendRemoteWithData(20000, 20003, forwardMessage);
        } else {
            listener.sendMessage(forwardMessage);
        }
        return true;
    }

    public static boolean isFileReady(IMMessage message) {
        // A transferring attachment is never ready. Otherwise only a FileAttachment whose save
        // path exists counts, and every other attachment returns false.
        if (message.getAttachStatus() == AttachStatusEnum.transferring) {
            return false;
        } else {
            if (message.getAttachment() instanceof FileAttachment) {
                return FileUtils.exists(((FileAttachment) message.getAttachment()).getPathForSave());
            } else {
                return false;
            }
        }
    }

    public static boolean isForwardable(IMMessage message) {
        // Custom messages qualify only with one of the listed attachment classes, and emoji only
        // when FileUtil.isTiffEmoji reports false. Null messages and all other message types
        // return false.
        if (message == null) {
            return false;
        }
        MsgTypeEnum type = message.getMsgType();
        // 文字、图片、视频、文件
        if (type == MsgTypeEnum.text) {
            return true;
        } else if (type == MsgTypeEnum.image) {
            return true;
        } else if (type == MsgTypeEnum.file) {
            return true;
        } else if (type == MsgTypeEnum.video) {
            return true;
        } else {
            if (MsgTypeEnum.custom == type) {
                if (message.getAttachment() instanceof EmojiAttachment
                        && !FileUtil.isTiffEmoji(message)) {
                    return true;
                }
                return message.getAttachment() instanceof UrlShareAttachment
                        || message.getAttachment() instanceof CloudFileForwardAttachment
                        || message.getAttachment() instanceof MergeMsgsAttachment
                        || message.getAttachment() instanceof LocationAttachment
                        || message.getAttachment() instanceof ReplyAttachment ||
                        message.getAttachment() instanceof FolderAttachment
                        || message.getAttachment() instanceof VideoAttachment2;
            }
        }
        return false;
    }


}
