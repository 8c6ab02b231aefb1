package im.yixin.b.qiye.module.telemeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.network.http.req.TelHistoryReqInfo;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.res.TelHistoryResInfo;
import im.yixin.b.qiye.network.http.trans.TelHistoryTrans;
import im.yixin.qiye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private HeldRequests requests;

    @Before
    public void setUp() {
        AccountPrefs.setAccount("10001");
        AppState.loadSettings();
        requests = new HeldRequests();
    }

    @After
    public void tearDown() {
        requests.close();
    }

    private static TelBookConferenceResInfo meeting(long id, String theme) {
        TelBookConferenceResInfo m = new TelBookConferenceResInfo();
        m.setId(id);
        m.setTheme(theme);
        m.setStartTime(1700000000000L + id * 3600_000L);
        m.setEndTime(1700000000000L + id * 3600_000L + 1800_000L);
        m.setConfid("88" + id);
        return m;
    }

    @Test
    public void pastMeetingsAreListedAndOneOpensItsDetail() {
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        TelHistoryTrans first = requests.last(TelHistoryTrans.class);
        assertNotNull(first);
        assertEquals(0L, ((TelHistoryReqInfo) first.getReqData()).getTime());

        TelHistoryResInfo page = new TelHistoryResInfo();
        page.setList(Arrays.asList(meeting(2, "Retro"), meeting(1, "Kickoff")));
        page.setMore(0);
        HeldRequests.reply(first, 200, page);

        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.tel_meetings)).getRefreshableView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // the list puts one header row before the meetings
        shadowOf(list).performItemClick(2);
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(TelDetailActivity.class.getName(), detail.getComponent().getClassName());
        TelBookConferenceResInfo opened = (TelBookConferenceResInfo) detail.getSerializableExtra("param1");
        assertEquals("Kickoff", opened.getTheme());
    }

    @Test
    public void anEmptyOrFailedHistorySaysSo() {
        HistoryActivity empty = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        TelHistoryResInfo none = new TelHistoryResInfo();
        none.setList(Collections.emptyList());
        HeldRequests.reply(requests.last(TelHistoryTrans.class), 200, none);
        TextView hint = empty.findViewById(R.id.tel_msg_hint);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(empty.getString(R.string.no_appointment_history), hint.getText().toString());

        requests.sent.clear();
        HistoryActivity failed = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        HeldRequests.reply(requests.last(TelHistoryTrans.class), 500, null);
        assertEquals(failed.getString(R.string.request_error),
                ((TextView) failed.findViewById(R.id.tel_msg_hint)).getText().toString());
    }
}
