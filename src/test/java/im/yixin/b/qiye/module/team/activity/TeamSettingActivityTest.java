/*
 * Exercises TeamSettingActivity, which receives a TeamMember fetched from TeamService and shows or
 * hides the owner and invite-mode sections for that member. The owner tests flip switches with
 * real touch events, drain the looper and read the team back from the service. One expects the
 * invite mode to change from All to Manager; the other expects TeamApi to report the team as
 * muted. The member test only checks that both sections are hidden.
 */
package im.yixin.b.qiye.module.team.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;

import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class TeamSettingActivityTest {

    private TeamService teams;
    private String tid;

    @Before
    public void logInAndCreateTeam() {
        tid = OfflineTeam.create();
        teams = NIMClient.getService(TeamService.class);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TeamSettingActivity open(String account) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamSettingActivity.class);
        // The extra is the member record itself, not an id, so the account argument decides which
        // role the screen renders for.
        intent.putExtra("EXTRA_DATA", teams.queryTeamMemberBlock(tid, account));
        return Robolectric.buildActivity(TeamSettingActivity.class, intent).setup().get();
    }

    /**
     * Sends DOWN and then UP at the same point 10 ms apart, so the switch goes through its touch
     * handling instead of a direct performClick.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Coordinates (1, 1) are in the view's own space, so the touch lands just inside its
        // top-left corner.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void ownerTurnsOnOnlyAdminsMayInvite() {
        TeamSettingActivity activity = open("10001");
        LiveServer.assertShownOnce(activity.getWindow().getDecorView(), activity.getString(R.string.team_info_setting_label));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.owner_setting_container).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.invite_mode_container).getVisibility());
        // Fixing the starting mode shows that the later Manager value comes from the tap and is
        // not a default.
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
