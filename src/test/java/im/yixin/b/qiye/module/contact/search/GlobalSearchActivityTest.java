package im.yixin.b.qiye.module.contact.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.ListView;

import im.yixin.b.qiye.module.contact.SyncedDirectory;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.qiye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchActivityTest {

    private SyncedDirectory directory;

    @Before
    public void sync() {
        directory = new SyncedDirectory();
    }

    @After
    public void stop() {
        directory.requests.stop();
    }

    private static GlobalSearchActivity openContactSearch() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        GlobalSearchActivity.startForContacts(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(GlobalSearchActivity.class, intent).setup().get();
    }

    /** The contact rows once the results (loaded off the main thread) hold the given name, waiting up to 5 s. */
    private static List<String> resultsOnceShown(ListView list, String name) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 250 && !names.contains(name); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(20);
            names.clear();
            for (int r = 0; list.getAdapter() != null && r < list.getAdapter().getCount(); r++) {
                Object item = list.getAdapter().getItem(r);
                if (item instanceof ContactItem) {
                    names.add(((ContactItem) item).getContact().getDisplayName());
                }
            }
        }
        return names;
    }

    @Test
    public void typingANameFindsTheColleagueOnly() {
        GlobalSearchActivity activity = openContactSearch();
        ListView list = (ListView) activity.findViewById(R.id.searchResultList);
        ((EditText) activity.findViewById(R.id.search_view)).setText("ann");
        List<String> found = resultsOnceShown(list, "Ann Lee");
        assertTrue(found.toString(), found.contains("Ann Lee"));
        assertFalse(found.toString(), found.contains("Bob Stone"));
        assertEquals(android.view.View.VISIBLE, list.getVisibility());
    }

    @Test
    public void blankQueryHidesTheResults() {
        GlobalSearchActivity activity = openContactSearch();
        ((EditText) activity.findViewById(R.id.search_view)).setText("   ");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.searchResultList).getVisibility());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
    }
}
