package im.yixin.b.qiye.module.cloudstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.model.dao.table.DiskStorageTableHelper;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.module.cloudstorage.model.PermissionMetaData;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.res.CreateFileResInfo;
import im.yixin.b.qiye.network.http.res.FetchDiskPermissionResInfo;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteDispatcher;
import im.yixin.qiye.common.content.RemoteResultHandler;
import im.yixin.qiye.common.util.RemoteUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** How replies of the disk's server change what the device keeps: the results the app's reply path applies. */
@RunWith(RobolectricTestRunner.class)
public class DiskStorageDataManagerTest {

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AccountPrefs.setAccount("1001");
        AppDatabaseHelper.getInstance().initForAccount(context);
    }

    private static CreateFileResInfo corpDir(long id, String name) {
        CreateFileResInfo info = new CreateFileResInfo();
        info.setId(id);
        info.setName(name);
        info.setType(0);
        info.setDiskType(0);
        info.setParentId(0);
        return info;
    }

    private static PermissionMetaData perm(long fileId, int role) {
        PermissionMetaData p = new PermissionMetaData();
        p.setFileId(String.valueOf(fileId));
        p.setRoleType(role);
        return p;
    }

    /** Hands a finished request on as HttpTaskManager does; returns once the app has applied and passed it on. */
    private static void reply(HttpTrans trans, int code) throws InterruptedException {
        final List<Object> passedOn = new ArrayList<>();
        Handler screens = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                passedOn.add(((Remote) msg.obj).getPayload());
            }
        };
        RemoteDispatcher dispatcher = RemoteResultHandler.getInstance().getManager();
        dispatcher.addHandler(screens);
        trans.setResCode(code);
        RemoteUtils.dispatchRemote(trans.toRemote(), trans.needPreDo());
        long end = System.currentTimeMillis() + 5000;
        while (!passedOn.contains(trans) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        dispatcher.removeHandler(screens);
        assertTrue(passedOn.contains(trans));
    }

    private static List<String> corpRootNames() {
        List<String> names = new ArrayList<>();
        for (FileMetaData f : DiskStorageTableHelper.queryFileInDirectory(0L, 0)) {
            names.add(f.getName());
        }
        return names;
    }

    @Test
    public void permissionReplyDropsRootsWithoutAccessAndKeepsTheStrongestRole() throws InterruptedException {
        List<CreateFileResInfo> roots = new ArrayList<>();
        roots.add(corpDir(5, "sales"));
        roots.add(corpDir(6, "board"));
        DiskStorageTableHelper.update(roots);

        HttpTrans trans = FNHttpClient.fetchDiskPermission();
        FetchDiskPermissionResInfo res = new FetchDiskPermissionResInfo();
        List<PermissionMetaData> perms = new ArrayList<>();
        perms.add(perm(5, FilePermissionManager.ROLE_EDITOR));
        perms.add(perm(5, FilePermissionManager.ROLE_ADMIN));
        res.setPerms(perms);
        trans.setResData(res);
        reply(trans, 200);

        assertEquals(java.util.Collections.singletonList("sales"), corpRootNames());
        FilePermissionManager pm = FilePermissionManager.getInstance();
        assertEquals(FilePermissionManager.ROLE_ADMIN, pm.getFileRole(5, true));
        assertEquals(FilePermissionManager.ROLE_VIEWER, pm.getFileRole(6, true));
        // the personal disk has no permissions
        assertEquals(FilePermissionManager.ROLE_SUPER, pm.getFileRole(6, false));
    }

    @Test
    public void renameTakesTheRequestedNameOnlyWhenTheServerAgrees() throws InterruptedException {
        List<CreateFileResInfo> roots = new ArrayList<>();
        roots.add(corpDir(7, "old"));
        DiskStorageTableHelper.update(roots);

        HttpTrans refused = FNHttpClient.renameFile(7, "refused");
        reply(refused, 461);
        assertEquals(java.util.Collections.singletonList("old"), corpRootNames());

        HttpTrans accepted = FNHttpClient.renameFile(7, "new");
        reply(accepted, 200);
        assertEquals(java.util.Collections.singletonList("new"), corpRootNames());
    }
}
