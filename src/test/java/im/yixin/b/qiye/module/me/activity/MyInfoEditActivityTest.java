/*
 * Robolectric tests of the screen that edits one field of the logged-in user's own info, run
 * against a synced directory backed by a live test server. Each test builds a fresh directory in
 * setup and stops it in teardown, so no server or local state carries over. open reaches the
 * editor as a user does, from a row on the my-info screen, then builds the activity from the
 * intent that tap started. save puts text in the box, taps the button labelled with the save
 * string and drains the looper. Asserts then read both the server's user record and the local
 * contacts table.
 */
package im.yixin.b.qiye.module.me.activity;

import static im.yixin.qiye.server.LiveServer.findByText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import im.yixin.b.qiye.model.dao.table.ContactTableHelper;
import im.yixin.b.qiye.module.contact.SyncedDirectory;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

@RunWith(RobolectricTestRunner.class)
public class MyInfoEditActivityTest {

    /**
     * Account the directory logs in as; every server lookup in these tests uses this same key.
     */
    private static final String ACCOUNT = "lee@corp.example";

    private SyncedDirectory directory;
    /**
     * The directory's own server, kept so tests can read what the server stored after a save.
     */
    private LiveServer live;

    /**
     * A new directory per test logs in afresh, so each test starts from the server's values rather
     * than an earlier test's edits.
     */
    @Before
    public void login() {
        directory = new SyncedDirectory(ACCOUNT);
        live = directory.live;
    }

    /**
     * Pairs with login: without it, each test would leave its directory's server running.
     */
    @After
    public void stop() {
        directory.stop();
    }

    /** My info's row of the card field opens the editor. */
    private MyInfoEditActivity open(String field) {
        MyCardInfoActivityTest.tapField(MyCardInfoActivityTest.openMyInfo(directory.main), field);
        // The tap only starts the editor. nextStarted hands back that intent so Robolectric can
        // build the activity it names, and the looper is idled so its setup work is done before
        // views are read.
        MyInfoEditActivity activity = Robolectric.buildActivity(MyInfoEditActivity.class,
                LiveServer.nextStarted(MyInfoEditActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Sets the whole text at once rather than typing key by key, then clicks the button found by
     * its label; idling lets the save's result reach the activity.
     */
    private static void save(MyInfoEditActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.info_edittext)).setText(text);
        findByText(activity.getWindow().getDecorView(), activity.getString(R.string.save)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editedNameIsSavedOnTheServerAndTheEditorClosesAnEmptyOneIsRefused() {
        MyInfoEditActivity activity = open("name");
        // The counter's text depends only on the name loaded from the server, before any edit.
        assertEquals("8/20", ((TextView) activity.findViewById(R.id.info_text)).getText().toString());
        // Whitespace-only input counts as empty: the editor stays open and the server keeps the
        // old name.
        save(activity, "  ");
        assertFalse(activity.isFinishing());
        assertEquals("Lee Ming", live.user(ACCOUNT).name);

        save(activity, "Lee Ming Wang");
        // The server's answer is asynchronous, so the test waits for the editor to finish before
        // reading the server and then the local contacts row, which must both show the new name.
        LiveServer.await(activity::isFinishing);
        assertEquals("Lee Ming Wang", live.user(ACCOUNT).name);
        assertEquals("Lee Ming Wang", ContactTableHelper.getContactById("10001", true).getName());
    }

    @Test
    public void nameWithEmojiPastedOverTheSelectionIsRefused() {
        EditText name = open("name").findViewById(R.id.info_edittext);
        // Selects the four characters that the paste below replaces, as a paste over a selection
        // would.
        name.setSelection(4, 8);
        // pasting "Li" and an emoji over "Ming" puts the old name back
        name.getText().replace(4, 8, "Li\uD83D\uDE00");
        assertEquals("Lee Ming", name.getText().toString());
    }

    @Test
    public void mobileIsSavedWithoutSpacesAndOtherCharactersAreRefused() {
        MyInfoEditActivity activity = open("mobile");
        // titled as the row the user tapped (the company's name for the field, not the bound mobile's)
        assertEquals("Phone", activity.getSupportActionBar().getTitle().toString());
        // Parentheses are refused outright, unlike the spaces below, which are stripped.
        save(activity, "(12)345");
        assertFalse(activity.isFinishing());

        save(activity, "138 0000 1111");
        LiveServer.await(activity::isFinishing);
        // The spaces are removed before the number is stored, so the server holds the eleven
        // digits joined.
        assertEquals("13800001111", live.user(ACCOUNT).phone);

        // my card shows the new phone (once its answer is in), and so does the contacts a colleague's card reads (wang, logged in next)
        ProfileCardActivity.start(directory.main, SyncedDirectory.ME, true);
        ProfileCardActivity card = Robolectric.buildActivity(ProfileCardActivity.class,
                LiveServer.nextStarted(ProfileCardActivity.class)).setup().get();
        ListView rows = card.findViewById(R.id.list_view);
        // The card's answer arrives later, so each poll scrolls to the last row and idles until
        // some row shows the new number.
        LiveServer.await(() -> {
            rows.setSelection(rows.getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            return LiveServer.shows(rows, "13800001111");
        });
        // Switching the server to a second account and opening its main screen syncs that
        // account's contacts; the wait passes only once the first account's row there holds the
        // new mobile.
        Robolectric.buildActivity(MainActivity.class, live.switchTo("wang@corp.example")).setup();
        LiveServer.await(() -> ContactTableHelper.getContactById(SyncedDirectory.ME, true) != null
                && "13800001111".equals(ContactTableHelper.getContactById(SyncedDirectory.ME, true).getMobile()));
    }
}
