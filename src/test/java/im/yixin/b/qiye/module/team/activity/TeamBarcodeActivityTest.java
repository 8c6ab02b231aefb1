package im.yixin.b.qiye.module.team.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.module.team.display.TeamApi;
import im.yixin.b.qiye.network.http.req.GetQRCodeReqInfo;
import im.yixin.b.qiye.network.http.res.GetQRCodeResInfo;
import im.yixin.b.qiye.network.http.trans.GetQRCodeTrans;
import im.yixin.qiye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamBarcodeActivityTest {

    private HeldRequests held;
    private Team team;

    @Before
    public void logInAndCreateTeam() {
        // no server here: the app's HTTP requests are held and answered by the test
        held = new HeldRequests();
        AppState.setAccount("10001");
        AccountPrefs.setAccount("10001");
        NIMClient.getService(AuthService.class).login(new LoginInfo("10001", "token"));
        TeamApi.createTeam(RuntimeEnvironment.getApplication(), "Ops", Arrays.asList("10002"));
        shadowOf(Looper.getMainLooper()).idle();
        List<Team> mine = NIMClient.getService(TeamService.class).queryTeamListBlock();
        team = mine.get(mine.size() - 1);
    }

    @After
    public void release() {
        held.close();
    }

    private TeamBarcodeActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamBarcodeActivity.class);
        intent.putExtra("EXTRA_DATA", team);
        intent.putExtra("EXTRA_IS_ADMIN", true);
        return Robolectric.buildActivity(TeamBarcodeActivity.class, intent).setup().get();
    }

    @Test
    public void asksTheServerForTheTeamCodeAndDrawsIt() {
        TeamBarcodeActivity activity = open();
        assertEquals("Ops", ((TextView) activity.findViewById(R.id.team_name)).getText().toString());
        GetQRCodeTrans sent = held.last(GetQRCodeTrans.class);
        assertEquals(team.getId(), ((GetQRCodeReqInfo) sent.getReqData()).getTid());

        GetQRCodeResInfo code = new GetQRCodeResInfo();
        code.setCodeUrl("https://qr.corp.example/t/" + team.getId());
        HeldRequests.reply(sent, 200, code);
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_barcode)).getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_barcode).getVisibility());
    }

    @Test
    public void aFailedRequestShowsTheFailureTip() {
        TeamBarcodeActivity activity = open();
        HeldRequests.reply(held.last(GetQRCodeTrans.class), 500, null);
        TextView tip = (TextView) activity.findViewById(R.id.tv_barcode);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals(AppState.getStringRes(R.string.auto_gen_stringid318), tip.getText().toString());
    }
}
