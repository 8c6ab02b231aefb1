/*
 * Exercises team creation. One test walks the full path against a LiveServer login: the main
 * screen's contact selector, the organization tree, the create screen, the new team's add tile and
 * its member list. The other test runs offline and checks name validation. Helpers build each
 * screen from the intent that the previous screen started, because Robolectric only records
 * started activities. organization() opens the tree from the selector's first row, enter() goes
 * down into a department through its row's sub_department view, and rowOf() maps ids to list
 * positions including headers.
 */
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
import android.widget.GridView;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.login.session.LoginManager;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.session.activity.TeamMessageActivity;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.qiye.server.LiveServer;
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

    /** The selector just opened, and the organization opened from its first row; returns the tree's list. */
    private static ListView organization() {
        ContactSelectActivity selector = Robolectric.buildActivity(ContactSelectActivity.class,
                LiveServer.nextStarted(ContactSelectActivity.class)).setup().get();
        ListView rows = selector.findViewById(R.id.contact_list_view);
        // Waits for the first selector's rows. Its first row opens the organization, which starts
        // a second selector.
        LiveServer.await(() -> rows.getAdapter().getCount() > 0);
        shadowOf(rows).performItemClick(0);
        ContactSelectActivity organization = Robolectric.buildActivity(ContactSelectActivity.class,
                LiveServer.nextStarted(ContactSelectActivity.class)).setup().get();
        ListView tree = organization.findViewById(R.id.contact_list_view);
        LiveServer.await(() -> tree.getAdapter().getCount() > 0);
        // the tree's rows show in the window, above the bar with its Confirm button
        LiveServer.assertOnScreen(tree.getChildAt(tree.getChildCount() - 1));
        LiveServer.assertShownOnce(tree.getRootView(), organization.getString(R.string.confirm));
        return tree;
    }

    /** Opens the department's level in the tree by its row's entry. */
    private static void enter(ListView tree, String department) {
        // getView needs an adapter index, so the header count is taken off rowOf's position. Once
        // the department's level opens, its own row is gone, and that is what the wait checks.
        tree.getAdapter().getView(rowOf(tree, department) - tree.getHeaderViewsCount(), null, tree)
                .findViewById(R.id.sub_department).performClick();
        LiveServer.await(() -> rowOf(tree, department) < 0);
    }

    /** The list position of the contact or department with this id, or -1. */
    private static int rowOf(ListView list, String id) {
        // Matches departments as well as people by contact id, since enter() passes department ids
        // such as 2.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ContactItem && id.equals(((ContactItem) item).getContact().getContactId())) {
                return i + list.getHeaderViewsCount();
            }
        }
        return -1;
    }

    /**
     * Opens the create screen directly with preselected account ids in EXTRA_DATAS, skipping the
     * selector.
     */
    private TeamCreateActivity open(String... picked) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamCreateActivity.class);
        intent.putStringArrayListExtra("EXTRA_DATAS", new ArrayList<>(Arrays.asList(picked)));
        return Robolectric.buildActivity(TeamCreateActivity.class, intent).setup().get();
    }

    @Test
    public void pickedColleaguesPassTheServersCheckAndTheNamedTeamOpens() {
        // a fresh run: an earlier test's session and caches go, as a logout clears them
        LoginManager.getInstance().clearSession();
        LoginManager.getInstance().clearCaches();
        ContactTreeCache.getInstance().refreshTree();
        LiveServer live = new LiveServer();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, live.login("lee@corp.example")).setup().get();
            // Department 2 and contact 10002 must both be loaded before the selector is used;
            // otherwise rowOf finds nothing.
            LiveServer.await(() -> ContactTreeCache.getInstance().getNode("2") != null
                    && ContactsDataCache.getInstance().getContact("10002") != null);
            TeamService teams = NIMClient.getService(TeamService.class);
            // The count before creation lets the later size check prove that exactly one team was
            // added.
            int before = teams.queryTeamListBlock().size();

            // the main menu's "new chat": the contact selector, then the organization in it; Chen at the top and Wang
            // in Engineering pass the server's check (700) and the named team opens
            SelectorFactory.launch(main, SelectorFactory.createContactSelector(), 101);
            ListView tree = organization();
            // 10004 is picked at the top level, then 10002 inside department 2, and the select
            // button sends both.
            shadowOf(tree).performItemClick(rowOf(tree, "10004"));
            enter(tree, "2");
            shadowOf(tree).performItemClick(rowOf(tree, "10002"));
            LiveServer.tap(tree.getRootView().findViewById(R.id.btnSelect));
            TeamCreateActivity create = Robolectric.buildActivity(TeamCreateActivity.class,
                    LiveServer.nextStarted(TeamCreateActivity.class)).setup().get();
            ((EditText) create.findViewById(R.id.et_name)).setText("Design");
            LiveServer.tap(create.findViewById(R.id.btn_enter));
            // Creation opens the team's session. The team is then taken as the last listed and
            // checked for its name, its members and 10001 as owner.
            LiveServer.nextStarted(TeamMessageActivity.class);
            List<Team> mine = teams.queryTeamListBlock();
            assertEquals(before + 1, mine.size());
            Team team = mine.get(mine.size() - 1);
            assertEquals("Design", team.getName());
            assertEquals(TeamMemberType.Owner, teams.queryTeamMemberBlock(team.getId(), "10001").getType());
            assertNotNull(teams.queryTeamMemberBlock(team.getId(), "10002"));
            assertNotNull(teams.queryTeamMemberBlock(team.getId(), "10004"));

            // the team's info: its add tile, the organization, Zhao in Sales passes the server's check (702) and joins
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamInfoActivity.class);
            intent.putExtra("EXTRA_ID", team.getId());
            TeamInfoActivity info = Robolectric.buildActivity(TeamInfoActivity.class, intent).setup().get();
            GridView grid = info.findViewById(R.id.team_member_gridview);
            LiveServer.await(() -> grid.getChildCount() > 0);
            // The grid's first tile is the add tile; its head image leads into the same selector
            // path as before.
            LiveServer.tap(grid.getChildAt(0).findViewById(R.id.iv_head));
            ListView again = organization();
            enter(again, "3");
            shadowOf(again).performItemClick(rowOf(again, "10003"));
            LiveServer.tap(again.getRootView().findViewById(R.id.btnSelect));
            LiveServer.await(() -> teams.queryTeamMemberBlock(team.getId(), "10003") != null);

            // the team's member list (what the info's "all members" tile opens): its rows beside the letter index
            shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
            // The started list was cleared just above, so nextStarted returns this member list and
            // not an activity started earlier in the test.
            TeamMemberListActivity.start(info, team.getId(), teams.queryTeamMemberBlock(team.getId(), "10001"));
            TeamMemberListActivity members = Robolectric.buildActivity(TeamMemberListActivity.class,
                    LiveServer.nextStarted(TeamMemberListActivity.class)).setup().get();
            ListView rows = members.findViewById(R.id.lv_team_member);
            // Waits for at least four rows, the owner and three invited members, before it checks
            // names and the index bar.
            LiveServer.await(() -> rows.getChildCount() >= 4);
            LiveServer.assertShownOnce(rows, ContactsDataCache.getInstance().getContact("10003").getName());
            LiveServer.assertOnScreen(members.findViewById(R.id.liv_index));
            LiveServer.assertShownOnce(members.getWindow().getDecorView(), members.getString(R.string.team_members_title));
        } finally {
            live.stop();
        }
    }

    @Test
    public void blankNameCreatesNothingAndLongNameIsCutTo20() {
        // no server here: the login sync's requests end as the app's offline result
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Logs in as 10004 with no network, so this test needs no server.
        AppState.setAccount("10004");
        NIMClient.getService(AuthService.class).login(new LoginInfo("10004", "token"));
        TeamService teams = NIMClient.getService(TeamService.class);
        int before = teams.queryTeamListBlock().size();
        TeamCreateActivity activity = open("10002");
        EditText name = (EditText) activity.findViewById(R.id.et_name);
        // A name of only spaces counts as blank: create adds no team and the screen stays open.
        name.setText("   ");
        activity.findViewById(R.id.btn_enter).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, teams.queryTeamListBlock().size());
        assertFalse(activity.isFinishing());

        // The field keeps only the first 20 of the 25 characters, a through t.
        name.setText("abcdefghijklmnopqrstuvwxy");
        assertEquals("abcdefghijklmnopqrst", name.getText().toString());
        // With the name emptied, the create button is disabled.
        name.setText("");
        assertFalse(activity.findViewById(R.id.btn_enter).isEnabled());
    }
}
