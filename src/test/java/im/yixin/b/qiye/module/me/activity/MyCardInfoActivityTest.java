/*
 * Opens one's own profile card from the logged-in main screen of a synced directory and follows
 * its edit button to my info. It then reads or taps the rows of that screen's list by card field
 * name. openMyInfo and tapField are public static, so other tests, such as the mobile rebinding
 * one, reuse them to reach a field's screen. The directory is built inside each test and stopped
 * after it.
 */
package im.yixin.b.qiye.module.me.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import im.yixin.b.qiye.module.contact.SyncedDirectory;
import im.yixin.b.qiye.module.contact.card.ProfileCardActivity;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.module.me.ProfileEditField;
import im.yixin.qiye.module.me.SortableProfileField;
import im.yixin.qiye.server.LiveServer;

@RunWith(RobolectricTestRunner.class)
public class MyCardInfoActivityTest {

    /**
     * Assigned by the test itself rather than in a setup method; the after-hook stops whichever
     * directory the test built.
     */
    private SyncedDirectory directory;

    @After
    public void stop() {
        directory.stop();
    }

    /** One's own card, as the contact tree opens it; its edit button opens my info, once its rows are built. */
    public static MyCardInfoActivity openMyInfo(MainActivity main) {
        ProfileCardActivity.start(main, SyncedDirectory.ME, true);
        ProfileCardActivity card = Robolectric.buildActivity(ProfileCardActivity.class,
                LiveServer.nextStarted(ProfileCardActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        card.findViewById(R.id.right_btn).performClick();
        MyCardInfoActivity info = Robolectric.buildActivity(MyCardInfoActivity.class,
                LiveServer.nextStarted(MyCardInfoActivity.class)).setup().get();
        // Waits until the list has at least one field row, so callers never tap before the card's
        // fields are in place.
        LiveServer.await(() -> !fields(info).isEmpty());
        return info;
    }

    /** The card fields my info shows a row for, in order. */
    static List<String> fields(MyCardInfoActivity info) {
        ListView list = info.findViewById(R.id.listview);
        List<String> fields = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SortableProfileField row = (SortableProfileField) list.getAdapter().getItem(i);
            // Rows without a field item are skipped, so the result lists only field rows, in
            // adapter order.
            if (row.getFieldItem() != null) {
                fields.add(row.getFieldItem().getField());
            }
        }
        return fields;
    }

    /** Taps the row of the card field. */
    public static void tapField(MyCardInfoActivity info, String field) {
        ListView list = info.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            SortableProfileField row = (SortableProfileField) list.getAdapter().getItem(i);
            if (row.getFieldItem() != null && field.equals(row.getFieldItem().getField())) {
                // performItemClick needs a row view; getView with a null convert view builds one
                // for that position before the click reaches the list's item listener.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
                return;
            }
        }
        // A missing field fails with the list of fields that were there, which shows what the card
        // offered.
        throw new AssertionError("no row " + field + " in " + fields(info));
    }

    @Test
    public void myInfoShowsTheCompanysCardFieldsAndOpensTheEditorForTheName() {
        directory = new SyncedDirectory();
        MyCardInfoActivity info = openMyInfo(directory.main);
        // the company's card fields (501), in their order
        assertEquals(List.of("name", "position", "department", "mobile", "bindMobile", "email"), fields(info));

        tapField(info, "name");
        Intent next = LiveServer.nextStarted(MyInfoEditActivity.class);
        assertEquals(ProfileEditField.NAME.getId(), next.getStringExtra("EXTRA_ID"));
        // The editor receives the name field's id under EXTRA_ID and the current value under
        // EXTRA_DATE.
        assertEquals("Lee Ming", next.getStringExtra("EXTRA_DATE"));
    }
}
