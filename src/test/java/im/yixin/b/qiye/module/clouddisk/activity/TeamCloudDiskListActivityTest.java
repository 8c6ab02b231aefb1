package im.yixin.b.qiye.module.clouddisk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import im.yixin.b.qiye.module.clouddisk.task.network.FNHttp.transform.ListRootsTrans;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteResultHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamCloudDiskListActivityTest {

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
        shadowOf(Looper.getMainLooper()).idle();
        return created[0];
    }

    @Test
    public void listsMyTeamsWithTheirDisksFirstAndOpensATeamsDisk() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AccountPrefs.setAccount("1001");
        AppDatabaseHelper.getInstance().initForAccount(context);
        NIMClient.getService(AuthService.class).login(new LoginInfo("1001", "token"));
        Team plain = createTeam("NoDisk");
        Team withDisk = createTeam("HasDisk");
        TeamCache.getInstance().loadTeamList();
        TeamFileMeta root = new TeamFileMeta();
        root.setFileId(40);
        root.setGroupId(withDisk.getId());
        root.setParentId(0);
        root.setName("/");
        root.setDir(true);
        root.setLastUpdateTime(1000);
        AppDatabaseHelper.getInstance().getCDiskDataSource().insertOrUpdateTeamFileMeta(root);

        final List<Object> replies = new ArrayList<>();
        Handler screens = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(((Remote) msg.obj).getPayload());
            }
        };
        RemoteResultHandler.getInstance().getManager().addHandler(screens);
        TeamCloudDiskListActivity activity = Robolectric.buildActivity(TeamCloudDiskListActivity.class,
                new Intent(context, TeamCloudDiskListActivity.class)).setup().get();

        ListView list = activity.findViewById(R.id.team_cloud_disk_list);
        ListAdapter adapter = list.getAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount(); i++) {
            ids.add(String.valueOf(adapter.getItemId(i)));
        }
        int hasDisk = ids.indexOf(withDisk.getId());
        int noDisk = ids.indexOf(plain.getId());
        assertTrue(hasDisk >= 0 && noDisk >= 0);
        assertTrue(hasDisk < noDisk);

        int position = hasDisk + list.getHeaderViewsCount();
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TeamFileBrowserActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(withDisk.getId(), ((Team) opened.getSerializableExtra("team")).getId());

        // the roots of the listed teams were asked for; offline the request fails at once
        ListRootsTrans rootsRequest = null;
        for (long end = System.currentTimeMillis() + 5000; rootsRequest == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Object reply : new ArrayList<>(replies)) {
                if (reply instanceof ListRootsTrans) {
                    rootsRequest = (ListRootsTrans) reply;
                }
            }
            Thread.sleep(20);
        }
        RemoteResultHandler.getInstance().getManager().removeHandler(screens);
        assertNotNull(rootsRequest);
        assertEquals(-106, rootsRequest.getResCode());
    }
}
