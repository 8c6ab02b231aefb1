/*
 * Wraps team operations of the NIM team service for the team screens: each call fires an
 * asynchronous request, and its callback reports back through toasts, a RemoteUtils post, or
 * navigation. Most of the writing calls show a LoadingDialog before the request and dismiss it in
 * each of their three callbacks, so the dialog closes on success, failure and exception alike. The
 * mute and pull-message flags live as keys in the team's extension JSON: the readers parse that
 * JSON and the setters merge into it before writing it back through updateExtension. The helpers
 * at the end read TeamCache or classify incoming messages.
 */
package im.yixin.b.qiye.module.team.display;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.attachment.NotificationAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.NotificationType;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamBeInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.constant.TeamMessageNotifyTypeEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.MemberChangeAttachment;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.qiye.module.session.helper.SystemNoticeHelper;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.message.TeamMessageType;
import im.yixin.b.qiye.module.webview.JsonParseUtil;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thin wrappers over the team service. Most calls report their result through RemoteUtils on
 * channel 10000 with a call-specific code, sending true or data on success and false or null on
 * failure or exception, so listeners must handle both outcomes.
 */
public class TeamApi {

    /**
     * Fire-and-forget: no callback is attached, so nothing is posted and a failure goes unseen.
     * mute selects Mute, and false selects All.
     */
    public static void setTeamMute(final String tid, final boolean mute) {
        NIMClient.getService(TeamService.class).muteTeam(tid,
                mute ? TeamMessageNotifyTypeEnum.Mute : TeamMessageNotifyTypeEnum.All);
    }

    /**
     * Wraps the plain text in the notice JSON built by TeamNotice.buildNoticeJson with the creator
     * and a fixed localized title, then writes it as the Announcement field. The result is posted
     * with code 10008.
     */
    public static void updateAnnouncement(final Context context, String tid, String creator, String noticeText) {
        LoadingDialog.show(context, context.getString(R.string.loading));
        String content = TeamNotice.buildNoticeJson(creator,
                AppState.getStringRes(R.string.auto_gen_stringid796), noticeText);
        NIMClient.getService(TeamService.class).updateTeam(tid, TeamFieldEnum.Announcement, content).setCallback(new
                RequestCallback<Void>() {

                    @Override
                    public void onSuccess(Void param) {
                        LoadingDialog.dismiss();
                        RemoteUtils.sendRemoteWithData(10000, 10008, true);
                    }

                    @Override
                    public void onFailed(int code) {
                        // Only onFailed shows a toast; onException just dismisses the dialog and
                        // posts false.
                        showError(context, code, AppState.getStringRes(R.string.auto_gen_stringid797));
                        LoadingDialog.dismiss();
                        RemoteUtils.sendRemoteWithData(10000, 10008, false);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LoadingDialog.dismiss();
                        RemoteUtils.sendRemoteWithData(10000, 10008, false);

                    }
                });
    }

    /**
     * Generic form of the field update: the value is sent as a string whatever the field is, and
     * the caller chooses the result code that listeners receive.
     */
    public static void updateTeamField(final Context context, final String tid, String noticeText, TeamFieldEnum field,
                                       final int resultCode) {
        LoadingDialog.show(context, context.getString(R.string.loading));
        NIMClient.getService(TeamService.class).updateTeam(tid, field, noticeText).setCallback(new RequestCallback<Void>() {

            @Override
            public void onSuccess(Void param) {
                LoadingDialog.dismiss();
                RemoteUtils.sendRemoteWithData(10000, resultCode, true);
            }

            @Override
            public void onFailed(int code) {
                showError(context, code, AppState.getStringRes(R.string.auto_gen_stringid798));
                LoadingDialog.dismiss();
                RemoteUtils.sendRemoteWithData(10000, resultCode, false);
            }

            @Override
            public void onException(Throwable exception) {
                LoadingDialog.dismiss();
                RemoteUtils.sendRemoteWithData(10000, resultCode, false);
            }
        });
    }


