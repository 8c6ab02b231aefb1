/*
 * Opens and runs the chat screen for one team. startTeamSession may first scan local notification
 * and tip messages for the self-join notice and pull server history from it. It then calls
 * launchWithLink, which calls launch to pack the team id, customization, back target, link,
 * @-message id and anchor into intent extras. On each resume refreshTeam takes the team from
 * TeamCache or requests it, and updateTeam applies it to the title, the invalid-team tip and the
 * TeamMessageFragment built in createFragment. onReceiveRemote handles remote events by their
 * what/action codes: it refreshes messages, applies team changes, or leaves for MainActivity, a
 * jump that onMicShown blocks once a notice dialog has appeared.
 */
package im.yixin.b.qiye.module.session.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.common.tracking.Events;
import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.qiye.module.recent.RecentSessionManager;
import im.yixin.qiye.module.session.Customization;
import im.yixin.b.qiye.module.session.fragment.MessageFragment;
import im.yixin.b.qiye.module.session.fragment.TeamMessageFragment;
import im.yixin.qiye.module.session.helper.AtMessageManager;
import im.yixin.b.qiye.module.session.widget.SessionTutorialDialog;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 群消息收发界面。
 */
public class TeamMessageActivity extends BaseMessageActivity {

    /**
     * The team most recently passed to updateTeam; it stays null until the cache or a remote event
     * supplies one, and several event branches are skipped while it is null.
     */
    private Team team;

    /**
     * Looked up in initInvalidTip; updateTeam dereferences it, so initInvalidTip must have run
     * before any team update.
     */
    private View invalidTeamTip;

    /**
     * Built in createFragment; updateTeam and onReceiveRemote call it without a null check, so
     * both need createFragment to have run.
     */
    private TeamMessageFragment fragment;
    /**
     * Read from the "backToClass" extra in onCreate; when it is null, back press keeps the base
     * behaviour only.
     */
    private Class<? extends Activity> backToClass;
    /**
     * Set from the team in updateTeam and inserted into the text of showRemoteNotice; it is null
     * until the first update.
     */
    public String teamName;//群名称

    /**
     * Set before a notice dialog for action 20006 or 20007 is shown. From then on, actions 10004
     * and 10002 no longer jump to MainActivity, so the dialog's button decides where the user
     * goes.
     */
    private boolean onMicShown = false;

