package im.yixin.b.qiye.module.cloudstorage.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import im.yixin.b.qiye.common.media.picker.activity.PreviewUrlOrFileActivity;
import im.yixin.b.qiye.common.ui.views.imageview.MultiTouchZoomableImageView;
import im.yixin.b.qiye.model.dao.table.DiskStorageTableHelper;
import im.yixin.b.qiye.module.clouddisk.activity.FilesPickerActivity;
import im.yixin.b.qiye.module.cloudstorage.fragment.FileListFragment;
import im.yixin.b.qiye.module.cloudstorage.model.FileItem;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.module.cloudstorage.model.PermItem;
import im.yixin.b.qiye.module.cloudstorage.widget.BottomSheetDialog;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.teamsns.model.ResImage;
import im.yixin.b.qiye.network.http.req.SyncDiskFileReqInfo;
import im.yixin.b.qiye.network.http.trans.SyncDiskFileTrans;
import im.yixin.biz.qiye.module.selector.SelectorHelper;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.qiye.server.LiveServer;
import im.yixin.qiye.server.ServerState;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainStorageActivityTest {

    private final LiveServer live = new LiveServer();

    /** The folders whose disk sync reply the app has applied (every screen hears it). */
    private final List<String> synced = new ArrayList<>();
    private final RemoteReceiver syncs = new RemoteReceiver() {
        @Override
        public void onReceive(Remote remote) {
            if (remote.getAction() == 2153) {
                synced.add(((SyncDiskFileReqInfo) ((SyncDiskFileTrans) remote.getPayload()).getReqData()).getTargetFileIds());
            }
        }
    };

    @After
    public void tearDown() {
        syncs.bind(false);
        live.stop();
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, LiveServer.nextStarted(type)).setup().get();
    }

    /** The screen's list of the disk's (0 company, 1 personal) files. */
    private static FileListFragment fileList(FragmentManager fm, int diskType) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof FileListFragment && ((FileListFragment) f).getDiskType() == diskType) {
                return (FileListFragment) f;
            }
            FileListFragment inner = f.isAdded() ? fileList(f.getChildFragmentManager(), diskType) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    private static List<String> shown(FileListFragment list) {
        List<String> names = new ArrayList<>();
        for (FileItem item : list.getFileList()) {
            names.add(item.getFileName());
        }
        return names;
    }

    /** The row the device keeps for that name in a folder of the personal disk. */
    private static FileMetaData row(long folderId, String name) {
        for (FileMetaData f : DiskStorageTableHelper.queryFileInDirectory(folderId, 1)) {
            if (f.getFileName().equals(name)) {
                return f;
            }
        }
        return null;
    }

    /** Taps the row of that name in the list (of the disk's files or of the device's). */
    private static void tapRow(ListView rows, String name) {
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (name.equals(item instanceof File ? ((File) item).getName() : ((FileItem) item).getFileName())) {
                rows.performItemClick(adapter.getView(i, null, rows), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Opens the row's action menu and picks the item with that title. */
    private static void rowAction(FileListFragment list, String name, int title) {
        ListView rows = list.getView().findViewById(R.id.lv_data);
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((FileItem) adapter.getItem(i)).getFileName().equals(name)) {
                adapter.getView(i, null, rows).findViewById(R.id.btn_action).performClick();
                choose(title);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** Picks the item with that title in the menu sheet that popped up. */
    private static void choose(int title) {
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.lv_data);
        for (int j = items.getHeaderViewsCount(); j < items.getAdapter().getCount(); j++) {
            BottomSheetDialog.Item item = (BottomSheetDialog.Item) items.getAdapter().getItem(j);
            if (item.getTitle().equals(RuntimeEnvironment.getApplication().getString(title))) {
                items.performItemClick(null, j, 0);
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Presses the confirming button of the dialog that asks. */
    private static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
    }

    /** Picks an item of the add menu that the screen's add button pops up. */
    private static void addMenu(Activity screen, int position) {
        screen.findViewById(R.id.btn_more).performClick();
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.popmenu_listview);
        items.performItemClick(null, position, 0);
    }

    /** Types the name on the name screen and saves; returns once the screen closed. */
    private static UpdateFileNameActivity typeName(String name) {
        UpdateFileNameActivity screen = open(UpdateFileNameActivity.class);
        ((EditText) screen.findViewById(R.id.et_name)).setText(name);
        screen.getSupportActionBar().getCustomView().performClick();
        LiveServer.await(screen::isFinishing);
        return screen;
    }

    /** Back on the screen after the one it opened closed: it starts and resumes again. */
    private static void backTo(ActivityController<?> screen) {
        screen.pause().stop().restart().resume();
    }

    /** Logs Lee in; from the main screen the work panel's cloud storage app opens the storage. */
    private ActivityController<MainStorageViewActivity> openStorage() {
        return openStorage(live.login("lee@corp.example"));
    }

    /** From the main screen (its intent) the work panel's cloud storage app opens the storage. */
    private static ActivityController<MainStorageViewActivity> openStorage(Intent main) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        LiveServer.openWorkApp(home, "My Storage");
        return Robolectric.buildActivity(MainStorageViewActivity.class,
                LiveServer.nextStarted(MainStorageViewActivity.class)).setup();
    }

    @Test
    public void personalDiskWorksWithItsFilesOnTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainStorageViewActivity> mainScreen = openStorage();
        MainStorageViewActivity main = mainScreen.get();
        main.findViewById(R.id.btn_person_disk).performClick();
        FileListFragment root = fileList(main.getSupportFragmentManager(), 1);

        // create a folder from the add menu: the new folder opens; back to the top
        addMenu(main, 0);
        Intent createRequest = shadowOf(app).peekNextStartedActivity();
        UpdateFileNameActivity create = typeName("specs");
        shadowOf(main).receiveResult(createRequest, shadowOf(create).getResultCode(), shadowOf(create).getResultIntent());
        FileExploreViewActivity folder = open(FileExploreViewActivity.class);
        FileMetaData specs = row(0, "specs");
        assertEquals(specs.getName(), ((TextView) folder.findViewById(R.id.tv_dirname)).getText().toString());
        folder.onBackPressed();
        assertTrue(folder.isFinishing());
        backTo(mainScreen);

        // upload a file picked from the device into the top
        File local = new File(Environment.getExternalStorageDirectory(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(local)) {
            Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        byte[] bytes = Files.readAllBytes(local.toPath());
        addMenu(main, 3);
        Intent pickRequest = shadowOf(app).peekNextStartedActivity();
        FilesPickerActivity picker = open(FilesPickerActivity.class);
        tapRow(picker.findViewById(android.R.id.list), "notes.png");
        shadowOf(main).receiveResult(pickRequest, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        backTo(mainScreen);
        LiveServer.await(() -> row(0, "notes.png") != null && row(0, "notes.png").getPreviewUrl() != null);
        // folders first
        assertEquals(Arrays.asList("specs", "notes.png"), shown(root));

        // tapping it asks the server whether it is still there, then previews the picture at the server's address
        tapRow(root.getView().findViewById(R.id.lv_data), "notes.png");
        Intent preview = LiveServer.nextStarted(PreviewUrlOrFileActivity.class);
        ResImage picture = ((List<ResImage>) preview.getSerializableExtra("photos")).get(0);
        assertEquals(row(0, "notes.png").getDownloadUrl(), picture.getUrl());
        assertTrue(picture.getUrl().startsWith(live.server.baseUrl()));
        // the preview fetches it from there and draws it
        PreviewUrlOrFileActivity previewScreen = Robolectric.buildActivity(PreviewUrlOrFileActivity.class, preview).setup().get();
        MultiTouchZoomableImageView drawn = previewScreen.findViewById(R.id.imageView);
        // (the loading placeholder stands there until then)
        LiveServer.await(() -> drawn.getBitmap() != null && drawn.getBitmap().getWidth() == 120);
        previewScreen.finish();

        // download it back from the server (what the row's "download and open" item does): the same bytes,
        // then the picture opens
        FileMetaData uploaded = row(0, "notes.png");
        File copy = new File(uploaded.getLocalPath());
        root.onDownloadFile(uploaded);
        LiveServer.nextStarted(PreviewUrlOrFileActivity.class);
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        // rename it from its row's menu (the suffix stays)
        rowAction(root, "notes.png", R.string.rename_file);
        typeName("minutes");
        backTo(mainScreen);
        LiveServer.await(() -> shown(root).equals(Arrays.asList("specs", "minutes.png")));

        // move it into the folder: the chooser opens the folder and moves there
        rowAction(root, "minutes.png", R.string.move_file);
        MainStorageSelectionActivity chooser = open(MainStorageSelectionActivity.class);
        FileListFragment chooserRoot = fileList(chooser.getSupportFragmentManager(), 1);
        LiveServer.await(() -> shown(chooserRoot).contains("specs"));
        tapRow(chooserRoot.getView().findViewById(R.id.lv_data), "specs");
        FileExploreSelectionActivity target = open(FileExploreSelectionActivity.class);
        target.findViewById(R.id.file_action).performClick();
        LiveServer.await(() -> target.isFinishing() && chooser.isFinishing());
        backTo(mainScreen);
        LiveServer.await(() -> shown(root).equals(Arrays.asList("specs")));

        // open the folder and, once its sync is in, delete the file there
        syncs.bind(true);
        tapRow(root.getView().findViewById(R.id.lv_data), "specs");
        FileExploreViewActivity inFolder = open(FileExploreViewActivity.class);
        FileListFragment folderList = fileList(inFolder.getSupportFragmentManager(), 1);
        LiveServer.await(() -> synced.contains(String.valueOf(specs.getId()))
                && shown(folderList).equals(Arrays.asList("minutes.png")));
        rowAction(folderList, "minutes.png", R.string.delete);
        confirm();
        LiveServer.await(() -> shown(folderList).isEmpty() && row(specs.getId(), "minutes.png") == null);
    }

    /** The folder's permission entries on the screen: name and role. */
    private static List<String> entries(SetPermActivity screen) {
        ListView rows = screen.findViewById(R.id.list_view);
        List<String> entries = new ArrayList<>();
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) {
            PermItem item = (PermItem) rows.getAdapter().getItem(i);
            entries.add(item.getName() + ":" + item.getRole());
        }
        return entries;
    }

    /** Presses the action of the entry with that name. */
    private static void entryAction(SetPermActivity screen, String name) {
        ListView rows = screen.findViewById(R.id.list_view);
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) {
            if (((PermItem) rows.getAdapter().getItem(i)).getName().equals(name)) {
                rows.getAdapter().getView(i, null, rows).findViewById(R.id.iv_action).performClick();
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The contact selector the screen opened hands back that member, as it does on its OK button. */
    private static void select(SetPermActivity screen, ServerState.User member) {
        Intent request = LiveServer.nextStarted(ContactSelectActivity.class);
        Intent picked = new Intent();
        picked.putStringArrayListExtra("RESULT_DATA_ID", new ArrayList<>(Arrays.asList(String.valueOf(member.uid))));
        picked.putStringArrayListExtra("RESULT_DATA_NAME", new ArrayList<>(Arrays.asList(member.name)));
        picked.putIntegerArrayListExtra("RESULT_DATA_TYPE", new ArrayList<>(Arrays.asList(1)));
        SelectorHelper.setCachedIntent(picked);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void setsAFoldersPermissionForAColleagueOnTheServer() {
        ActivityController<MainStorageViewActivity> mainScreen = openStorage();
        // the company disk (where the storage opens) lists the folder Lee administers
        FileListFragment company = fileList(mainScreen.get().getSupportFragmentManager(), 0);
        LiveServer.await(() -> shown(company).equals(Arrays.asList("Engineering docs")));

        // its menu opens the folder's permissions: Lee owns it
        rowAction(company, "Engineering docs", R.string.auto_gen_stringid181);
        SetPermActivity perms = open(SetPermActivity.class);
        LiveServer.await(() -> entries(perms).equals(Arrays.asList("Lee Ming:1")));

        // add Wang: she comes in as a viewer
        ServerState.User wang = live.user("wang@corp.example");
        ListView rows = perms.findViewById(R.id.list_view);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        select(perms, wang);
        LiveServer.await(() -> entries(perms).equals(Arrays.asList("Lee Ming:1", "Wang Fang:3")));

        // remove her, then add her again and make her an editor
        entryAction(perms, "Wang Fang");
        choose(R.string.klickout);
        confirm();
        LiveServer.await(() -> entries(perms).equals(Arrays.asList("Lee Ming:1")));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        select(perms, wang);
        LiveServer.await(() -> entries(perms).equals(Arrays.asList("Lee Ming:1", "Wang Fang:3")));
        entryAction(perms, "Wang Fang");
        choose(R.string.role_editor);
        confirm();
        LiveServer.await(() -> entries(perms).equals(Arrays.asList("Lee Ming:1", "Wang Fang:2")));

        // hand the folder over to her: the screen closes, and Lee's company disk no longer holds it
        entryAction(perms, "Lee Ming");
        select(perms, wang);
        LiveServer.await(perms::isFinishing);
        backTo(mainScreen);
        LiveServer.await(() -> shown(company).isEmpty() && DiskStorageTableHelper.queryFileInDirectory(0, 0).isEmpty());

        // on her storage the folder's permissions list her once, as its owner (her editor entry gave way)
        FileListFragment hers = fileList(openStorage(live.switchTo("wang@corp.example")).get().getSupportFragmentManager(), 0);
        LiveServer.await(() -> shown(hers).equals(Arrays.asList("Engineering docs")));
        rowAction(hers, "Engineering docs", R.string.auto_gen_stringid181);
        SetPermActivity herPerms = open(SetPermActivity.class);
        LiveServer.await(() -> entries(herPerms).equals(Arrays.asList("Wang Fang:1")));
    }
}
