/*
 * Runs one end-to-end scenario against a live test server. It logs in, creates two teams, opens
 * one team's disk from its chat and the disk list from the work tab, then creates a folder,
 * uploads, downloads, renames, moves and deletes a file. The helpers create teams by idling the
 * main looper until the SDK callback has run, fill in the app's edit dialog, and read a folder's
 * rows from the device's cloud-disk table. Each server step is confirmed by polling that table or
 * the screen with LiveServer.await. The steps depend on their order: the root must exist before
 * the folder is made, and the upload must finish before the download, rename and move.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.TeamTypeEnum;
import com.netease.nimlib.sdk.team.model.CreateTeamResult;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.DeleteTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.DownloadTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.MoveTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.UploadTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.model.dao.DB.CDiskDataSource;
import im.yixin.b.qiye.module.clouddisk.model.dao.table.TeamFileMetaTable;
import im.yixin.b.qiye.module.clouddisk.util.CloudDiskUtils;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileBrowserHelper;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.session.activity.TeamMessageActivity;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.WorkConfig;
import im.yixin.qiye.R;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.qiye.server.LiveServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamCloudDiskListActivityTest {

    private final LiveServer live = new LiveServer();

    @After
    public void tearDown() {
        live.stop();
    }

    /**
     * The result goes into a one-element array because the anonymous callback can only capture
     * effectively final locals; the method returns null when creation fails, since onFailed and
     * onException leave the slot empty.
     */
    private static Team createTeam(String name) {
        final Team[] created = new Team[1];
        NIMClient.getService(TeamService.class).createTeam(
                Collections.singletonMap(TeamFieldEnum.Name, (Serializable) name), TeamTypeEnum.Advanced, null, null)
                .setCallback(new RequestCallback<CreateTeamResult>() {
                    public void onSuccess(CreateTeamResult result) {
                        created[0] = result.getTeam();
                    }

                    public void onFailed(int code) {
                    }

                    public void onException(Throwable exception) {
                    }
                });
        // Runs the queued main-looper tasks so the success callback has filled the slot before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        return created[0];
    }

    /** Types the name into the helper's edit dialog and presses OK. */
    private static void typeInDialog(String name) {
        // Takes whichever dialog opened last, so this must be called right after the operation
        // that opens the edit dialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.easy_edit_text)).setText(name);
        dialog.findViewById(R.id.easy_edit_ok).performClick();
    }

    /**
     * Returns the first row with exactly that name, or null; it queries again on every call, which
     * lets it serve as a polling condition.
     */
    private static TeamFileMeta child(CDiskDataSource ds, TeamFileMeta parent, String name) {
        for (TeamFileMeta m : children(ds, parent)) {
            if (m.getName().equals(name)) {
                return m;
            }
        }
        return null;
    }

    /** The rows the device holds in a folder. */
    private static List<TeamFileMeta> children(CDiskDataSource ds, TeamFileMeta parent) {
        List<TeamFileMeta> list = new ArrayList<>();
        // The query is sorted by the name column and capped at 100 rows, so a folder holding more
        // would be cut short; try-with-resources closes the cursor even if a row fails to parse.
        try (Cursor c = ds.getAllDescTeamFileMetasCursorByTeamIdAndDirId(parent.getGroupId(), parent.getFileId(),
                TeamFileMetaTable.Columns.NAME, 100)) {
            while (c != null && c.moveToNext()) {
                list.add(TeamFileMeta.fromCursor(c));
            }
        }
        return list;
    }

    @Test
    public void opensATeamsDiskAndWorksWithItsFilesOnTheServer() throws Exception {
        // The login call hands back the intent that starts the main screen for the signed-in user.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, live.login("lee@corp.example")).setup().get();
        Team plain = createTeam("NoDisk");
        Team team = createTeam("HasDisk");
        // Reloads the team cache so the chat screen and the disk list see both teams created just
        // above.
        TeamCache.getInstance().loadTeamList();
        CDiskDataSource ds = AppDatabaseHelper.getInstance().getCDiskDataSource();

        // with the company's team disk app, the team's chat has a file button (the first); it opens the team's
        // disk, which fetches (creates) its root on the server
        LiveServer.await(() -> AppHelper.hasVisibleApp(AppState.getPassword(), WorkConfig.YUNPAN_URL));
        SessionLauncher.openTeamSession(main, team.getId());
        TeamMessageActivity chat = Robolectric.buildActivity(TeamMessageActivity.class,
                LiveServer.nextStarted(TeamMessageActivity.class)).setup().get();
        // Menu index 0 is the file button; the browser is then built from the intent the chat
        // started.
        shadowOf(chat).clickMenuItem(0);
        TeamFileBrowserActivity browser = Robolectric.buildActivity(TeamFileBrowserActivity.class,
                LiveServer.nextStarted(TeamFileBrowserActivity.class)).setup().get();
        // The root row only appears once the server's answer is stored, so it is read after the
        // wait.
        LiveServer.await(() -> ds.getRootTeamFileMetaByTeamId(team.getId()) != null);
        TeamFileMeta root = ds.getRootTeamFileMetaByTeamId(team.getId());
        // the new disk shows as empty, not as failed to load
        View empty = browser.findViewById(android.R.id.empty);
        LiveServer.await(() -> empty.getVisibility() == View.VISIBLE);
        // The empty view is visible and the failure view is gone, which rules out the load-failure
        // path.
        assertEquals(View.GONE, browser.findViewById(R.id.loading_fail).getVisibility());

        // the work tab's team disk app opens the disk list, which asks the server for the roots: the team with a
        // disk comes first
        LiveServer.openWorkApp(main, "Team Disk");
        TeamCloudDiskListActivity list = Robolectric.buildActivity(TeamCloudDiskListActivity.class,
                LiveServer.nextStarted(TeamCloudDiskListActivity.class)).setup().get();
        ListView rows = list.findViewById(R.id.team_cloud_disk_list);
        List<String> ids = new ArrayList<>();
        ListAdapter adapter = rows.getAdapter();
        // Starts past the header rows because the adapter's count includes them; ids are compared
        // as strings with the team ids.
        for (int i = rows.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            ids.add(String.valueOf(adapter.getItemId(i)));
        }
        // The team that already has a disk must sit at a lower position than the team without one.
        assertTrue(ids.indexOf(team.getId()) < ids.indexOf(plain.getId()));

        // the browser asks for the root and pulls the files at once: the pull alone hands the root too (made as
        // the root request makes it), so the browser finds it whichever answer comes first
        CloudDiskUtils.syncPullFileByPage(plain.getId());
        assertNotNull(ds.getRootTeamFileMetaByTeamId(plain.getId()));

        // create a folder through the screen's dialog; the same name again gets the app's duplicate-name answer
        TeamFileBrowserHelper helper = new TeamFileBrowserHelper(browser);
        // Round 0 creates "specs" and waits for its row; round 1 submits the same name, which the
        // server refuses, so no row is awaited then.
        for (int round = 0; round < 2; round++) {
            TeamFileMeta folder = new TeamFileMeta();
            folder.setGroupId(team.getId());
            folder.setParentId(root.getFileId());
            folder.setDir(true);
            helper.performOperation(new TeamFileBrowserHelper.OperationParam(
                    TeamFileBrowserHelper.OPERATION_TYPE.CREATE_FOLDER, folder, null, null, null));
            typeInDialog("specs");
            if (round == 0) {
                LiveServer.await(() -> child(ds, root, "specs") != null);
            }
        }
        String duplicate = browser.getString(R.string.op_failed_dir_duplicate_name);
        // Waits until the latest dialog is showing and its window contains the duplicate-name
        // message.
        LiveServer.await(() -> ShadowDialog.getLatestDialog().isShowing()
                && LiveServer.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), duplicate));
        // Only one "specs" row exists here, because the second attempt was refused.
        TeamFileMeta specs = child(ds, root, "specs");

        // upload a file into the team's root
        byte[] bytes = new byte[70_000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        TeamFileMeta local = new TeamFileMeta();
        // The negative id marks a file the server has not stored yet; the wait below passes once
        // the row carries a positive server id.
        local.setFileId(-1);
        local.setGroupId(team.getId());
        local.setParentId(root.getFileId());
        local.setName("notes.bin");
        local.setVersion(1);
        local.setSize(bytes.length);
        // The file is written at the path the meta itself derives, so the upload reads it from
        // where it expects it.
        File file = new File(local.getAbsolutePath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        // The row is stored before the upload starts, so the upload replaces a row that already
        // exists.
        ds.insertOrUpdateTeamFileMeta(local);
        UploadTeamFileTaskManager.getInstance().upload(Collections.singletonList(local));
        // (the upload replaces the device's row: one look each time)
        LiveServer.await(() -> {
            TeamFileMeta row = child(ds, root, "notes.bin");
            return row != null && row.getFileId() > 0;
        });
        TeamFileMeta uploaded = child(ds, root, "notes.bin");
        // the browser lists it in place of the empty view
        LiveServer.await(() -> browser.findViewById(android.R.id.list).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, empty.getVisibility());

        // download it back: the same bytes
        File copy = new File(uploaded.getAbsolutePath());
        copy.delete();
        DownloadTeamFileTaskManager.getInstance().download(uploaded);
        LiveServer.await(() -> copy.exists() && !DownloadTeamFileTaskManager.getInstance().isDownloading(uploaded));
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        // rename through the screen's dialog (the suffix stays)
        helper.performOperation(new TeamFileBrowserHelper.OperationParam(
                TeamFileBrowserHelper.OPERATION_TYPE.RENAME, uploaded, null, null, null));
        // Only the base name is typed; the wait looks for "minutes.bin", since the ".bin" suffix
        // is kept.
        typeInDialog("minutes");
        LiveServer.await(() -> child(ds, root, "minutes.bin") != null);

        // move it into the folder, then delete it
        MoveTeamFileTaskManager.getInstance().move(
                Collections.singletonList(child(ds, root, "minutes.bin")), specs.getFileId());
        // Both halves are needed: the row must be in the folder and gone from the root.
        LiveServer.await(() -> child(ds, specs, "minutes.bin") != null && child(ds, root, "minutes.bin") == null);
        TeamFileMeta moved = child(ds, specs, "minutes.bin");
        List<Long> deleted = new ArrayList<>();
        // The listener is registered before delete is called, so the completion event cannot be
        // missed.
        DeleteTeamFileTaskManager.getInstance().registerListener((single, fileIds) -> deleted.addAll(fileIds));
        DeleteTeamFileTaskManager.getInstance().delete(Collections.singletonList(moved));
        LiveServer.await(() -> !deleted.isEmpty());
        // Exactly one id is reported, and it is the moved file's.
        assertEquals(Collections.singletonList(moved.getFileId()), deleted);
        LiveServer.await(() -> child(ds, specs, "minutes.bin") == null);
        // After the delete, the root holds only the folder.
        assertEquals(Collections.singletonList("specs"), names(children(ds, root)));
    }

    /**
     * Maps rows to their names, keeping the order of the query.
     */
    private static List<String> names(List<TeamFileMeta> metas) {
        List<String> names = new ArrayList<>();
        for (TeamFileMeta m : metas) {
            names.add(m.getName());
        }
        return names;
    }
}