    // 需要时先拉取群的历史消息，再打开会话界面
    public static void startTeamSession(final Context context, final String tid, final Customization customization, final Class<? extends Activity> backToClass) {
        // A null context returns at once: no query is started and no screen is opened.
        if (context == null) {
            return;
        }
        // Only for teams where canPullMessage is true: before opening, look for the self-join notice among
        // the local notification and tip messages, and pull server history from that notice's
        // time. Every path below ends in exactly one launchWithLink call, so the session opens
        // whether the query and pull succeed or fail.
        if (im.yixin.b.qiye.module.team.display.TeamApi.canPullMessage(tid)) {
            // Only notification and tip messages are queried, since the self-join notice is looked
            // for among these types.
            List<MsgTypeEnum> msgTypes = new ArrayList<>(2);
            msgTypes.add(MsgTypeEnum.notification);
            msgTypes.add(MsgTypeEnum.tip);
            RecentContact recent = RecentSessionManager.getInstance().getRecent(tid);
            // The query starts from the recent session's time, or from now when the team has no
            // recent session.
            long time;
            if (recent != null) {
                time = recent.getTime();
            } else {
                time = System.currentTimeMillis();
            }
            // An empty message serves only as the query anchor, carrying the team id, the session
            // type and the start time.
            IMMessage anchor = MessageBuilder.createEmptyMessage(tid, SessionTypeEnum.Team, time);
            // Integer.MAX_VALUE as the limit means the count does not cap how many matching
            // messages come back.
            NIMClient.getService(MsgService.class).queryMessageListByTypes(msgTypes, anchor, 0L, QueryDirectionEnum.QUERY_OLD, Integer.MAX_VALUE, false).setCallback(new RequestCallback() {
                @Override
                public void onSuccess(Object o) {
                    // The untyped callback result is cast to a list of messages.
                    onQueryDone((List<IMMessage>) o);
                }

                // Only the first message that isSelfJoinMessage accepts is used. Its time becomes the
                // anchor for pulling up to 100 older messages.
                private void onQueryDone(List<IMMessage> messages) {
                    for (IMMessage message : messages) {
                        if (im.yixin.b.qiye.module.team.display.TeamApi.isSelfJoinMessage(message)) {
                            IMMessage historyAnchor = MessageBuilder.createEmptyMessage(tid, SessionTypeEnum.Team, message.getTime());
                            NIMClient.getService(MsgService.class).pullMessageHistory(historyAnchor, 100, true).setCallback(new RequestCallback() {
                                @Override
                                public void onSuccess(Object o) {
                                    // 记录已拉取历史消息
                                    AccountPrefs.markTeamHistoryPulled(tid);
                                    // The flag is written before the launch, so the next check of
                                    // canPullMessage can see it.
                                    launchWithLink(context, tid, customization, backToClass, null, AtMessageManager.getInstance().getLatestAtMessageId(tid));
                                }

                                @Override
                                public void onFailed(int i) {
                                    // A failed pull does not mark the team as pulled, but the
                                    // session still opens.
                                    launchWithLink(context, tid, customization, backToClass, null, AtMessageManager.getInstance().getLatestAtMessageId(tid));
                                }

                                @Override
                                public void onException(Throwable throwable) {
                                    launchWithLink(context, tid, customization, backToClass, null, AtMessageManager.getInstance().getLatestAtMessageId(tid));
                                }
                            });
                            // Returning here skips the fallback launch below; without it the
                            // screen would be opened twice.
                            return;
                        }
                    }
                    // No self-join notice was found, so the session opens with no pull.
                    launchWithLink(context, tid, customization, backToClass, null, AtMessageManager.getInstance().getLatestAtMessageId(tid));
                }

                @Override
                public void onFailed(int i) {
                    // A failed local query still opens the session, only without history.
                    launchWithLink(context, tid, customization, backToClass, null, AtMessageManager.getInstance().getLatestAtMessageId(tid));
                }

                @Override
                public void onException(Throwable throwable) {
                    launchWithLink(context, tid, customization, backToClass, null, AtMessageManager.getInstance().getLatestAtMessageId(tid));
                }
            });
        } else {
            // Teams that do not qualify open at once, with no query.
            launchWithLink(context, tid, customization, backToClass, null, AtMessageManager.getInstance().getLatestAtMessageId(tid));
        }
    }

    /**
     * Like launch with no anchor message, so no "msg_entity" extra is added.
     */
    public static void launchWithLink(Context context, String tid, Customization customization, Class<? extends Activity> backToClass, String sessionLink, String atMessageId) {
        launch(context, tid, customization, backToClass, sessionLink, atMessageId, null);
    }

    /**
     * Empty link or @-message id values and a null anchor are left out of the intent entirely, not
     * stored as empty extras. The team id travels under the key "account".
     */
    public static void launch(Context context, String tid, Customization customization, Class<? extends Activity> backToClass, String sessionLink, String atMessageId, IMMessage anchor) {
        Intent intent = new Intent();
        intent.putExtra("account", tid);
        intent.putExtra("customization", customization);
        intent.putExtra("backToClass", backToClass);
        if (!TextUtils.isEmpty(sessionLink)) {
            intent.putExtra("link", sessionLink);
        }
        if (!TextUtils.isEmpty(atMessageId)) {
            intent.putExtra("msg_id", atMessageId);
        }
        if (anchor != null) {
            intent.putExtra("msg_entity", anchor);
        }

        intent.setClass(context, TeamMessageActivity.class);
        context.startActivity(intent);
    }

