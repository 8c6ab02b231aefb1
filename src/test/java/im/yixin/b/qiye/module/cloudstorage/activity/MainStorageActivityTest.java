package im.yixin.b.qiye.module.cloudstorage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.common.BrowserMode;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.cloudstorage.fragment.FileListFragment;
import im.yixin.b.qiye.module.cloudstorage.model.FileItem;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.SyncDiskFileReqInfo;
import im.yixin.b.qiye.network.http.res.CreateFileResInfo;
import im.yixin.b.qiye.network.http.res.SyncDiskFileResInfo;
import im.yixin.b.qiye.network.http.trans.SyncDiskFileTrans;
import im.yixin.qiye.common.util.RemoteUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainStorageActivityTest {

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // offline: the screen's own sync request ends as a -106 reply and nothing is sent
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AccountPrefs.setAccount("1001");
        AppDatabaseHelper.getInstance().initForAccount(context);
    }

    private static CreateFileResInfo file(long id, String name, String suffix, int type, long time) {
        CreateFileResInfo info = new CreateFileResInfo();
        info.setId(id);
        info.setName(name);
        info.setSuffix(suffix);
        info.setType(type);
        info.setParentId(0);
        info.setCreateTime(time);
        info.setUpdateTime(time);
        return info;
    }

    private static FileListFragment personalList(FragmentManager fm) {
        for (Fragment f : fm.getFragments()) {
            if (f instanceof FileListFragment && ((FileListFragment) f).getDiskType() == 1) {
                return (FileListFragment) f;
            }
            FileListFragment inner = f.isAdded() ? personalList(f.getChildFragmentManager()) : null;
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void personalDiskListsTheFilesOfTheSyncReplyFoldersFirst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainStorageViewActivity.class);
        intent.putExtra("browser_mode", BrowserMode.MODE_VIEW);
        MainStorageViewActivity activity = Robolectric.buildActivity(MainStorageViewActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FileListFragment list = personalList(activity.getSupportFragmentManager());
        assertNotNull(list);

        // the personal disk's root sync as the app builds it, and the server's reply to it
        SyncDiskFileTrans trans = (SyncDiskFileTrans) FNHttpClient.syncFile(false, "0", false);
        SyncDiskFileReqInfo req = (SyncDiskFileReqInfo) trans.getReqData();
        assertEquals(1, req.getBizType());
        assertEquals("0", req.getTargetFileIds());
        SyncDiskFileResInfo res = new SyncDiskFileResInfo();
        List<CreateFileResInfo> files = new ArrayList<>();
        files.add(file(21, "report", "pdf", 1, 500));
        files.add(file(22, "photos", null, 0, 100));
        res.setFiles(files);
        trans.setResData(res);
        trans.setResCode(200);
        // as HttpTaskManager hands on a finished request
        RemoteUtils.dispatchRemote(trans.toRemote(), trans.needPreDo());

        List<String> names = new ArrayList<>();
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            names.clear();
            for (FileItem item : list.getFileList()) {
                names.add(((FileMetaData) item).getFileName());
            }
            if (names.size() >= 2) {
                break;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        assertEquals(2, names.size());
        assertEquals("photos", names.get(0));
        assertEquals("report.pdf", names.get(1));
        assertEquals(500L, AccountPrefs.getPersonDiskSyncTime());
    }
}
