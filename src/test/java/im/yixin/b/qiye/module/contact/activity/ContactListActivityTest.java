/*
 * Drives the contact tree screen against the live test server, starting each test from a fresh
 * login as lee and stopping the server afterwards. The main test opens the top level, taps into
 * Engineering and opens a colleague's card. It then logs other accounts in one after another
 * through treeOf and checks that each finds itself in its own department. rowsOnceShown polls the
 * list, because the rows fill from a loader thread.
 */
package im.yixin.b.qiye.module.contact.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.SyncedDirectory;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactListActivityTest {

    private SyncedDirectory directory;

    @Before
    public void sync() {
        // Rebuilt before every test, so each test starts from lee's newly synced directory.
        directory = new SyncedDirectory();
    }

    @After
    public void stop() {
        directory.stop();
    }

    /** The row names once the list (loaded off the main thread) shows the given name, waiting up to 5 s. */
    private static List<String> rowsOnceShown(ListView list, String name) {
        List<String> names = new ArrayList<>();
        // 250 rounds of 20 ms give the 5 s limit. The loop stops early once the name shows; on
        // timeout it returns the last rows, which the caller's assertion message then prints.
        for (int i = 0; i < 250 && !names.contains(name); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // real time for the loader thread: SystemClock.sleep only moves the paused clock
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
            names.clear();
            for (int r = 0; list.getAdapter() != null && r < list.getAdapter().getCount(); r++) {
                Object item = list.getAdapter().getItem(r);
                // Non-contact rows are kept as "-" so that each index still matches the adapter
                // position passed to performItemClick.
                names.add(item instanceof ContactItem ? ((ContactItem) item).getContact().getDisplayName() : "-");
            }
        }
        return names;
    }

    @Test
    public void walksTheDepartmentTreeOpensAColleaguesCardAndTheNextAccountGetsItsCompanysTree() {
        ContactListActivity.start(directory.main);
        // Robolectric does not launch started activities itself, so the screen is built from the
        // intent that start sent.
        ActivityController<ContactListActivity> screen = Robolectric.buildActivity(ContactListActivity.class,
                LiveServer.nextStarted(ContactListActivity.class)).setup();
        ContactListActivity activity = screen.get();
        ListView list = (ListView) activity.findViewById(R.id.contact_list_view);
        List<String> top = rowsOnceShown(list, "Engineering");
        assertTrue(top.toString(), top.contains("Sales"));
        assertTrue(top.toString(), top.contains("Engineering"));

        // lastIndexOf picks the last row named Engineering when more than one shows.
        list.performItemClick(null, top.lastIndexOf("Engineering"), 0);
        List<String> engineering = rowsOnceShown(list, "Wang Fang");
        assertTrue(engineering.toString(), engineering.contains("Wang Fang"));
        // the account logged in is in its own department too
        assertTrue(engineering.toString(), engineering.contains("Lee Ming"));
        assertTrue(engineering.toString(), !engineering.contains("Zhao Min"));

        list.performItemClick(null, engineering.indexOf("Wang Fang"), 0);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfileCardActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(SyncedDirectory.WANG, card.getStringExtra(ProfileCardActivity.EXTRA_ID));

        // lee synced the directory and leaves it for Settings; wang, logged in after lee's logout, syncs it from the start
        screen.pause().stop().destroy();
        screen = treeOf("wang@corp.example");
        list = screen.get().findViewById(R.id.contact_list_view);
        top = rowsOnceShown(list, "Engineering");
        assertTrue(top.toString(), top.contains("Sales"));
        list.performItemClick(null, top.lastIndexOf("Engineering"), 0);
        engineering = rowsOnceShown(list, "Lee Ming");
        assertTrue(engineering.toString(), engineering.contains("Lee Ming"));
        assertTrue(engineering.toString(), engineering.contains("Wang Fang"));

        // chen (in the company itself), zhao (in Sales), then chen again: each finds itself in its department
        for (String[] account : new String[][]{{"chen@corp.example", null, "Chen Jie"},
                {"zhao@corp.example", "Sales", "Zhao Min"}, {"chen@corp.example", null, "Chen Jie"}}) {
            screen.pause().stop().destroy();
            screen = treeOf(account[0]);
            list = screen.get().findViewById(R.id.contact_list_view);
            if (account[1] != null) {
                list.performItemClick(null, rowsOnceShown(list, account[1]).lastIndexOf(account[1]), 0);
            }
            List<String> rows = rowsOnceShown(list, account[2]);
            assertTrue(account[0] + " " + rows, rows.contains(account[2]));
        }
    }

    /**
     * Reads the contact through getContactFromDB, so this checks what the login sync stored.
     */
    @Test
    public void syncedColleagueKeepsHerSex() {
        // wang is a woman (2), not her state (1)
        assertEquals(2, ContactsDataCache.getInstance().getContactFromDB(SyncedDirectory.WANG, false).getSex());
    }

    /** The contact tree of the account, logged in after the one before logged out. */
    private ActivityController<ContactListActivity> treeOf(String account) {
        // switchTo gives the main screen's intent for the next account after the current one logs
        // out. The tree is started from that new main screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, directory.live.switchTo(account)).setup().get();
        ContactListActivity.start(main);
        return Robolectric.buildActivity(ContactListActivity.class, LiveServer.nextStarted(ContactListActivity.class)).setup();
    }
}
