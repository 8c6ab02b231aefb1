package im.yixin.b.qiye.module.team.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.qiye.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamNickNameUpdateActivityTest {

    private TeamService teams;
    private String tid;

    @Before
    public void logInAndCreateTeam() {
        // no server here: the login sync's requests end as the app's offline result
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppState.setAccount("10001");
        NIMClient.getService(AuthService.class).login(new LoginInfo("10001", "token"));
        teams = NIMClient.getService(TeamService.class);
        TeamApi.createTeam(RuntimeEnvironment.getApplication(), "Ops", Arrays.asList("10002", "10003"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Team> mine = teams.queryTeamListBlock();
        tid = mine.get(mine.size() - 1).getId();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TeamNickNameUpdateActivity open(String nick) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamNickNameUpdateActivity.class);
        intent.putExtra("EXTRA_ID", tid);
        intent.putExtra("EXTRA_NAME", nick);
        return Robolectric.buildActivity(TeamNickNameUpdateActivity.class, intent).setup().get();
    }


    @Test
    public void savesMyTrimmedNickInTheTeamAndCloses() {
        TeamNickNameUpdateActivity activity = open("Old");
        assertEquals("3/20", ((TextView) activity.findViewById(R.id.input_count)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_name)).setText(" Boss ");
        activity.onClick(null);
        idle();
        assertEquals("Boss", teams.queryTeamMemberBlock(tid, "10001").getTeamNick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nickOver20IsCutAndCounterStopsAt20() {
        TeamNickNameUpdateActivity activity = open(null);
        assertEquals("0/20", ((TextView) activity.findViewById(R.id.input_count)).getText().toString());
        EditText edit = (EditText) activity.findViewById(R.id.et_name);
        edit.setText("abcdefghijklmnopqrstuvw");
        assertEquals("abcdefghijklmnopqrst", edit.getText().toString());
        assertEquals("20/20", ((TextView) activity.findViewById(R.id.input_count)).getText().toString());
    }
}