    /**
     * Always renames the current account (NimKit.getAccount()) in the team, never another member.
     * The result is posted with code 10010.
     */
    public static void updateNickname(final Context context, String tid, String nickName) {
        LoadingDialog.show(context, context.getString(R.string.loading));
        NIMClient.getService(TeamService.class).updateMemberNick(tid, NimKit.getAccount(), nickName).setCallback(new
                RequestCallback<Void>() {

                    @Override
                    public void onSuccess(Void param) {
                        LoadingDialog.dismiss();
                        RemoteUtils.sendRemoteWithData(10000, 10010, true);
                    }

                    @Override
                    public void onFailed(int code) {
                        showError(context, code, AppState.getStringRes(R.string.auto_gen_stringid799));
                        LoadingDialog.dismiss();
                        RemoteUtils.sendRemoteWithData(10000, 10010, false);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        LoadingDialog.dismiss();
                        RemoteUtils.sendRemoteWithData(10000, 10010, false);
                    }
                });
    }


    /**
     * No loading dialog is shown here, so the caller has to give its own feedback while the
     * request runs. The result is posted with code 10013.
     */
    public static void addManagers(final Context context, String tid, final List<String> accounts, final
    boolean toManager) {
        NIMClient.getService(TeamService.class).addManagers(tid, accounts).setCallback(new RequestCallback<List<TeamMember>>
                () {
            @Override
            public void onSuccess(List<TeamMember> param) {
                RemoteUtils.sendRemoteWithData(10000, 10013, true);
            }

            @Override
            public void onFailed(int code) {
                showError(context, code, AppState.getStringRes(R.string.auto_gen_stringid800));
                RemoteUtils.sendRemoteWithData(10000, 10013, false);
            }

            @Override
            public void onException(Throwable exception) {
                RemoteUtils.sendRemoteWithData(10000, 10013, false);
            }
        });
    }


    /**
     * Reports only through a toast and posts nothing over RemoteUtils, so the calling screen must
     * refresh its member list some other way.
     */
    public static void removeMember(final Activity host, String tid, final String account) {
        LoadingDialog.show(host, host.getString(R.string.loading));
        NIMClient.getService(TeamService.class).removeMember(tid, account).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                LoadingDialog.dismiss();
                ToastUtils.showToast(host, host.getString(R.string.delete_success));
            }

            @Override
            public void onFailed(int code) {

                showError(host, code, AppState.getStringRes(R.string.auto_gen_stringid801));
                LoadingDialog.dismiss();
            }

            @Override
            public void onException(Throwable exception) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Like removeMember, the outcome shows only as a toast; no RemoteUtils result is posted.
     */
    public static void removeManagers(final Context context, final String tid, final List<String> accounts) {
        LoadingDialog.show(context, context.getString(R.string.loading));
        NIMClient.getService(TeamService.class).removeManagers(tid, accounts).setCallback(new
                                                                                                  RequestCallback<List<TeamMember>>() {
                                                                                              @Override
                                                                                              public void
                                                                                              onSuccess(List<TeamMember> param) {
                                                                                                  ToastUtils.showToast(context,
                                                                                                          AppState
                                                                                                                  .getStringRes(R.string.auto_gen_stringid802));
                                                                                                  LoadingDialog
                                                                                                          .dismiss();
                                                                                              }

                                                                                              @Override
                                                                                              public void onFailed
                                                                                                      (int code) {

                                                                                                  showError(context,
                                                                                                          code, AppState
                                                                                                                  .getStringRes(R.string.auto_gen_stringid803));
                                                                                                  LoadingDialog
                                                                                                          .dismiss();
                                                                                              }

                                                                                              @Override
                                                                                              public void onException
                                                                                                      (Throwable
                                                                                                               exception) {
                                                                                                  LoadingDialog
                                                                                                          .dismiss();
                                                                                              }
                                                                                          });
    }

