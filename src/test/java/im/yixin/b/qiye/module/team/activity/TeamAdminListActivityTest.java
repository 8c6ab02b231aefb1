/*
 * Checks the team manager list screen against a LiveServer login. The screen shows only a team's
 * managers, removes one after its confirm dialog, and adds one chosen in the contact selector.
 * Setup logs in, creates team Ops with two members through TeamApi, lets held requests finish, and
 * keeps the last team that TeamService lists; the After step stops the server. The screen gets the
 * team id as EXTRA_ID. Main-looper idling and LiveServer.await let SDK callbacks and server
 * replies reach the adapter before each assertion.
 */
package im.yixin.b.qiye.module.team.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamInviteModeEnum;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;

import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

import org.junit.After;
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
public class TeamAdminListActivityTest {

    private LiveServer live;
    private TeamService teams;
    /**
     * Id of the team made in setup, shared by both tests.
     */
    private String tid;

    @Before
    public void logInAndCreateTeam() {
        live = new LiveServer();
        live.login("lee@corp.example");
        teams = NIMClient.getService(TeamService.class);
        TeamApi.createTeam(RuntimeEnvironment.getApplication(), "Ops", Arrays.asList("10002", "10003"));
        // Lets the create request finish before the team list is read.
        HeldRequests.idle(100);
        List<Team> mine = teams.queryTeamListBlock();
        // Takes the last team in the block query's list as the new one; an empty list would throw
        // here.
        tid = mine.get(mine.size() - 1).getId();
    }

    @After
    public void release() {
        live.stop();
    }

    /**
     * Runs every task queued on Robolectric's main looper, so SDK listeners posted there run
     * before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsOnlyManagersAndRemovesOneOnConfirm() {
        // Only 10002 is promoted while 10003 stays normal, so the list is expected to hold exactly
        // one row.
        teams.addManagers(tid, Collections.singletonList("10002"));
        idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamAdminListActivity.class);
        intent.putExtra("EXTRA_ID", tid);
        TeamAdminListActivity activity = Robolectric.buildActivity(TeamAdminListActivity.class, intent).setup().get();
        idle();
        ListView list = (ListView) activity.findViewById(R.id.lv_team_admin);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("10002", ((TeamMember) list.getAdapter().getItem(0)).getAccount());

        // A row tap with a null view opens the removal dialog. Its positive button demotes 10002
        // to Normal, and the emptied list then shows the empty hint once.
        list.performItemClick(null, 0, 0);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.easy_dialog_positive_btn).performClick();
        idle();
        assertEquals(TeamMemberType.Normal, teams.queryTeamMemberBlock(tid, "10002").getType());
        assertEquals(0, list.getAdapter().getCount());
        LiveServer.assertShownOnce(activity.getWindow().getDecorView(), activity.getString(R.string.team_admin_empty));
    }

    @Test
    public void ownerPicksAMemberInTheSelectorAndItBecomesManager() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamAdminListActivity.class);
        intent.putExtra("EXTRA_ID", tid);
        TeamAdminListActivity activity = Robolectric.buildActivity(TeamAdminListActivity.class, intent).setup().get();
        // A null-view click is taken as the add action and starts the selector for a result.
        // Robolectric records that intent rather than running it.
        activity.onClick(null);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ContactSelectActivity.class.getName(), pick.getComponent().getClassName());

        // The selector is built from the recorded intent, then the test waits until its list has
        // rows.
        ContactSelectActivity selector = Robolectric.buildActivity(ContactSelectActivity.class, pick).setup().get();
        waitForList(selector);
        ListView members = (ListView) selector.findViewById(R.id.contact_list_view);
        // The position includes header views, so it fits performItemClick. The owner, 10001, must
        // not be offered.
        int row = rowOf(members, "10002");
        assertTrue("10002 offered: " + names(members), row >= 0);
        assertTrue("self not offered", rowOf(members, "10001") < 0);
        members.performItemClick(null, row, 0);
        selector.findViewById(R.id.btnSelect).performClick();
        // the server's check (703) passes: the member becomes a manager
        LiveServer.await(() -> teams.queryTeamMemberBlock(tid, "10002").getType() == TeamMemberType.Manager);
        ListView list = (ListView) activity.findViewById(R.id.lv_team_admin);
        // The admin screen that is already open picks up the change and ends with one manager row.
        LiveServer.await(() -> list.getAdapter().getCount() == 1);
    }

    /**
     * Polls at most 100 rounds, each idling the main looper and sleeping 50 ms, so about 5
     * seconds. It stops once the adapter exists and has rows. If none arrive it returns anyway,
     * and the rowOf check fails instead.
     */
    private static void waitForList(ContactSelectActivity selector) {
        ListView list = (ListView) selector.findViewById(R.id.contact_list_view);
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            idle();
            SystemClock.sleep(50);
        }
        idle();
    }

    /**
     * Joins the contact ids, or the string form of other row kinds, with commas; used only in a
     * failure message.
     */
    private static String names(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            b.append(item instanceof ContactItem ? ((ContactItem) item).getContact().getContactId() : String.valueOf(item)).append(',');
        }
        return b.toString();
    }

    /**
     * Maps an account to its ListView position by adding the header count to the adapter index.
     * With one header, adapter index 2 gives position 3. Returns -1 when absent.
     */
    private static int rowOf(ListView list, String account) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ContactItem && account.equals(((ContactItem) item).getContact().getContactId())) {
                return i + list.getHeaderViewsCount();
            }
        }
        return -1;
    }
}
