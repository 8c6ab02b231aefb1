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
public class TeamSettingActivityTest {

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

    private TeamSettingActivity open(String account) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamSettingActivity.class);
        intent.putExtra("EXTRA_DATA", teams.queryTeamMemberBlock(tid, account));
        return Robolectric.buildActivity(TeamSettingActivity.class, intent).setup().get();
    }

    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void ownerTurnsOnOnlyAdminsMayInvite() {
        TeamSettingActivity activity = open("10001");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.owner_setting_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.invite_mode_container).getVisibility());
        assertEquals(TeamInviteModeEnum.All, teams.queryTeamBlock(tid).getTeamInviteMode());

        tap(activity.findViewById(R.id.item_only_admin_invite).findViewById(R.id.item_switch_btn));
        idle();
        assertEquals(TeamInviteModeEnum.Manager, teams.queryTeamBlock(tid).getTeamInviteMode());
    }

    @Test
    public void ownerMutesTheTeamThroughItsExtension() {
        TeamSettingActivity activity = open("10001");
        tap(activity.findViewById(R.id.item_mute).findViewById(R.id.item_switch_btn));
        idle();
        assertTrue(TeamApi.isMuted(teams.queryTeamBlock(tid)));
    }

    @Test
    public void plainMemberSeesNeitherOwnerNorInviteSettings() {
        TeamSettingActivity activity = open("10002");
        assertEquals(View.GONE, activity.findViewById(R.id.owner_setting_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.invite_mode_container).getVisibility());
    }
}