    /**
     * toMain is passed to the service and also decides whether the app switches to MainActivity on
     * success. myAccount identifies the caller in the member list the service returns.
     */
    public static void transferTeam(final Activity host, final String tid, String account, final String myAccount,
                                    final boolean toMain, final boolean finishIfNormal) {
        LoadingDialog.show(host, host.getString(R.string.loading));
        NIMClient.getService(TeamService.class).transferTeam(tid, account, toMain).setCallback(new RequestCallback
                <List<TeamMember>>() {
            @Override
            public void onSuccess(List<TeamMember> members) {
                LoadingDialog.dismiss();
                ToastUtils.showToast(host, AppState.getStringRes(R.string.auto_gen_stringid804));
                if (toMain)
                    MainActivity.startWithAppSwitch(host, 0);

                // Closes the host screen when the returned member list holds myAccount with type
                // Normal. For example, if the caller now appears as Normal, the screen is
                // finished. The loop has no break, so finish() runs once per matching entry.
                if (finishIfNormal) {
                    for (TeamMember member : members) {
                        if (member.getAccount().equals(myAccount) && member.getType() == TeamMemberType.Normal)
                            host.finish();
                    }
                }
            }

            @Override
            public void onFailed(int code) {
                showError(host, code, AppState.getStringRes(R.string.auto_gen_stringid805));
                LoadingDialog.dismiss();
            }

            @Override
            public void onException(Throwable exception) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Replaces the whole extension string, so callers must merge existing keys first, as setMuted
     * and setPullMsg do. The result is posted with code 10018.
     */
    public static void updateExtension(final Context context, String tid, String extension) {
        LoadingDialog.show(context, context.getString(R.string.loading));
        NIMClient.getService(TeamService.class).updateTeam(tid, TeamFieldEnum.Extension, extension).setCallback(new
                                                                                                                       RequestCallback<Void>() {
                                                                                                                   @Override
                                                                                                                   public void
                                                                                                                   onSuccess(Void param) {
                                                                                                                       LoadingDialog
                                                                                                                               .dismiss();
                                                                                                                       RemoteUtils.sendRemoteWithData(10000, 10018, true);
                                                                                                                   }

                                                                                                                   @Override
                                                                                                                   public void onFailed(int code) {
                                                                                                                       LoadingDialog
                                                                                                                               .dismiss();
                                                                                                                       // A null message means a failure shows a toast only
                                                                                                                       // for the codes that showError maps to fixed
                                                                                                                       // messages; any other code passes silently.
                                                                                                                       showError
                                                                                                                               (context, code, null);
                                                                                                                       RemoteUtils.sendRemoteWithData(10000, 10018, false);
                                                                                                                   }

                                                                                                                   @Override
                                                                                                                   public void onException(Throwable exception) {
                                                                                                                       LoadingDialog
                                                                                                                               .dismiss();
                                                                                                                       RemoteUtils.sendRemoteWithData(10000, 10018, false);
                                                                                                                   }
                                                                                                               });
    }


    /**
     * A true set restricts invites to managers (TeamInviteModeEnum.Manager), while false lets all
     * members invite. The result is posted with code 10019.
     */
    public static void setInviteMode(final Context context, String tid, boolean set) {
        LoadingDialog.show(context, context.getString(R.string.loading));
        NIMClient.getService(TeamService.class).updateTeam(tid, TeamFieldEnum.InviteMode, set ? TeamInviteModeEnum
                .Manager : TeamInviteModeEnum.All).setCallback(new
                                                                       RequestCallback<Void>() {
                                                                   @Override
                                                                   public void onSuccess(Void param) {
                                                                       LoadingDialog.dismiss();
                                                                       RemoteUtils.sendRemoteWithData(10000, 10019, true);
                                                                   }

                                                                   @Override
                                                                   public void onFailed(int code) {
                                                                       LoadingDialog.dismiss();
                                                                       showError(context, code, null);
                                                                       RemoteUtils.sendRemoteWithData(
                                                                               10000,
                                                                               10019, false);
                                                                   }

                                                                   @Override
                                                                   public void onException(Throwable exception) {
                                                                       LoadingDialog.dismiss();
                                                                       RemoteUtils.sendRemoteWithData(10000, 10019, false);
                                                                   }
                                                               });
    }


    /**
     * On success it also cancels the team session's pinned state through FNHttpClient before
     * switching to the main screen with startWithAppSwitch(host, 0).
     */
    public static void quitTeam(final Activity host, final String teamId) {
        LoadingDialog.show(host, host.getString(R.string.loading));
        NIMClient.getService(TeamService.class).quitTeam(teamId).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                LoadingDialog.dismiss();
                FNHttpClient.cancelSessionTop(teamId, SessionTypeEnum.Team);
                ToastUtils.showToast(host, host.getString(R.string.team_quit_success));
                MainActivity.startWithAppSwitch(host, 0);
            }

            @Override
            public void onFailed(int code) {
                showError(host, code, host.getString(R.string.team_quit_failed));
                LoadingDialog.dismiss();
            }

            @Override
            public void onException(Throwable exception) {
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Unlike quitTeam, success returns with MainActivity.start and leaves the session pin
     * untouched.
     */
    public static void dismissTeam(final Activity host, String tid) {
        LoadingDialog.show(host, host.getString(R.string.loading));
        NIMClient.getService(TeamService.class).dismissTeam(tid).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                LoadingDialog.dismiss();
                ToastUtils.showToast(host, R.string.team_dismiss_success);
                MainActivity.start(host);
            }

            @Override
            public void onFailed(int code) {
                showError(host, code, AppState.getStringRes(R.string.auto_gen_stringid806));
                LoadingDialog.dismiss();
            }

            @Override
            public void onException(Throwable exception) {
                LoadingDialog.dismiss();
            }
        });
    }


    /**
     * Always creates an Advanced team that anyone may join without verification, in which all
     * members may invite and invitees join without confirming. The postscript is empty.
     */
    public static void createTeam(final Context context, String name, final List<String> accounts) {
        final TeamTypeEnum type = TeamTypeEnum.Advanced;
        String ps = "";

        HashMap<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.VerifyType, VerifyTypeEnum.Free);
        fields.put(TeamFieldEnum.Name, name);
        fields.put(TeamFieldEnum.InviteMode, TeamInviteModeEnum.All);
        fields.put(TeamFieldEnum.BeInviteMode, TeamBeInviteModeEnum.NoAuth);
        NIMClient.getService(TeamService.class).createTeam(fields, type, ps, accounts)
                .setCallback(new
                                     RequestCallback<CreateTeamResult>() {

                                         @Override
                                         public void onSuccess(CreateTeamResult result) {
                                             // Posts the created Team itself on code 10012, and
                                             // failures post null on the same code, so listeners
                                             // tell the outcomes apart by null.
                                             RemoteUtils.sendRemoteWithData(10000, 10012, result.getTeam());
                                         }

                                         @Override
                                         public void onFailed(int code) {
                                             // Codes 404 and 414 get dedicated toasts and skip
                                             // showError. Any other code falls through to
                                             // showError with the generic creation-failed text.
                                             if (code == 404) {
                                                 ToastUtils.showToast(context, AppState.getStringRes(R.string.auto_gen_stringid807));
                                             } else if (code == 414) {
                                                 ToastUtils.showToast(context, AppState.getStringRes(R.string.auto_gen_stringid808));
                                             } else {
                                                 showError(context, code, AppState.getStringRes(R.string.auto_gen_stringid809));
                                             }
                                             RemoteUtils.sendRemoteWithData(10000, 10012, null);
                                         }

                                         @Override
                                         public void onException(Throwable exception) {
                                             RemoteUtils.sendRemoteWithData(10000, 10012, null);
                                         }
                                     });
    }