    protected void initInvalidTip() {
        // The returned view is kept for updateTeam, which shows it when the user is not in the
        // team.
        invalidTeamTip = findViewById(R.id.invalid_team_tip);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with the LeaveTeam event sent from onDestroy.
        trackEvent(Events.EventType.IntoTeam, null);

        // Unchecked cast; the value is null when the launcher passed no back target.
        backToClass = (Class<? extends Activity>) getIntent().getSerializableExtra("backToClass");
        initInvalidTip();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        trackEvent(Events.EventType.LeaveTeam, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so team changes made while the screen was in the background show
        // up on return.
        refreshTeam();
    }

    @Override
    public void showTutorialIfNeeded() {
        // Nothing is shown if the tutorial flag is already set or if isMemberOfTeam() returns
        // true.
        if (AccountPrefs.isTeamTutorialShown() || this.isMemberOfTeam()) {
            return;
        }

        //首次进入群消息界面时显示引导
        SessionTutorialDialog dlg = new SessionTutorialDialog(this, SessionTutorialDialog.TutorialType.TEAM_TUTORIAL);
        // The flag is written on dismiss, not on show, so a dialog that is never dismissed leaves
        // the tutorial pending.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                AccountPrefs.markTeamTutorialShown();
            }
        });
        dlg.show();
    }

    private void refreshTeam() {
        // account holds the team id here. On a cache miss only a request is issued, and the title,
        // tip and fragment stay as they are.
        Team team = TeamCache.getInstance().getTeam(account);
        if (team != null) {
            updateTeam(team);
        } else {
            TeamCache.getInstance().requestTeam(account);
        }
    }

    /**
     * A null team is ignored. Otherwise the order is: store the team, hand it to the fragment, set
     * the title and teamName, set the tip, refresh the notice, request members, then apply the
     * role-based call to the fragment.
     */
    private void updateTeam(Team team) {
        if (team == null) {
            return;
        }
        this.team = team;
        fragment.setTeam(this.team);

        // For a team named "Dev" with 12 members, the title becomes "Dev(12人)".
        setTitle(this.team == null ? account : this.team.getName() + "(" + team.getMemberCount() + "人)");
        teamName = team == null ? account : team.getName();

        // The tip is shown only when isMyTeam() is false, for example after leaving the team.
        invalidTeamTip.setVisibility(this.team.isMyTeam() ? View.GONE : View.VISIBLE);

        fragment.refreshNotice(this.team);

        // 刷新成员列表
        TeamCache.getInstance().requestMemberList(this.team.getId());

        if (this.team == null) {
            return;
        }

        // The role is read from the cached member entry for the signed-in account. If no entry is
        // cached, the fragment gets no role-specific call.
        TeamMember teamMember = TeamCache.getInstance().getTeamMember(this.team.getId(), NimKit.getAccount());
        if (teamMember != null) {
            // A Normal member gets fragment.updateTeam, while an Owner or Manager gets
            // observeMessages(false). Any other member type gets neither call.
            if (teamMember.getType() == TeamMemberType.Normal) {
                fragment.updateTeam(this.team);
            } else if (teamMember.getType() == TeamMemberType.Owner
                    || teamMember.getType() == TeamMemberType.Manager) {
                fragment.observeMessages(false);
            }
        }
    }

    @Override
    public void onReceiveRemote(Remote msg) {
        if (msg == null) {
            return;
        }

        if (msg.getWhat() == 10000) {
            switch (msg.getAction()) {
                case 10003:
                    fragment.refreshMessages();
                    break;

                case 10006:
                    // Only a Team payload is applied; any other payload type is dropped.
                    if (msg.getPayload() instanceof Team) {
                        Team team = (Team) msg.getPayload();
                        if (team != null) {
                            updateTeam(team);
                        }
                    }
                    break;

                case 10005:
                    // A null payload passes null on, and findSelfMember returns at once in that
                    // case.
                    List<TeamMember> members = msg.getPayload() != null ? (List<TeamMember>) msg.getPayload() : null;
                    findSelfMember(members);
                    break;

                case 10011:
                    // The payload is a list of teams. Only the entry whose id matches the current
                    // team is applied, and the event is ignored until a team has been loaded.
                    if (msg.getPayload() instanceof List && this.team != null) {
                        List<Team> teamList = (List<Team>) msg.getPayload();
                        Team changed = null;
                        for (Team teamItem : teamList) {
                            if (TextUtils.equals(this.team.getId(), teamItem.getId())) {
                                changed = teamItem;
                                break;
                            }
                        }

                        if (changed != null) {
                            updateTeam(changed);
                        }
                    }
                    break;

                default:
                    break;
            }
        } else if (msg.getWhat() == 20000) {
            switch (msg.getAction()) {
                case 20007:
                    // Both notice actions set the flag before the dialog opens, which blocks the
                    // MainActivity jumps further down.
                    onMicShown = true;
                    showRemoteNotice(msg);
                    break;

                case 20006:
                    onMicShown = true;
                    showRemoteNotice(msg);
                    break;

                default:
                    break;
            }
        }

        // This check runs for any what code, after the switches above.
        if (msg.getAction() == 10003) {

            // If the payload list contains the signed-in account, the current team is applied
            // again, which refreshes the title, tip and role handling.
            if (msg.getPayload() instanceof List && containsSelf((List<TeamMember>) msg.getPayload())) {
                if (team != null) {
                    updateTeam(team);
                }
            }
        } else if (msg.getAction() == 10004) {
            // The payload is cast to a member list. Only a member of the current team whose
            // account is the signed-in account triggers the jump, and break stops the loop after
            // the first such match.
            List<TeamMember> members = (ArrayList<TeamMember>) msg.getPayload();
            for (TeamMember member : members) {
                if (team != null && TextUtils.equals(team.getId(), member.getTid())) {
                    if (TextUtils.equals(member.getAccount(), NimKit.getAccount())) {
                        if (!onMicShown) {//被移出群
                            MainActivity.startWithAppSwitch(this, 0);
                            break;
                        }
                    }
                }
            }
        } else if (msg.getAction() == 10002 && msg.getPayload() instanceof Team) {
            // Jumps only when the payload team matches the current team, its creator is the
            // signed-in account, and no notice dialog has been shown.
            Team payload = (Team) msg.getPayload();
            if (team != null && TextUtils.equals(team.getId(), payload.getId())) {
                if (TextUtils.equals(payload.getCreator(), NimKit.getAccount())) {
                    if (!onMicShown) {//自己创建的群
                        MainActivity.startWithAppSwitch(this, 0);
                    }
                }
            }
        }
    }

    /**
     * Returns false for a null or empty list and when the signed-in account is empty. Otherwise it
     * compares accounts with TextUtils.equals, which copes with null accounts.
     */
    private boolean containsSelf(List<TeamMember> members) {
        if (members == null || members.size() == 0) {
            return false;
        }

        if (TextUtils.isEmpty(NimKit.getAccount())) {
            return false;
        }

        for (TeamMember member : members) {
            if (TextUtils.equals(member.getAccount(), NimKit.getAccount())) {
                return true; // 包含
            }
        }

        return false;
    }

    /**
     * 远程事件通知
     */
    private void showRemoteNotice(Remote msg) {
        // The payload must be a String team id. The notice is dropped when the screen is finishing
        // or the id is not this screen's team.
        if (msg == null || !(msg.getPayload() instanceof String)) {
            return;
        }
        String tid = (String) msg.getPayload();
        if (isFinishing()) {
            return;
        }
        if (!TextUtils.equals(account, tid)) {
            return;
        }

        // Action 20007 wraps teamName between two string resources. Any other action uses one
        // resource followed by teamName and a closing quote.
        String text = msg.getAction() == 20007 ? AppState.getStringRes(R.string.auto_gen_stringid267) + teamName + AppState.getStringRes(R.string.auto_gen_stringid268) : AppState.getStringRes(R.string.auto_gen_stringid269) + teamName + "\"";
        ConfirmDialog.show(this, null, text, getString(R.string.iknow), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the screen is not resumed, MainActivity is started first. In both cases the
                // screen then finishes.
                if (!resumed) {
                    MainActivity.startWithAppSwitch(TeamMessageActivity.this, 0);
                }
                finish();
            }
        });
    }

    private void findSelfMember(List<TeamMember> members) {
        if (members == null) {
            return;
        }

        for (TeamMember member : members) {
            if (member.getAccount().equals(NimKit.getAccount())) {
                break;
            }
        }
    }

    @Override
    protected MessageFragment createFragment() {
        // The intent extras become the fragment arguments, with "type" set to Team. When there are
        // no extras the bundle is null and no type is added.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.putSerializable("type", SessionTypeEnum.Team);
        }
        // The field keeps the fragment so that updateTeam and onReceiveRemote can reach it later.
        fragment = new TeamMessageFragment();
        fragment.setArguments(bundle);
        fragment.setContainerId(R.id.message_fragment_container);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.nim_team_message_activity;
    }

    @Override
    public void onBackPressed() {
        // super runs first. With a back target, that activity is started with SINGLE_TOP and
        // CLEAR_TOP, so an instance already on the stack is reused and the activities above it are
        // removed. The screen then finishes.
        super.onBackPressed();

        if (backToClass != null) {
            Intent intent = new Intent();
            intent.setClass(this, backToClass);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
