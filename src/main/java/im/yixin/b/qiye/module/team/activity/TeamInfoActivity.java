/*
 * Team info screen for the team id passed to start(). onCreate wires each row's clicks to this
 * activity and adds a member fragment that receives the same id. onResume and team-change remotes
 * call refresh, which reads the team and the user's own member record from TeamCache. From these
 * it fills the name and nickname, shows the management row only to the owner and managers, and
 * labels the bottom button dismiss or quit. Clicks open the editing screens, or call TeamApi to
 * dismiss or leave the team.
 */
package im.yixin.b.qiye.module.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.b.qiye.module.team.fragment.TeamInfoMemberFragment;
import im.yixin.b.qiye.nim.NimKit;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.R;

/**
 * 群资料：成员 (TeamInfoMemberFragment), 群名称, 群公告, 群二维码, 我在本群的昵称, 群管理 (owner and
 * admins) and leaving or dismissing the team.
 */
public class TeamInfoActivity extends TActionBarActivity implements View.OnClickListener {

    /**
     * One key serves both the intent extra and the fragment's argument.
     */
    private static final String EXTRA_ID = "EXTRA_ID";

    private static final int REQ_TEAM_SETTING = 1;

    private String teamId;

    private TextView nameText;

    private TextView nickText;

    private TextView quitButton;

    public static void start(Context context, String teamId) {
        Intent intent = new Intent(context, TeamInfoActivity.class);
        intent.putExtra(EXTRA_ID, teamId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_info);
        teamId = getIntent().getStringExtra(EXTRA_ID);

        nameText = (TextView) findViewById(R.id.team_info_name);
        nickText = (TextView) findViewById(R.id.team_info_nick);
        quitButton = (TextView) findViewById(R.id.team_info_quit);
        findViewById(R.id.team_info_name_item).setOnClickListener(this);
        findViewById(R.id.team_info_announce_item).setOnClickListener(this);
        findViewById(R.id.team_info_barcode_item).setOnClickListener(this);
        findViewById(R.id.team_info_nick_item).setOnClickListener(this);
        findViewById(R.id.team_info_setting_item).setOnClickListener(this);
        quitButton.setOnClickListener(this);

        TeamInfoMemberFragment fragment = new TeamInfoMemberFragment();
        Bundle args = new Bundle();
        // The fragment reads the team id under the same key the intent used.
        args.putString(EXTRA_ID, teamId);
        fragment.setArguments(args);
        addFragment(fragment);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * The logged-in account's member record in this team, or null when TeamCache holds none;
     * isOwner and isAdmin are then false.
     */
    private TeamMember self() {
        return TeamCache.getInstance().getTeamMember(teamId, NimKit.getAccount());
    }

    private boolean isOwner() {
        TeamMember self = self();
        return self != null && self.getType() == TeamMemberType.Owner;
    }

    /**
     * The owner also counts as an admin here.
     */
    private boolean isAdmin() {
        TeamMember self = self();
        return self != null && (self.getType() == TeamMemberType.Owner || self.getType() == TeamMemberType.Manager);
    }

    private void refresh() {
        Team team = TeamCache.getInstance().getTeam(teamId);
        // When the team is not cached, the rows keep whatever they showed before.
        if (team == null) {
            return;
        }
        setTitle(TeamCache.getInstance().getTeamDisplayName(teamId));
        nameText.setText(team.getName());
        String nick = TeamCache.getInstance().getTeamNick(teamId, NimKit.getAccount());
        // A missing team nickname shows as an empty row.
        nickText.setText(TextUtils.isEmpty(nick) ? "" : nick);
        findViewById(R.id.team_info_setting_item).setVisibility(isAdmin() ? View.VISIBLE : View.GONE);
        // The label is set by the same ownership test that onClick uses to choose between
        // dismissing and quitting.
        quitButton.setText(isOwner() ? R.string.team_info_dismiss : R.string.team_info_quit);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.team_info_name_item) {
            // The name screen opens for every member; the admin flag is passed on to it.
            TeamNameUpdateActivity.start(this, teamId, isAdmin());
        } else if (id == R.id.team_info_announce_item) {
            // The announcement and settings rows need the member record, so a click does nothing
            // while it is missing.
            TeamMember self = self();
            if (self != null) {
                TeamAnnounceActivity.start(this, self);
            }
        } else if (id == R.id.team_info_barcode_item) {
            Team team = TeamCache.getInstance().getTeam(teamId);
            if (team != null) {
                TeamBarcodeActivity.start(this, team, isAdmin());
            }
        } else if (id == R.id.team_info_nick_item) {
            TeamNickNameUpdateActivity.start(this, teamId, TeamCache.getInstance().getTeamNick(teamId, NimKit.getAccount()));
        } else if (id == R.id.team_info_setting_item) {
            TeamMember self = self();
            if (self != null) {
                TeamSettingActivity.start(this, self, REQ_TEAM_SETTING);
            }
        } else if (id == R.id.team_info_quit) {
            // Ownership is re-read at click time rather than taken from the button's label.
            if (isOwner()) {
                TeamApi.dismissTeam(this, teamId);
            } else {
                TeamApi.quitTeam(this, teamId);
            }
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Team and member changes (10000 domain) refresh the rows.
        if (remote != null && remote.getWhat() == 10000) {
            refresh();
        }
    }
}