    /**
     * Code 414 reuses the same message as in createTeam. The result is posted as a boolean on code
     * 10014, and no loading dialog is shown.
     */
    public static void addMembers(final Context context, String tid, List<String> accounts) {
        NIMClient.getService(TeamService.class).addMembers(tid, accounts).setCallback(new RequestCallback<List<String>>
                () {
            @Override
            public void onSuccess(List<String> param) {
                RemoteUtils.sendRemoteWithData(10000, 10014, true);
            }

            @Override
            public void onFailed(int code) {
                if (code == 414) {
                    ToastUtils.showToast(context, AppState.getStringRes(R.string.auto_gen_stringid808));
                } else {
                    showError(context, code, AppState.getStringRes(R.string.auto_gen_stringid810));
                }
                RemoteUtils.sendRemoteWithData(10000, 10014, false);

            }

            @Override
            public void onException(Throwable exception) {
                RemoteUtils.sendRemoteWithData(10000, 10014, false);
            }
        });
    }

    //    加入群
    public static void applyJoinTeam(final Context context, String tid) {
        // Applies with an empty postscript. The joined Team, or null on failure, is posted on code
        // 10016.
        NIMClient.getService(TeamService.class).applyJoinTeam(tid, "").setCallback(new RequestCallback<Team>() {
            @Override
            public void onSuccess(Team param) {
                RemoteUtils.sendRemoteWithData(10000, 10016, param);
            }

            @Override
            public void onFailed(int code) {
                showError(context, code, AppState.getStringRes(R.string.auto_gen_stringid811));
                RemoteUtils.sendRemoteWithData(10000, 10016, null);
            }

            @Override
            public void onException(Throwable exception) {
                RemoteUtils.sendRemoteWithData(10000, 10016, null);
            }
        });
    }

