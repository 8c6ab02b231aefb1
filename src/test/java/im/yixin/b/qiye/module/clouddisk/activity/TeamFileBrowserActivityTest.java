/*
 * Tests the team file browser and the folder picker offline, so every screen works only from rows
 * already in the device's database. setUp turns off the network, sets the account, opens that
 * account's database, logs in to the IM SDK and creates the team "Design" by idling the main
 * looper until the callback has run. Each test seeds rows with meta(), starts a screen with the
 * team in the "team" extra, and reads the shown rows with shownNames, which waits for the
 * background loader to set the adapter. The tests cover ordering, the load-more footer, a root
 * that could not be fetched, the picker's filtering, a missing team and an empty permission
 * result.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.request.CreateGroupReqInfo;
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.CreateGroupTrans;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteResultHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TeamFileBrowserActivityTest {

    /**
     * Created afresh in setUp before every test; its id becomes the group id of every seeded row.
     */
    private Team team;
    private CDiskDataSource ds;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // offline: the browser shows what the device holds and sends nothing
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The account is set before the database is initialised for it, so the rows go to that
        // account's database.
        AccountPrefs.setAccount("1001");
        AppDatabaseHelper.getInstance().initForAccount(context);
        NIMClient.getService(AuthService.class).login(new LoginInfo("1001", "token"));
        Map<TeamFieldEnum, Serializable> fields = new HashMap<>();
        fields.put(TeamFieldEnum.Name, "Design");
        final Team[] created = new Team[1];
        // The team comes back through the callback into a one-element array; the assertNotNull
        // below fails setUp if the idle did not deliver it.
        NIMClient.getService(TeamService.class).createTeam(fields, TeamTypeEnum.Advanced, null, null)
                .setCallback(new RequestCallback<CreateTeamResult>() {
                    public void onSuccess(CreateTeamResult result) {
                        created[0] = result.getTeam();
                    }

                    public void onFailed(int code) {
                    }

                    public void onException(Throwable exception) {
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        team = created[0];
        assertNotNull(team);
        ds = AppDatabaseHelper.getInstance().getCDiskDataSource();
    }

    /**
     * Builds a row of this team with version 1; parent 0 marks a root in these tests, and time is
     * the last-update time the list is ordered by.
     */
    private TeamFileMeta meta(long id, long parent, String name, boolean dir, long time) {
        TeamFileMeta m = new TeamFileMeta();
        m.setFileId(id);
        m.setGroupId(team.getId());
        m.setParentId(parent);
        m.setName(name);
        m.setDir(dir);
        m.setVersion(1);
        m.setLastUpdateTime(time);
        return m;
    }

    private List<String> shownNames(ListView list) {
        // the loader reads the table on a background thread
        long end = System.currentTimeMillis() + 5000;
        while (list.getAdapter() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof TeamFileMeta) {
                names.add(((TeamFileMeta) item).getName());
            }
        }
        return names;
    }

    @Test
    public void opensTheTeamRootAndListsItsFilesNewestFirst() {
        // Root 10 holds plan.doc (time 100) and specs (time 200); inner.txt sits inside specs, so
        // only two rows show, specs first because it is newer.
        ds.insertOrUpdateTeamFileMeta(meta(10, 0, "/", true, 1));
        ds.insertOrUpdateTeamFileMeta(meta(11, 10, "plan.doc", false, 100));
        ds.insertOrUpdateTeamFileMeta(meta(12, 10, "specs", true, 200));
        ds.insertOrUpdateTeamFileMeta(meta(13, 12, "inner.txt", false, 300));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamFileBrowserActivity.class);
        intent.putExtra("team", team);
        TeamFileBrowserActivity activity = Robolectric.buildActivity(TeamFileBrowserActivity.class, intent)
                .setup().get();

        ListView list = activity.findViewById(android.R.id.list);
        List<String> names = shownNames(list);
        assertEquals(2, names.size());
        assertEquals("specs", names.get(0));
        assertEquals("plan.doc", names.get(1));
        // The title is the team's name, a space, then the team file string.
        assertEquals("Design " + activity.getString(R.string.team_file),
                activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void tappingTheLoadMoreFooterOpensNothing() {
        // a full page of files shows the load-more footer under them
        ds.insertOrUpdateTeamFileMeta(meta(20, 0, "/", true, 1));
        // 24 files with times 100 to 123 fill a page, which makes the footer appear.
        for (int i = 0; i < 24; i++) {
            ds.insertOrUpdateTeamFileMeta(meta(100 + i, 20, "file" + i + ".txt", false, 100 + i));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamFileBrowserActivity.class);
        intent.putExtra("team", team);
        TeamFileBrowserActivity activity = Robolectric.buildActivity(TeamFileBrowserActivity.class, intent)
                .setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(24, shownNames(list).size());
        // the last file at the top, the footer under it
        list.setSelection(list.getCount() - 2);
        shadowOf(Looper.getMainLooper()).idle();

        // the tap goes to the list, which takes a row's click after the pressed state's time
        LiveServer.tap(LiveServer.findByText(list, activity.getString(R.string.cloud_load_more)));
        // Advances the clock 300 ms so the list's delayed row click would have fired; then neither
        // a finish nor a new screen may follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aTeamWhoseRootCouldNotBeFetchedShowsTheLoadingFailure() throws InterruptedException {
        // the root is asked for when the device has none; offline that request fails at once
        final List<Object> replies = new ArrayList<>();
        // Collects the payload of every remote result delivered to the main looper while it is
        // registered.
        Handler screens = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(((Remote) msg.obj).getPayload());
            }
        };
        RemoteResultHandler.getInstance().getManager().addHandler(screens);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamFileBrowserActivity.class);
        intent.putExtra("team", team);
        TeamFileBrowserActivity activity = Robolectric.buildActivity(TeamFileBrowserActivity.class, intent)
                .setup().get();

        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(0, shownNames(list).size());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_fail).getVisibility());
        assertEquals(View.GONE, activity.findViewById(android.R.id.empty).getVisibility());

        CreateGroupTrans rootRequest = null;
        // Polls for up to 5 seconds until a CreateGroupTrans reply appears, iterating over a copy
        // of the collected replies.
        for (long end = System.currentTimeMillis() + 5000; rootRequest == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object reply : new ArrayList<>(replies)) {
                if (reply instanceof CreateGroupTrans) {
                    rootRequest = (CreateGroupTrans) reply;
                }
            }
            Thread.sleep(20);
        }
        // The handler is removed before the assertions, so a failing assertion cannot leave it
        // registered.
        RemoteResultHandler.getInstance().getManager().removeHandler(screens);
        assertNotNull(rootRequest);
        // The reply carries -106 as its result code.
        assertEquals(-106, rootRequest.getResCode());
        // The failed request asked for this team's group.
        assertEquals(team.getId(), ((CreateGroupReqInfo) rootRequest.getReqData()).getGroupId());
    }

    @Test
    public void offersOnlyTheFoldersOfTheTeamAsMoveTargets() {
        ds.insertOrUpdateTeamFileMeta(meta(50, 0, "/", true, 1));
        ds.insertOrUpdateTeamFileMeta(meta(51, 50, "plan.doc", false, 100));
        ds.insertOrUpdateTeamFileMeta(meta(52, 50, "specs", true, 200));
        // archive is a folder with time 50, older than specs at 200.
        ds.insertOrUpdateTeamFileMeta(meta(53, 50, "archive", true, 50));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamFileDirPickerActivity.class);
        intent.putExtra("team", team);
        // Id 51 is plan.doc; the picker shows only folders, specs before archive by time.
        intent.putExtra("files_to_filter", new java.util.HashSet<>(java.util.Collections.singleton(51L)));
        TeamFileDirPickerActivity activity = Robolectric.buildActivity(TeamFileDirPickerActivity.class, intent)
                .setup().get();

        List<String> names = shownNames((ListView) activity.findViewById(android.R.id.list));
        assertEquals(2, names.size());
        assertEquals("specs", names.get(0));
        assertEquals("archive", names.get(1));
        assertEquals(activity.getString(R.string.title_move_to) + " Design " + activity.getString(R.string.team_file),
                activity.getSupportActionBar().getTitle().toString());
        // New folder and Move here stand under the list, and the bar's Cancel leaves the picker
        LiveServer.assertOnScreen(activity.findViewById(R.id.create_folder));
        LiveServer.assertOnScreen(activity.findViewById(R.id.move_here));
        LiveServer.tap(LiveServer.findByText(activity.getWindow().getDecorView(), activity.getString(R.string.cancel)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aBrowserStartedWithoutATeamCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamFileBrowserActivity.class);
        // Only created and destroyed, with no team extra; the screen must already be finishing.
        TeamFileBrowserActivity activity = Robolectric.buildActivity(TeamFileBrowserActivity.class, intent)
                .create().destroy().get();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anInterruptedPermissionRequestLeavesTheBrowserOpen() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamFileBrowserActivity.class);
        intent.putExtra("team", team);
        TeamFileBrowserActivity activity = Robolectric.buildActivity(TeamFileBrowserActivity.class, intent)
                .setup().get();
        // the system hands back empty arrays when the request is interrupted
        activity.onRequestPermissionsResult(8005, new String[0], new int[0]);
        assertFalse(activity.isFinishing());
    }
}
