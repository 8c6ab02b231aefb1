package im.yixin.b.qiye.module.telemeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.network.http.req.TelBookConferenceReqInfo;
import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.b.qiye.network.http.trans.TelBooksConferenceTrans;
import im.yixin.qiye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CreateTelConActivityTest {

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

    @Test
    public void bookingAMeetingSendsItsThemeAndShowsTheNumberToDialIn() {
        CreateTelConActivity screen = Robolectric.buildActivity(CreateTelConActivity.class).setup().get();
        TextView create = screen.findViewById(R.id.tel_create);
        assertFalse(create.isEnabled());
        ((EditText) screen.findViewById(R.id.tel_con_theme)).setText("Weekly sync");
        assertTrue(create.isEnabled());
        long before = System.currentTimeMillis();
        create.performClick();

        TelBooksConferenceTrans book = requests.last(TelBooksConferenceTrans.class);
        assertNotNull(book);
        TelBookConferenceReqInfo req = (TelBookConferenceReqInfo) book.getReqData();
        assertEquals("Weekly sync", req.getTheme());
        // the default start is the next whole hour
        assertTrue(req.getStartTime() > before && req.getStartTime() <= before + 3600_000L);
        assertEquals(0, req.getStartTime() % 60_000L);

        TelBookConferenceResInfo booked = new TelBookConferenceResInfo();
        booked.setId(5);
        booked.setTheme("Weekly sync");
        booked.setStartTime(req.getStartTime());
        booked.setConfid("8812 3345");
        booked.setEmceepwd("4321");
        HeldRequests.reply(book, 200, booked);
        assertEquals("8812 3345", ((TextView) screen.findViewById(R.id.tem_con_number)).getText().toString());
        assertEquals("4321", ((TextView) screen.findViewById(R.id.tem_con_pw)).getText().toString());
    }

    @Test
    public void aBlankThemeIsNotBookedAndAFailedBookingLetsTheUserRetry() {
        CreateTelConActivity screen = Robolectric.buildActivity(CreateTelConActivity.class).setup().get();
        TextView create = screen.findViewById(R.id.tel_create);
        ((EditText) screen.findViewById(R.id.tel_con_theme)).setText("   ");
        create.performClick();
        assertNull(requests.last(TelBooksConferenceTrans.class));

        ((EditText) screen.findViewById(R.id.tel_con_theme)).setText("Retro");
        create.performClick();
        assertFalse(create.isEnabled());
        HeldRequests.reply(requests.last(TelBooksConferenceTrans.class), 500, null);
        assertTrue(create.isEnabled());
        assertNull(screen.findViewById(R.id.tem_con_number));
    }
}