    /**
     * Codes 403, 408 and 802 always show their own fixed messages and ignore s. Every other code
     * shows s only when it is non-empty, so a null or "" s suppresses the toast.
     */
    private static void showError(Context context, int code, String s) {
        switch (code) {
            case 403:
                ToastUtils.showToast(context, AppState.getStringRes(R.string.auto_gen_stringid813));
                break;
            case 408:
                ToastUtils.showToast(context, AppState.getStringRes(R.string.auto_gen_stringid812));
                break;
            case 802:
                ToastUtils.showToast(context, AppState.getStringRes(R.string.auto_gen_stringid814));
                break;
            default:
                if (!TextUtils.isEmpty(s))
                    ToastUtils.showToast(context, s);
                break;
        }
    }

    /**
     * Reads the "mute" key of the extension JSON. An empty extension, one that does not parse, or
     * a missing key all yield false.
     */
    public static boolean isMuted(Team team) {
        String ext = team.getExtension();
        if (TextUtils.isEmpty(ext)) {
            return false;
        }

        JSONObject obj = JsonParseUtil.parseJsonObject(ext);
        if (obj != null) {
            return obj.getBooleanValue("mute");
        } else {
            return false;
        }
    }

    /**
     * Merges into the existing extension so other keys survive: {"pullMsg":true} with mute true
     * becomes {"pullMsg":true,"mute":true,"type":"mute"}. The "type" key is overwritten with the
     * name of the flag just changed. The passed Team object is not modified here; the new value
     * arrives only through the service update.
     */
    public static final void setMuted(Context context, Team team, boolean mute) {
        String ext = team.getExtension();
        JSONObject jobject = null;
        if (!TextUtils.isEmpty(ext)) {
            jobject = JSONObject.parseObject(ext);
        }

        if (jobject == null) {
            jobject = new JSONObject();
        }

        jobject.put("mute", mute);
        jobject.put("type", "mute");
        TeamApi.updateExtension(context, team.getId(), jobject.toJSONString());
    }

