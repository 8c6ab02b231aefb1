/*
 * Robolectric tests drive GlobalSearchActivity against a SyncedDirectory that is built before each
 * test and stopped after it. A contact search is opened through startForContacts and a global
 * search through the main screen's search button. In both cases LiveServer.nextStarted hands the
 * started intent to Robolectric, which builds the activity. Results load on another thread, so the
 * helpers alternate idling the main looper with a real 20 ms sleep for up to 500 rounds, about 10
 * s, and re-read the adapter each round. Chat-search tests first send messages through the IM
 * SDK's MsgService so that the search has records to find.
 */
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
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.b.qiye.module.contact.SyncedDirectory;
import im.yixin.b.qiye.module.session.search.SessionSearcher.SessionSearchItem;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalSearchActivityTest {

    /**
     * Rebuilt for every test by sync() and stopped by stop(); its main activity is where both
     * kinds of search are launched from.
     */
    private SyncedDirectory directory;

    @Before
    public void sync() {
        directory = new SyncedDirectory();
    }

    @After
    public void stop() {
        directory.stop();
    }

    private GlobalSearchActivity openContactSearch() {
        // startForContacts launches from the directory's main activity, and nextStarted takes the
        // intent it fired; setup() then runs the built activity's lifecycle up to resumed.
        GlobalSearchActivity.startForContacts(directory.main);
        return Robolectric.buildActivity(GlobalSearchActivity.class,
                LiveServer.nextStarted(GlobalSearchActivity.class)).setup().get();
    }

    /**
     * Waits 20 ms of real time for the search's loader thread. SystemClock.sleep would only move Robolectric's
     * paused clock, so a "5 s" loop of it lasts a few real milliseconds and fails whenever the loader is slow.
     */
    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Turning the interrupt into an AssertionError fails the test instead of letting the
            // wait loop carry on with shortened pauses.
            throw new AssertionError(e);
        }
    }

    /** The contact rows once the results (loaded off the main thread) hold the given name, waiting up to 10 s. */
    private static List<String> resultsOnceShown(ListView list, String name) {
        List<String> names = new ArrayList<>();
        // 500 rounds of a 20 ms sleep give about 10 s of real time, and the loop stops early once
        // the name shows. If the name never appears, the last snapshot is returned and the
        // caller's assertion prints it.
        for (int i = 0; i < 500 && !names.contains(name); i++) {
            // Runs the main-thread work that is posted back, such as the loader handing its
            // results to the adapter.
            shadowOf(Looper.getMainLooper()).idle();
            pause();
            // Cleared every round so that the list holds only the adapter's current rows, not rows
            // gathered over several rounds.
            names.clear();
            // The list may have no adapter until the first results arrive; rows that are not
            // ContactItem are skipped by the instanceof below.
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
        ((EditText) activity.findViewById(R.id.search_view)).setText("wang");
        List<String> found = resultsOnceShown(list, "Wang Fang");
        assertTrue(found.toString(), found.contains("Wang Fang"));
        // Checks that the keyword filters the directory instead of listing every colleague.
        assertFalse(found.toString(), found.contains("Zhao Min"));
        assertEquals(android.view.View.VISIBLE, list.getVisibility());
    }

    @Test
    public void globalSearchFindsAColleagueAndANameNobodyHasShowsTheEmptyResult() {
        GlobalSearchActivity activity = openGlobalSearch();
        ListView list = (ListView) activity.findViewById(R.id.searchResultList);
        ((EditText) activity.findViewById(R.id.search_view)).setText("zhao");
        List<String> found = resultsOnceShown(list, "Zhao Min");
        assertFalse(found.toString(), found.contains("Wang Fang"));

        ((EditText) activity.findViewById(R.id.search_view)).setText("Nobody Byname");
        // Waits until the empty view is visible; it must then show the no-result text exactly once
        // while the adapter holds no rows.
        LiveServer.await(() -> activity.findViewById(R.id.empty_view).getVisibility() == android.view.View.VISIBLE);
        LiveServer.assertShownOnce(activity.findViewById(R.id.empty_view), activity.getString(R.string.search_no_result));
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Sends the texts as the signed-in account (its IM login came with the app's login) to the peer. */
    private static void sendAsMe(String peer, String... texts) {
        for (String text : texts) {
            NIMClient.getService(MsgService.class).sendMessage(
                    MessageBuilder.createTextMessage(peer, SessionTypeEnum.P2P, text), false);
        }
        // Lets the send callbacks posted to the main looper run before any search is opened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the global search, types the keyword and returns the chat rows once one shows (up to 10 s). */
    private static List<SessionSearchItem> chatRowsFor(GlobalSearchActivity activity, String keyword) {
        ListView list = (ListView) activity.findViewById(R.id.searchResultList);
        ((EditText) activity.findViewById(R.id.search_view)).setText(keyword);
        List<SessionSearchItem> rows = new ArrayList<>();
        // Unlike resultsOnceShown, rows is never cleared: the loop ends after the first round that
        // finds any chat row, so it holds that round's rows only.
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

    /** The global search, opened from the session list's search button on the main screen. */
    private GlobalSearchActivity openGlobalSearch() {
        // The click starts the activity; openGlobalSearch then builds it from the intent that
        // nextStarted fetches.
        directory.main.findViewById(R.id.search).performClick();
        return Robolectric.buildActivity(GlobalSearchActivity.class,
                LiveServer.nextStarted(GlobalSearchActivity.class)).setup().get();
    }

    @Test
    public void typedKeywordFindsTheChatHoldingIt() {
        sendAsMe(SyncedDirectory.WANG, "the walrus report is due", "lunch?");
        sendAsMe(SyncedDirectory.ZHAO, "nothing here");
        List<SessionSearchItem> rows = chatRowsFor(openGlobalSearch(), "walrus");
        assertEquals(1, rows.size());
        // Only the chat with the first peer holds the keyword, in one of its two messages, so
        // there is one row with a count of 1; the other chat's message does not match.
        assertEquals(SyncedDirectory.WANG, rows.get(0).getRecord().getSessionId());
        assertEquals(1, rows.get(0).getRecord().getCount());
    }

    @Test
    public void chatWithSeveralHitsOpensASearchWithinThatChat() {
        sendAsMe(SyncedDirectory.ZHAO, "okapi one", "okapi two");
        GlobalSearchActivity activity = openGlobalSearch();
        List<SessionSearchItem> rows = chatRowsFor(activity, "okapi");
        assertEquals(1, rows.size());
        assertEquals(2, rows.get(0).getRecord().getCount());

        ListView list = (ListView) activity.findViewById(R.id.searchResultList);
        int position = 0;
        // Finds the row's adapter position by identity, because other rows may come before it; if
        // the row were absent, the adapter would run out of positions and throw.
        while (list.getAdapter().getItem(position) != rows.get(0)) {
            position++;
        }
        // Clicking a chat with two hits opens a new GlobalSearchActivity limited to that chat; the
        // intent's option carries the session and a query that ends with the keyword.
        list.performItemClick(null, position, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GlobalSearchActivity.class.getName(), next.getComponent().getClassName());
        SearchOption option = (SearchOption) next.getSerializableExtra("EXTRA_OPTION");
        assertTrue(option.localSearch);
        assertEquals(SyncedDirectory.ZHAO, option.localSearchSession);
        assertTrue(option.query, option.query.endsWith(":okapi"));
    }

    @Test
    public void deletingALetterOfTheChatsNameInASearchWithinTheChatKeepsTheText() {
        sendAsMe(SyncedDirectory.ZHAO, "okapi one", "okapi two");
        GlobalSearchActivity activity = openGlobalSearch();
        List<SessionSearchItem> rows = chatRowsFor(activity, "okapi");
        ListView list = (ListView) activity.findViewById(R.id.searchResultList);
        int position = 0;
        while (list.getAdapter().getItem(position) != rows.get(0)) {
            position++;
        }
        list.performItemClick(null, position, 0);
        GlobalSearchActivity inChat = Robolectric.buildActivity(GlobalSearchActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        EditText search = inChat.findViewById(R.id.search_view);
        // 200 ms of looper time lets the delayed posts run that fill the field with the chat
        // prefix and the keyword.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        String shown = search.getText().toString();
        assertTrue(shown, shown.endsWith(":okapi"));
        // the chat's name is kept whole, and the keyword after it stays as typed
        search.getText().delete(1, 2);
        assertEquals(shown, search.getText().toString());
    }

    @Test
    public void blankQueryHidesTheResults() {
        GlobalSearchActivity activity = openContactSearch();
        ((EditText) activity.findViewById(R.id.search_view)).setText("   ");
        // A query of only spaces hides both the list and the empty view, so whitespace counts as
        // no query rather than as a query with no result.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.searchResultList).getVisibility());
        assertEquals(android.view.View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
    }
}
