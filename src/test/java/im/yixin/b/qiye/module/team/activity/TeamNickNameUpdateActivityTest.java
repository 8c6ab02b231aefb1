/*
 * Checks TeamNickNameUpdateActivity, which is opened with a team id and the current nick as extras
 * and shows a counter beside the name field. One test types a padded nick, triggers the save
 * through onClick(null) and reads the stored nick back from TeamService for account "10001". The
 * other test shows that input past 20 characters is cut off and that the counter stops at "20/20".
 */
package im.yixin.b.qiye.module.team.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;

import im.yixin.qiye.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class TeamNickNameUpdateActivityTest {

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
        // Calls the click handler directly with a null view, so saving must not depend on which
        // view was clicked.
        activity.onClick(null);
        // Lets the posted save finish before the member is queried and before isFinishing is
        // checked.
        idle();
        assertEquals("Boss", teams.queryTeamMemberBlock(tid, "10001").getTeamNick());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nickOver20IsCutAndCounterStopsAt20() {
        // A null nick leaves the field empty, so the counter starts at "0/20".
        TeamNickNameUpdateActivity activity = open(null);
        assertEquals("0/20", ((TextView) activity.findViewById(R.id.input_count)).getText().toString());
        EditText edit = (EditText) activity.findViewById(R.id.et_name);
        // Types 23 letters at once; the field keeps only the first 20, ending at "t", and the
        // counter reads "20/20".
        edit.setText("abcdefghijklmnopqrstuvw");
        assertEquals("abcdefghijklmnopqrst", edit.getText().toString());
        assertEquals("20/20", ((TextView) activity.findViewById(R.id.input_count)).getText().toString());
    }
}
