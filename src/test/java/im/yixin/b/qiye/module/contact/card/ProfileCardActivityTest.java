/*
 * Drives a colleague's profile card against the live test server. The first test, logged in as
 * lee, checks the card's header, field rows and phone row layout. It then stars Wang as a frequent
 * contact and checks that the contact selector lists her. The second test logs in as zhao, sets a
 * remark through the card's more screen and the edit screen, and checks that the contact tree
 * shows the remark in place of her name. Each test builds its own SyncedDirectory, and the After
 * method stops its server.
 */
package im.yixin.b.qiye.module.contact.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.SyncedDirectory;
import im.yixin.b.qiye.module.contact.activity.ContactListActivity;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.model.Contact;
import im.yixin.b.qiye.module.me.activity.MyInfoEditActivity;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.biz.qiye.module.selector.SelectorFactory;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfileCardActivityTest {

    /**
     * Assigned inside each test rather than in a Before method, because the tests log in as
     * different accounts; stop relies on it being set.
     */
    private SyncedDirectory directory;

    @After
    public void stop() {
        directory.stop();
    }

    private ProfileCardActivity open(String userId) {
        ProfileCardActivity.start(directory.main, userId, true);
        // The card is built by hand from the intent that start sent. The main looper is then idled
        // so that posted work runs before the caller reads views.
        ProfileCardActivity activity = Robolectric.buildActivity(ProfileCardActivity.class,
                LiveServer.nextStarted(ProfileCardActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The contact rows' names once they hold the given name (the list loads off the main thread). */
    private static List<String> rowsOnceShown(ListView list, String name) {
        List<String> names = new ArrayList<>();
        // idleUntil reruns the check for up to 10 000 ms, rebuilding the list on each pass, so a
        // timeout's message shows the last rows seen. Non-contact rows are dropped here, so these
        // indexes do not match adapter positions.
        assertTrue(names.toString(), HeldRequests.idleUntil(() -> {
            names.clear();
            for (int r = 0; list.getAdapter() != null && r < list.getAdapter().getCount(); r++) {
                Object row = list.getAdapter().getItem(r);
                if (row instanceof ContactItem) {
                    names.add(((ContactItem) row).getContact().getDisplayName());
                }
            }
            return names.contains(name);
        }, 10_000));
        return names;
    }

    /** Whether a and b stand side by side in the window: their heights overlap. */
    private static boolean sameLine(View a, View b) {
        int[] at = new int[2];
        int[] bt = new int[2];
        a.getLocationInWindow(at);
        b.getLocationInWindow(bt);
        // Two vertical spans overlap when each starts above the other's end. For example, tops 100
        // and 120 with heights 40 and 30 overlap, since 100 < 150 and 120 < 140.
        return at[1] < bt[1] + b.getHeight() && bt[1] < at[1] + a.getHeight();
    }

    @Test
    public void cardShowsColleagueAndStarMakesThemAFrequentContactInTheSelector() {
        directory = new SyncedDirectory();
        ProfileCardActivity card = open(SyncedDirectory.WANG);
        // the header shows her name, the card's buttons stand below the list, and the star takes a tap
        View window = card.getWindow().getDecorView();
        TextView name = card.findViewById(R.id.card_name);
        assertEquals("Wang Fang", name.getText().toString());
        LiveServer.assertOnScreen(name);
        LiveServer.assertShownOnce(window, card.getString(R.string.card_enter_im));
        // the company's card fields give the rows: her position among them
        ListView rows = card.findViewById(R.id.list_view);
        LiveServer.assertShownOnce(rows, "Team Lead");
        // a phone row is one line: the number, its message and call pictures at its end
        View number = LiveServer.findByText(rows, "13800000002");
        // Both pictures must be shown and must share the number's line.
        for (View picture : new View[] {rows.findViewById(R.id.iv_msg), rows.findViewById(R.id.iv_phone)}) {
            LiveServer.assertOnScreen(picture);
            assertTrue(picture + " off the number's line", sameLine(number, picture));
        }

        LiveServer.tap(card.findViewById(R.id.btn_set_often));
        // The star is saved asynchronously, so the test waits for exactly one frequent contact
        // before reading it.
        LiveServer.await(() -> ContactTableHelper.getOftenContacts().size() == 1);
        List<Contact> often = ContactTableHelper.getOftenContacts();
        assertEquals(SyncedDirectory.WANG, often.get(0).getUserId());

        // the main screen's menu item "send team message" opens the contact selector
        SelectorFactory.launch(directory.main, SelectorFactory.createContactSelector(), 101);
        ContactSelectActivity selector = Robolectric.buildActivity(ContactSelectActivity.class,
                LiveServer.nextStarted(ContactSelectActivity.class)).setup().get();
        List<String> names = rowsOnceShown((ListView) selector.findViewById(R.id.contact_list_view), "Wang Fang");
        // Wang is listed, but Zhao, who sits in Sales, is not.
        assertTrue(names.toString(), !names.contains("Zhao Min"));
    }

    @Test
    public void remarkNameSetOnTheCardShowsInTheNextList() {
        // zhao signs in here because the remark is written to this account's own database. Other
        // tests that log in as lee still expect Wang's own name.
        directory = new SyncedDirectory("zhao@corp.example");
        ProfileCardActivity card = open(SyncedDirectory.WANG);
        LiveServer.findByText(card.getWindow().getDecorView(), card.getString(R.string.card_more)).performClick();
        // The more screen and, next, the edit screen are each built from the intent that the tap
        // started.
        CardMoreActivity more = Robolectric.buildActivity(CardMoreActivity.class,
                LiveServer.nextStarted(CardMoreActivity.class)).setup().get();
        LiveServer.assertShownOnce(more.getWindow().getDecorView(), more.getString(R.string.card_more));
        LiveServer.tap(more.findViewById(R.id.remark_content));
        MyInfoEditActivity edit = Robolectric.buildActivity(MyInfoEditActivity.class,
                LiveServer.nextStarted(MyInfoEditActivity.class)).setup().get();
        ((EditText) edit.findViewById(R.id.info_edittext)).setText("Fangfang");
        LiveServer.findByText(edit.getWindow().getDecorView(), edit.getString(R.string.save)).performClick();
        // The tree is opened only after the remark has reached the database.
        LiveServer.await(() -> "Fangfang".equals(
                ContactsDataCache.getInstance().getContactFromDB(SyncedDirectory.WANG, true).getRemarkName()));

        ContactListActivity.start(directory.main);
        ContactListActivity tree = Robolectric.buildActivity(ContactListActivity.class,
                LiveServer.nextStarted(ContactListActivity.class)).setup().get();
        ListView list = (ListView) tree.findViewById(R.id.contact_list_view);
        // The top level is scanned only after more than two rows show. Engineering is then found
        // by its display name rather than by a fixed position.
        LiveServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        for (int r = 0; r < list.getAdapter().getCount(); r++) {
            if (list.getAdapter().getItem(r) instanceof ContactItem && "Engineering".equals(
                    ((ContactItem) list.getAdapter().getItem(r)).getContact().getDisplayName())) {
                list.performItemClick(null, r, 0);
                break;
            }
        }
        // Wang's row must now carry the remark name in place of "Wang Fang".
        List<String> names = rowsOnceShown(list, "Fangfang");
        assertTrue(names.toString(), !names.contains("Wang Fang"));
    }
}
