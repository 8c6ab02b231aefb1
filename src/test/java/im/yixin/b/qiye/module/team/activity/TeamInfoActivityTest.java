/*
 * Drives TeamInfoActivity under Robolectric against a team that OfflineTeam.create builds before
 * each test, and checks the outcome through the NIM TeamService. Each test opens the screen with
 * the team id as the "EXTRA_ID" extra and reads the name, the settings row and the quit button. It
 * then clicks the button and drains the main looper before querying the service. The default
 * account gets a dismiss label and a visible settings row; account "10002" gets a quit label and
 * no settings row.
 */
package im.yixin.b.qiye.module.team.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class TeamInfoActivityTest {

    private TeamService teams;
    private String tid;

    /**
     * Runs before every test, so each test works on a new team id and is not affected by an
     * earlier dismissal or quit.
     */
    @Before
    public void logInAndCreateTeam() {
        tid = OfflineTeam.create();
        teams = NIMClient.getService(TeamService.class);
    }

    /**
     * Runs every task queued on the paused main looper, so the click's posted work has finished
     * before the service is queried.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TeamInfoActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamInfoActivity.class);
        intent.putExtra("EXTRA_ID", tid);
        return Robolectric.buildActivity(TeamInfoActivity.class, intent).setup().get();
    }

    @Test
    public void ownerSeesTeamAndDismissesIt() {
        TeamInfoActivity activity = open();
        assertEquals("Ops", ((TextView) activity.findViewById(R.id.team_info_name)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.team_info_setting_item).getVisibility());
        TextView quit = (TextView) activity.findViewById(R.id.team_info_quit);
        assertEquals(activity.getString(R.string.team_info_dismiss), quit.getText().toString());
        quit.performClick();
        idle();
        // Passes when no listed team has the dismissed id; an empty list passes too.
        for (Team team : teams.queryTeamListBlock()) {
            assertFalse(tid.equals(team.getId()));
        }
    }

    @Test
    public void memberQuitsTheTeam() {
        // Both the app's account state and the SDK login switch to "10002" before the screen is
        // built, so it renders for a plain member.
        AppState.setAccount("10002");
        NIMClient.getService(AuthService.class).login(new LoginInfo("10002", "token"));
        TeamInfoActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.team_info_setting_item).getVisibility());
        TextView quit = (TextView) activity.findViewById(R.id.team_info_quit);
        assertEquals(activity.getString(R.string.team_info_quit), quit.getText().toString());
        quit.performClick();
        idle();
        TeamMember alice = teams.queryTeamMemberBlock(tid, "10002");
        // Accepts either result of quitting: no member record (null), or a record marked as no
        // longer in the team.
        assertTrue(alice == null || !alice.isInTeam());
    }
}
