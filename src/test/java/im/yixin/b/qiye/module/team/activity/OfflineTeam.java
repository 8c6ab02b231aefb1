package im.yixin.b.qiye.module.team.activity;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import java.util.Arrays;
import java.util.List;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.team.display.TeamApi;

/** Test helper for the team screens that run on the IM SDK stand-in alone: 10001 logged in, no network. */
final class OfflineTeam {

    /** Creates the team "Ops" of 10001 with 10002 and 10003 through the app's TeamApi; returns its id. */
    static String create() {
        // no server here: the login sync's requests end as the app's offline result
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        AppState.setAccount("10001");
        NIMClient.getService(AuthService.class).login(new LoginInfo("10001", "token"));
        TeamApi.createTeam(RuntimeEnvironment.getApplication(), "Ops", Arrays.asList("10002", "10003"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Team> mine = NIMClient.getService(TeamService.class).queryTeamListBlock();
        return mine.get(mine.size() - 1).getId();
    }
}
