/*
 * Shown after a team QR code is scanned. It displays the team name and member count from the
 * intent and runs a two-step join when the button is tapped. The tap shows a loading dialog and
 * asks the server through FNHttpClient.checkAddMemberToGroup. Replies arrive in onReceiveRemote,
 * keyed only by action. Action 10016 carries the joined Team: it is cached, an add-member tip is
 * sent, the team session opens and this screen finishes.
 */
package im.yixin.b.qiye.module.team.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.b.qiye.module.team.message.TeamMessages;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.trans.CheckAddMemberToGroupTrans;
import im.yixin.qiye.R;

/**
 * 扫描二维码 点击进入群的Activity
 */
public class TeamScanBarcodeEnterGroupActivity extends TActionBarActivity implements View.OnClickListener {

    private String teamId;
    private String uid;

    /**
     * teamName and size are only displayed, never checked; a missing size reads as 0.
     */
    public static void start(Context context, String teamId, String uid, String teamName, int size) {
        Intent intent = new Intent(context, TeamScanBarcodeEnterGroupActivity.class);
        intent.putExtra("EXTRA_TID", teamId);
        intent.putExtra("EXTRA_UID", uid);
        intent.putExtra("EXTRA_TNAME", teamName);
        intent.putExtra("EXTRA_SIZE", size);
        context.startActivity(intent);
    }

    private String teamName;
    private int size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_after_scan);
        readExtras();
        initViews();
    }

    private void readExtras() {
        teamId = getIntent().getStringExtra("EXTRA_TID");
        uid = getIntent().getStringExtra("EXTRA_UID");
        teamName = getIntent().getStringExtra("EXTRA_TNAME");
        size = getIntent().getIntExtra("EXTRA_SIZE", 0);
    }

    private TextView nameView;
    private TextView sizeView;

    private void initViews() {

        nameView = (TextView) findView(R.id.text_name);
        sizeView = (TextView) findView(R.id.text_size);
        findViewById(R.id.add_btn).setOnClickListener(this);

        nameView.setText(teamName);
        // For example, a size of 12 shows "共12人".
        sizeView.setText("共" + size + "人");
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        // Only the action is tested here, unlike the rename screens, which also require what
        // 10000.
        int action = remote.getAction();
        switch (action) {
            // First reply (2019) is the server check. On success TeamApi.applyJoinTeam continues while
            // the loading dialog stays up. On failure the hint is shown and the dialog is
            // dismissed.
            case 2019:
                CheckAddMemberToGroupTrans trans = (CheckAddMemberToGroupTrans) remote.getPayload();
                HttpResHintUtils.showHint(this, trans);
                if(trans.isSuccess()){
                    TeamApi.applyJoinTeam(this, teamId);
                }else{
                    LoadingDialog.dismiss();
                }
                break;
            case 10016:
                // The dialog is dismissed before the null check, so a null team leaves the user on
                // this screen with no spinner.
                LoadingDialog.dismiss();
                Team team = (Team) remote.getPayload();
                if (team != null) {
                    TeamCache.getInstance().putTeam(team);
                    // Sends the tip with the team id, the logged-in account and the uid taken from
                    // the launching intent.
                    TeamMessages.sendAddTeamTip(teamId, AppState.getAccount(), uid);
                    SessionLauncher.openTeamSession(TeamScanBarcodeEnterGroupActivity.this, team.getId());
                    // Finishing after the session opens keeps back navigation from returning to
                    // this join page.
                    finish();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The dialog stays up until either a failed 2019 check or the 10016 reply dismisses it.
        LoadingDialog.show(this, getString(R.string.loading), false);
        FNHttpClient.checkAddMemberToGroup(teamId, 1, 0);
    }
}
