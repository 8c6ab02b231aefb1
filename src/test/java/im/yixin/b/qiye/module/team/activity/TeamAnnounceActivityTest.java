/*
 * Checks the team announcement screen without a server. OfflineTeam.create logs 10001 in offline
 * and makes team Ops, and each test opens the screen with a queried TeamMember as its extra. The
 * owner sees the editor, and publishing stores text that also carries the publisher's account. A
 * member sees the read-only view, the admin-only note and the text, while a member of a team with
 * nothing published gets the empty tip and no announcement block.
 */
package im.yixin.b.qiye.module.team.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;

import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class TeamAnnounceActivityTest {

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

    /**
     * The member passed sets the mode: for the same team the owner gets the edit view and other
     * members get the read view.
     */
    private TeamAnnounceActivity open(String account) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamAnnounceActivity.class);
        intent.putExtra("EXTRA_TEAM_MEMBER", teams.queryTeamMemberBlock(tid, account));
        return Robolectric.buildActivity(TeamAnnounceActivity.class, intent).setup().get();
    }

    @Test
    public void ownerPublishesAnnouncementThatMembersThenRead() {
        TeamAnnounceActivity activity = open("10001");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.edit_content).getVisibility());
        ((EditText) activity.findViewById(R.id.et_announce)).setText("Standup at 10");
        // A null-view click is taken as publish. Idling the main looper lets the SDK update land
        // before the team is queried.
        activity.onClick(null);
        idle();
        String stored = teams.queryTeamBlock(tid).getAnnouncement();
        assertTrue(stored, stored.contains("Standup at 10"));
        // The stored announcement holds both the typed text and 10001, so it is more than the raw
        // input.
        assertTrue(stored, stored.contains("10001"));

        TeamAnnounceActivity reader = open("10002");
        assertEquals(View.VISIBLE, reader.findViewById(R.id.show_content).getVisibility());
        LiveServer.assertShownOnce(reader.getWindow().getDecorView(), reader.getString(R.string.team_announce_admin_only));
        LiveServer.assertShownOnce(reader.getWindow().getDecorView(), "Standup at 10");
    }

    @Test
    public void memberWithoutAnnouncementSeesTheNoneTip() {
        TeamAnnounceActivity activity = open("10003");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.show_content).getVisibility());
        LiveServer.assertShownOnce(activity.getWindow().getDecorView(), activity.getString(R.string.team_announce_none));
        assertEquals(View.GONE, activity.findViewById(R.id.announce_container).getVisibility());
    }
}
