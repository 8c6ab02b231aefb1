package im.yixin.b.qiye.module.team.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.session.activity.TeamMessageActivity;
import im.yixin.qiye.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamCreateActivityTest {

    private TeamService teams;

    @Before
    public void logIn() {
        // no server here: the login sync's requests end as the app's offline result
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppState.setAccount("10004");
        NIMClient.getService(AuthService.class).login(new LoginInfo("10004", "token"));
        teams = NIMClient.getService(TeamService.class);
    }

    private TeamCreateActivity open(String... picked) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamCreateActivity.class);
        intent.putStringArrayListExtra("EXTRA_DATAS", new ArrayList<>(Arrays.asList(picked)));
        return Robolectric.buildActivity(TeamCreateActivity.class, intent).setup().get();
    }

    @Test
    public void createsTeamWithTrimmedNameAndPickedMembersThenOpensItsChat() {
        int before = teams.queryTeamListBlock().size();
        TeamCreateActivity activity = open("10002", "10003");
        ((EditText) activity.findViewById(R.id.et_name)).setText("  Design  ");
        activity.findViewById(R.id.btn_enter).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<Team> mine = teams.queryTeamListBlock();
        assertEquals(before + 1, mine.size());
        Team team = mine.get(mine.size() - 1);
        assertEquals("Design", team.getName());
        assertEquals(TeamMemberType.Owner, teams.queryTeamMemberBlock(team.getId(), "10004").getType());
        assertEquals(TeamMemberType.Normal, teams.queryTeamMemberBlock(team.getId(), "10002").getType());
        assertNotNull(teams.queryTeamMemberBlock(team.getId(), "10003"));
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamMessageActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void blankNameCreatesNothingAndLongNameIsCutTo20() {
        int before = teams.queryTeamListBlock().size();
        TeamCreateActivity activity = open("10002");
        EditText name = (EditText) activity.findViewById(R.id.et_name);
        name.setText("   ");
        activity.findViewById(R.id.btn_enter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, teams.queryTeamListBlock().size());
        assertFalse(activity.isFinishing());

        name.setText("abcdefghijklmnopqrstuvwxy");
        assertEquals("abcdefghijklmnopqrst", name.getText().toString());
        name.setText("");
        assertFalse(activity.findViewById(R.id.btn_enter).isEnabled());
    }
}
