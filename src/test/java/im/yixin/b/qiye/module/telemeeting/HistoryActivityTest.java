/*
 * Follows a tele-meeting from booking to the history list under Robolectric, with a new LiveServer
 * for each test. The test first checks that the history screen shows its empty hint after a pull.
 * It then books a meeting through the CreateTelConActivityTest helpers and checks the detail's
 * start time and the invitation text. Next it cancels the meeting, and finally reaches the history
 * from the work tab's tele-meetings app, where the cancelled meeting is the only row and opens its
 * own detail.
 */
package im.yixin.b.qiye.module.telemeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.module.telemeeting.config.TelConfigManager;
import im.yixin.b.qiye.module.telemeeting.fragment.TelAppointmentFragment;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    private LiveServer live;

    @Before
    public void setUp() {
        live = new LiveServer();
    }

    @After
    public void tearDown() {
        live.stop();
    }

    @Test
    public void aMeetingCancelledFromItsDetailGoesToTheHistory() {
        // MainActivity is built with the intent that login returns; the work tab opened from it
        // later leads to the meetings app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, live.login("lee@corp.example")).setup().get();
        // no meeting held yet: the history says so
        HistoryActivity empty = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // a pull at the list's end before the first page has come in waits for that page
        ((PullToRefreshListView) empty.findViewById(R.id.tel_meetings)).setRefreshing();
        TextView hint = empty.findViewById(R.id.tel_msg_hint);
        // The wait covers both visibility and non-empty text; the text is then checked against the
        // no-history string.
        LiveServer.await(() -> hint.getVisibility() == View.VISIBLE && hint.getText().length() > 0);
        assertEquals(empty.getString(R.string.no_appointment_history), hint.getText().toString());
        LiveServer.assertOnScreen(hint);

        // book waits until the dial-in number shows. firstBooked then opens the booked list and
        // returns its first meeting, which here is the only one.
        CreateTelConActivityTest.book("Kickoff");
        TelBookConferenceResInfo booked = CreateTelConActivityTest.firstBooked();
        TelDetailActivity detail = Robolectric.buildActivity(TelDetailActivity.class,
                new Intent().putExtra("param1", booked)).setup().get();
        // The cancel button exists only once the detail has loaded, so the wait checks for a
        // non-null view before calling isShown.
        LiveServer.await(() -> detail.findViewById(R.id.detail_cancel) != null && detail.findViewById(R.id.detail_cancel).isShown());
        // the detail says when the meeting starts: its date and time, then the word
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(booked.getStartTime())) + " Start",
                ((TextView) detail.findViewById(R.id.detail_start_time)).getText().toString());
        // Tell others: the invitation gives its date and hour
        LiveServer.tap(detail.findViewById(R.id.detail_forward));
        // The tell screen is built from the intent that the forward tap started.
        TelTellOtherActivity tell = Robolectric.buildActivity(TelTellOtherActivity.class,
                LiveServer.nextStarted(TelTellOtherActivity.class)).setup().get();
        String invitation = ((TextView) tell.findViewById(R.id.tel_orther_content)).getText().toString();
        // The invitation uses month, day, hour and minute with no year, so only that part of the
        // start time is looked for.
        String at = new SimpleDateFormat("MM-dd HH:mm").format(new Date(booked.getStartTime()));
        // The invitation is passed as the message, so a failure shows the whole text.
        assertTrue(invitation, invitation.contains(at));
        LiveServer.tap(detail.findViewById(R.id.detail_cancel));
        // The cancel asks for confirmation; the dialog's positive button confirms it.
        LiveServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn));
        // The cancel hint appears once the server has cancelled the meeting.
        LiveServer.await(() -> detail.findViewById(R.id.detail_cancel_hint) != null);

        // the work tab's tele-meetings app: with a meeting in the past, its booked tab shows Past meetings
        LiveServer.openWorkApp(main, "Tele-meetings");
        TelMainActivity meetings = Robolectric.buildActivity(TelMainActivity.class,
                LiveServer.nextStarted(TelMainActivity.class)).setup().get();
        // The wait holds until the config reports a history, which the Past meetings entry checked
        // below depends on.
        LiveServer.await(() -> TelConfigManager.getInstance().hasHistory());
        LiveServer.tap(meetings.findViewById(R.id.tel_appointment));
        // Lets the pager's slide to the booked tab finish before its page is looked up.
        CreateTelConActivityTest.settle(meetings);
        View page = null;
        // The last TelAppointmentFragment found supplies the page. If there is none, page stays
        // null and the next line fails.
        for (Fragment f : meetings.getSupportFragmentManager().getFragments()) {
            if (f instanceof TelAppointmentFragment) {
                page = f.getView();
            }
        }
        View past = page.findViewById(R.id.tel_history);
        LiveServer.await(past::isShown);
        LiveServer.tap(past);
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class,
                LiveServer.nextStarted(HistoryActivity.class)).setup().get();
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.tel_meetings)).getRefreshableView();
        // Exactly one meeting is listed. openRow returns the meeting handed to the detail screen
        // that the row opens.
        LiveServer.await(() -> CreateTelConActivityTest.meetings(list) == 1);
        assertEquals("Kickoff", CreateTelConActivityTest.openRow(list, "Kickoff").getTheme());
    }
}
