package im.yixin.b.qiye.module.telemeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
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
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CreateTelConActivityTest {

    private LiveServer live;

    @Before
    public void setUp() {
        live = new LiveServer();
    }

    @After
    public void tearDown() {
        live.stop();
    }

    /** Books a meeting on the booking screen; returns the screen once it shows the number to dial in. */
    static CreateTelConActivity book(String theme) {
        CreateTelConActivity screen = Robolectric.buildActivity(CreateTelConActivity.class).setup().get();
        TextView create = screen.findViewById(R.id.tel_create);
        assertFalse(create.isEnabled());
        EditText topic = screen.findViewById(R.id.tel_con_theme);
        LiveServer.assertOnScreen(topic);
        topic.setText(theme);
        assertTrue(create.isEnabled());
        LiveServer.tap(create);
        LiveServer.await(() -> screen.findViewById(R.id.tem_con_number) != null
                && !((TextView) screen.findViewById(R.id.tem_con_number)).getText().toString().isEmpty());
        return screen;
    }

    /** The first meeting of the booked meetings list, once it is loaded. */
    static TelBookConferenceResInfo firstBooked() {
        OrderedActivity screen = Robolectric.buildActivity(OrderedActivity.class).setup().get();
        // the bar's Book a meeting, at its end
        LiveServer.assertOnScreen(LiveServer.findByText(screen.findViewById(R.id.tel_order), screen.getString(R.string.tel_book_conference)));
        ListView list = screen.findViewById(R.id.tel_booked_meeting);
        LiveServer.await(() -> first(list) != null);
        return first(list);
    }

    /** How many meetings the list holds. */
    static int meetings(ListView list) {
        int n = 0;
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof TelBookConferenceResInfo) {
                n++;
            }
        }
        return n;
    }

    private static TelBookConferenceResInfo first(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof TelBookConferenceResInfo) {
                return (TelBookConferenceResInfo) list.getAdapter().getItem(i);
            }
        }
        return null;
    }

    /** The meetings screen's pager, a second on, where its slide to the selected tab has ended (as drawn frames end it). */
    static void settle(TelMainActivity main) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.tab_pager).computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the meeting list that shows theme; returns the meeting the detail screen it opens is handed. */
    static TelBookConferenceResInfo openRow(ListView list, String theme) {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LiveServer.tap(LiveServer.findByText(list, theme));
        // the list takes the tap once the row's pressed state has shown
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent opened = LiveServer.nextStarted(TelDetailActivity.class);
        return (TelBookConferenceResInfo) opened.getSerializableExtra("param1");
    }

    @Test
    public void eachBookedMeetingOpensItsOwnDetail() {
        live.login("lee@corp.example");
        book("Weekly sync");
        book("Kickoff");
        TelMainActivity main = Robolectric.buildActivity(TelMainActivity.class,
                new Intent().putExtra(TelMainActivity.FROM_NOTIFY, true)).setup().get();
        View page = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TelAppointmentFragment) {
                page = f.getView();
            }
        }
        ListView booked = ((PullToRefreshListView) page.findViewById(R.id.tel_now_list)).getRefreshableView();
        LiveServer.await(() -> meetings(booked) == 2);
        settle(main);
        // with meetings booked, the first-use greeting is hidden with its layer
        assertFalse(page.findViewById(R.id.tel_now_greet).isShown());
        for (String theme : new String[]{"Weekly sync", "Kickoff"}) {
            assertEquals(theme, openRow(booked, theme).getTheme());
        }
    }

    @Test
    public void aBookedMeetingShowsItsNumberAndIsInTheList() {
        live.login("lee@corp.example");
        CreateTelConActivity screen = book("Weekly sync");
        assertEquals(4, ((TextView) screen.findViewById(R.id.tem_con_pw)).getText().toString().length());

        TelBookConferenceResInfo first = firstBooked();
        assertNotNull(first);
        assertEquals("Weekly sync", first.getTheme());
        assertEquals(((TextView) screen.findViewById(R.id.tem_con_number)).getText().toString(), first.getConfid());
    }
}
