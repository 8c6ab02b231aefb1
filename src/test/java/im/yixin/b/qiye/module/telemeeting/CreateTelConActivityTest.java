package im.yixin.b.qiye.module.telemeeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.b.qiye.network.http.res.TelBookConferenceResInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
        ((EditText) screen.findViewById(R.id.tel_con_theme)).setText(theme);
        assertTrue(create.isEnabled());
        create.performClick();
        LiveServer.await(() -> screen.findViewById(R.id.tem_con_number) != null
                && !((TextView) screen.findViewById(R.id.tem_con_number)).getText().toString().isEmpty());
        return screen;
    }

    /** The first meeting of the booked meetings list, once it is loaded. */
    static TelBookConferenceResInfo firstBooked() {
        OrderedActivity screen = Robolectric.buildActivity(OrderedActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.tel_booked_meeting);
        LiveServer.await(() -> first(list) != null);
        return first(list);
    }

    private static TelBookConferenceResInfo first(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof TelBookConferenceResInfo) {
                return (TelBookConferenceResInfo) list.getAdapter().getItem(i);
            }
        }
        return null;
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