    /**
     * The cached team of the same id when the cache holds one (its latest state), else the given
     * team.
     */
    public static Team resolve(Team team) {
        if (team == null) {
            return null;
        }
        Team cached = TeamCache.getInstance().getTeam(team.getId());
        return cached != null ? cached : team;
    }

    /**
     * True when the team is known and the current user is still in it.
     */
    public static boolean isTeamMember(String tid) {
        Team t = TeamCache.getInstance().getTeam(tid);
        return t != null && t.isMyTeam();
    }

    /**
     * An id missing from TeamCache counts as false rather than an error.
     */
    public static boolean isPullMsg(String tid) {
        Team t = TeamCache.getInstance().getTeam(tid);
        if (t != null) {
            return isPullMsg(t);
        } else {
            return false;
        }
    }

    /**
     * Same parsing as isMuted, but for the "pullMsg" key: empty, unparseable or missing all give
     * false.
     */
    public static boolean isPullMsg(Team team) {
        String ext = team.getExtension();
        if (TextUtils.isEmpty(ext)) {
            return false;
        }

        JSONObject obj = JsonParseUtil.parseJsonObject(ext);
        if (obj != null) {
            return obj.getBooleanValue("pullMsg");
        } else {
            return false;
        }
    }

    /**
     * Same merge-then-write path as setMuted, setting "pullMsg" and recording "type" as "pullMsg".
     * The write goes through updateExtension, so the result is posted on code 10018.
     */
    public static final void setPullMsg(Context context, Team team, boolean pullMsg) {
        String ext = team.getExtension();
        JSONObject jobject = null;
        if (!TextUtils.isEmpty(ext)) {
            jobject = JSONObject.parseObject(ext);
        }

        if (jobject == null) {
            jobject = new JSONObject();
        }

        jobject.put("pullMsg", pullMsg);
        jobject.put("type", "pullMsg");
        TeamApi.updateExtension(context, team.getId(), jobject.toJSONString());
    }

    /**
     * True only when the cached team has pullMsg set and the AccountPrefs flag
     * isMessageLoadedBeforeEnterTeam is not yet set for this tid.
     */
    public static final boolean canPullMessage(String tid) {
        return TeamApi.isPullMsg(tid) && !AccountPrefs.isMessageLoadedBeforeEnterTeam(tid);
    }

    /**
     * Recognises two shapes of self-join message. The first is an InviteMember notification whose
     * MemberChangeAttachment targets the current user, as judged by SystemNoticeHelper. The second
     * is a content-less tip whose remote extension has a type of BARCODE_ADD_TEAM and a
     * body.addUid equal to the current account. Every other message returns false.
     */
    public static final boolean isSelfJoinMessage(IMMessage message) {
        if (message.getMsgType() == MsgTypeEnum.notification) {
            NotificationAttachment attachment = (NotificationAttachment) message.getAttachment();
            return attachment.getType() == NotificationType.InviteMember
                    && SystemNoticeHelper.isSelfTargeted((MemberChangeAttachment) attachment);
        } else if (message.getMsgType() == MsgTypeEnum.tip && TextUtils.isEmpty(message.getContent())) {

            Map<String, Object> extension = message.getRemoteExtension();
            if (extension == null || extension.isEmpty())
                return false;

            // The "type" value is cast to Integer and mapped through TeamMessageType.getTypeByid;
            // only BARCODE_ADD_TEAM continues to the body check.
            TeamMessageType messageType = TeamMessageType.getTypeByid((Integer) extension.get("type"));
            if (messageType == TeamMessageType.BARCODE_ADD_TEAM) {
                Map<String, Object> teamExtension = (Map<String, Object>) extension.get("body");
                if (teamExtension != null) {
                    String uid = (String) teamExtension.get("addUid");
                    if (TextUtils.equals(uid, AppState.getAccount())) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return false;
        }
    }
}
