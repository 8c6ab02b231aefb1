package im.yixin.b.qiye.module.cloudstorage.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import im.yixin.b.qiye.model.dao.table.DiskStorageTableHelper;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.clouddisk.activity.FilesPickerActivity;
import im.yixin.b.qiye.module.cloudstorage.fragment.FileListFragment;
import im.yixin.b.qiye.module.cloudstorage.model.FileItem;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.module.cloudstorage.widget.BottomSheetDialog;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.WorkConfig;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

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

    @After
    public void tearDown() {
        live.stop();
    }

    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type, LiveServer.nextStarted(type)).setup().get();
    }

    private static FileListFragment fileList(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof FileListFragment && ((FileListFragment) f).getDiskType() == 1) {
                return (FileListFragment) f;
            }
            FileListFragment inner = f.isAdded() ? fileList(f.getChildFragmentManager()) : null;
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
                Dialog sheet = ShadowDialog.getLatestDialog();
                ListView items = sheet.findViewById(R.id.lv_data);
                for (int j = items.getHeaderViewsCount(); j < items.getAdapter().getCount(); j++) {
                    BottomSheetDialog.Item item = (BottomSheetDialog.Item) items.getAdapter().getItem(j);
                    if (item.getTitle().equals(RuntimeEnvironment.getApplication().getString(title))) {
                        items.performItemClick(null, j, 0);
                        return;
                    }
                }
                throw new AssertionError("no menu item " + title);
            }
        }
        throw new AssertionError(name + " not listed");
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

    @Test
    public void personalDiskWorksWithItsFilesOnTheServer() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, live.login("lee@corp.example")).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // the work panel's cloud storage app opens the storage; its tab shows the personal disk
        AppItem storageApp = new AppItem();
        storageApp.setAppId("clouddisk");
        storageApp.setUrl(WorkConfig.NEW_YUNPAN_URL);
        AppHelper.onAppItemClick(storageApp, home);
        ActivityController<MainStorageViewActivity> mainScreen = Robolectric.buildActivity(
                MainStorageViewActivity.class, LiveServer.nextStarted(MainStorageViewActivity.class)).setup();
        MainStorageViewActivity main = mainScreen.get();
        main.findViewById(R.id.btn_person_disk).performClick();
        FileListFragment root = fileList(main.getSupportFragmentManager());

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
        byte[] bytes = new byte[70_000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 7);
        }
        File local = new File(Environment.getExternalStorageDirectory(), "notes.bin");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(bytes);
        }
        addMenu(main, 3);
        Intent pickRequest = shadowOf(app).peekNextStartedActivity();
        FilesPickerActivity picker = open(FilesPickerActivity.class);
        tapRow(picker.findViewById(android.R.id.list), "notes.bin");
        shadowOf(main).receiveResult(pickRequest, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        backTo(mainScreen);
        LiveServer.await(() -> row(0, "notes.bin") != null && row(0, "notes.bin").getPreviewUrl() != null);
        // folders first
        assertEquals(Arrays.asList("specs", "notes.bin"), shown(root));

        // download it back from the server (what the row's "download and open" item does): the same bytes
        FileMetaData uploaded = row(0, "notes.bin");
        File copy = new File(uploaded.getLocalPath());
        root.onDownloadFile(uploaded);
        LiveServer.await(copy::exists);
        assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

        // rename it from its row's menu (the suffix stays)
        rowAction(root, "notes.bin", R.string.rename_file);
        typeName("minutes");
        backTo(mainScreen);
        LiveServer.await(() -> shown(root).equals(Arrays.asList("specs", "minutes.bin")));

        // move it into the folder: the chooser opens the folder and moves there
        rowAction(root, "minutes.bin", R.string.move_file);
        MainStorageSelectionActivity chooser = open(MainStorageSelectionActivity.class);
        FileListFragment chooserRoot = fileList(chooser.getSupportFragmentManager());
        LiveServer.await(() -> shown(chooserRoot).contains("specs"));
        tapRow(chooserRoot.getView().findViewById(R.id.lv_data), "specs");
        FileExploreSelectionActivity target = open(FileExploreSelectionActivity.class);
        target.findViewById(R.id.file_action).performClick();
        LiveServer.await(() -> target.isFinishing() && chooser.isFinishing());
        backTo(mainScreen);
        LiveServer.await(() -> shown(root).equals(Arrays.asList("specs")));

        // open the folder and delete the file there
        tapRow(root.getView().findViewById(R.id.lv_data), "specs");
        FileExploreViewActivity inFolder = open(FileExploreViewActivity.class);
        FileListFragment folderList = fileList(inFolder.getSupportFragmentManager());
        LiveServer.await(() -> shown(folderList).equals(Arrays.asList("minutes.bin")));
        rowAction(folderList, "minutes.bin", R.string.delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
        LiveServer.await(() -> shown(folderList).isEmpty() && row(specs.getId(), "minutes.bin") == null);
    }
}
