package im.yixin.b.qiye.module.contact;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.contact.model.Department;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.RecordedRequests;
import im.yixin.b.qiye.network.http.res.ContactResInfo;
import im.yixin.b.qiye.network.http.res.GetDepartmentResInfo;
import im.yixin.b.qiye.network.http.res.GetUserInfoListResInfo;
import im.yixin.b.qiye.network.http.res.GetVisiblePermissionResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * For contact tests: signs the account in to its own database and hands the app the server's replies of the
 * login sync (visible permission, colleagues, departments), the way they arrive after login. The company:
 * Corp (1) with Sales (11) and Dev (12); me 30001 in Sales, Ann 30002 and Bob 30003 in Dev.
 */
public final class SyncedDirectory {

    public static final String ME = "30001";
    public static final String ANN = "30002";
    public static final String BOB = "30003";

    public final RecordedRequests requests;

    public SyncedDirectory() {
        // a fresh run: the previous test's account left the visible range in memory, the way a logout clears it
        VisiblePermissionHelper.clearVisibleInfo();
        requests = new RecordedRequests();
        AppState.setAccount(ME);
        AccountPrefs.setAccount(ME);
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());

        GetVisiblePermissionResInfo visible = new GetVisiblePermissionResInfo();
        visible.setLastUpdateTime(1000L);
        visible.setH(new String[0]);
        RecordedRequests.reply((FNHttpsTrans) FNHttpClient.getVisiblePermission(0), visible);

        GetUserInfoListResInfo users = new GetUserInfoListResInfo();
        users.setTimetag(2000L);
        users.setCl(new ArrayList<>(Arrays.asList(
                person("c1", "11", ME, "Me Myself", ME),
                person("c2", "12", ANN, "Ann Lee", ANN),
                person("c3", "12", BOB, "Bob Stone", BOB))));
        RecordedRequests.reply((FNHttpsTrans) FNHttpClient.getUserList("1", 0), users);

        GetDepartmentResInfo deps = new GetDepartmentResInfo();
        deps.setTimetag(3000L);
        deps.setDeps(new ArrayList<>(Arrays.asList(
                department("1", "0", "Corp", 1), department("11", "1", "Sales", 1),
                department("12", "1", "Dev", 2))));
        RecordedRequests.reply(FNHttpClient.getDepaetmentList("1", 0), deps);
        for (int i = 0; i < 200 && !ContactTreeCache.getInstance().isInit(); i++) {
            // real time for the loader thread: SystemClock.sleep only moves the paused clock
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
            shadowOf(Looper.getMainLooper()).idle();
        }
        RecordedRequests.settle();
        if (!ContactTreeCache.getInstance().isInit()) {
            throw new IllegalStateException("directory not built: contacts="
                    + ContactsDataCache.getInstance().getAllContacts().size() + " root="
                    + DepartmentDataCache.getInstance().getSuperDepartment("0") + " visible="
                    + AccountPrefs.getUpdateVisibleTimetag());
        }
    }

    private static ContactResInfo person(String contactId, String depId, String userId, String name, String guid) {
        ContactResInfo c = new ContactResInfo();
        c.setC(contactId);
        c.setD(depId);
        c.setU(userId);
        c.setS(1);
        c.setN(name);
        c.setG(guid);
        c.setE(userId + "@corp.example");
        c.setPos("Engineer");
        return c;
    }

    private static Department department(String id, String parent, String name, int users) {
        Department d = new Department();
        d.setDeptId(id);
        d.setParentId(parent);
        d.setName(name);
        d.setDepth("0".equals(parent) ? 1 : 2);
        d.setState(1);
        d.setVisible(1);
        d.setUserNum(users);
        return d;
    }
}
