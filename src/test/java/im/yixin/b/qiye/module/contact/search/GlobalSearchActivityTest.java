package im.yixin.b.qiye.module.contact.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.b.qiye.module.contact.SyncedDirectory;
import im.yixin.b.qiye.module.session.search.SessionSearcher.SessionSearchItem;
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
        NIMClient.getService(AuthService.class).logout();
    }

    private static GlobalSearchActivity openContactSearch() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        GlobalSearchActivity.startForContacts(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(GlobalSearchActivity.class, intent).setup().get();
    }

    /**
     * Waits 20 ms of real time for the search's loader thread. SystemClock.sleep would only move Robolectric's
     * paused clock, so a "5 s" loop of it lasts a few real milliseconds and fails whenever the loader is slow.
     */
    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The contact rows once the results (loaded off the main thread) hold the given name, waiting up to 10 s. */
    private static List<String> resultsOnceShown(ListView list, String name) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 500 && !names.contains(name); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pause();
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

    /** Signs the IM account of SyncedDirectory.ME in and sends the texts to the peer. */
    private static void sendAsMe(String peer, String... texts) {
        NIMClient.getService(AuthService.class).login(new LoginInfo(SyncedDirectory.ME, "t"));
        for (String text : texts) {
            NIMClient.getService(MsgService.class).sendMessage(
                    MessageBuilder.createTextMessage(peer, SessionTypeEnum.P2P, text), false);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the global search, types the keyword and returns the chat rows once one shows (up to 10 s). */
    private static List<SessionSearchItem> chatRowsFor(GlobalSearchActivity activity, String keyword) {
        ListView list = (ListView) activity.findViewById(R.id.searchResultList);
        ((EditText) activity.findViewById(R.id.search_view)).setText(keyword);
        List<SessionSearchItem> rows = new ArrayList<>();
        for (int i = 0; i < 500 && rows.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            pause();
            for (int r = 0; list.getAdapter() != null && r < list.getAdapter().getCount(); r++) {
                if (list.getAdapter().getItem(r) instanceof SessionSearchItem) {
                    rows.add((SessionSearchItem) list.getAdapter().getItem(r));
                }
            }
        }
        return rows;
    }

    private static GlobalSearchActivity openGlobalSearch() {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        GlobalSearchActivity.start(host);
        return Robolectric.buildActivity(GlobalSearchActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void typedKeywordFindsTheChatHoldingIt() {
        sendAsMe(SyncedDirectory.ANN, "the walrus report is due", "lunch?");
        sendAsMe(SyncedDirectory.BOB, "nothing here");
        List<SessionSearchItem> rows = chatRowsFor(openGlobalSearch(), "walrus");
        assertEquals(1, rows.size());
        assertEquals(SyncedDirectory.ANN, rows.get(0).getRecord().getSessionId());
        assertEquals(1, rows.get(0).getRecord().getCount());
    }

    @Test
    public void chatWithSeveralHitsOpensASearchWithinThatChat() {
        sendAsMe(SyncedDirectory.BOB, "okapi one", "okapi two");
        GlobalSearchActivity activity = openGlobalSearch();
        List<SessionSearchItem> rows = chatRowsFor(activity, "okapi");
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getRecord().getCount());

        ListView list = (ListView) activity.findViewById(R.id.searchResultList);
        int position = 0;
        while (list.getAdapter().getItem(position) != rows.get(0)) {
            position++;
        }
        list.performItemClick(null, position, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GlobalSearchActivity.class.getName(), next.getComponent().getClassName());
        SearchOption option = (SearchOption) next.getSerializableExtra("EXTRA_OPTION");
        assertTrue(option.localSearch);
        assertEquals(SyncedDirectory.BOB, option.localSearchSession);
        assertTrue(option.query, option.query.endsWith(":okapi"));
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
