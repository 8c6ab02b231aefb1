package im.yixin.b.qiye.module.teamsns.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.view.View;
import android.widget.ListAdapter;

import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.teamsns.cache.FeedListCache;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.widget.listview.SnsListview;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamSnsTimelineActivityTest {

    static final String LEE = "lee@corp.example";

    private LiveServer live;

    @Before
    public void setUp() {
        live = startAsLee();
    }

    @After
    public void tearDown() {
        closeScreens();
        live.stop();
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /** Builds and shows a screen, destroyed when the test ends (alive, it would take the next test's results). */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    static <T extends Activity> T open(Class<T> type) {
        return open(type, null);
    }

    static void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
    }

    /** Starts the server and logs Lee in. */
    static LiveServer startAsLee() {
        // a fresh run: the first page a previous test loaded stays in memory, where a new process has none
        FeedListCache.getInstance().clearCacheFeedList();
        LiveServer live = new LiveServer();
        main = live.login(LEE);
        return live;
    }

    /** The main screen's intent of the last login (startAsLee). */
    private static Intent main;

    static List<TSFeed> shownFeeds(Activity timeline) {
        ListAdapter adapter = ((SnsListview) timeline.findViewById(R.id.teamsns_listview)).getRefreshableView().getAdapter();
        List<TSFeed> feeds = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TSFeed) {
                feeds.add((TSFeed) adapter.getItem(i));
            }
        }
        return feeds;
    }

    static List<String> shownFeedTexts(Activity timeline) {
        List<String> texts = new ArrayList<>();
        for (TSFeed feed : shownFeeds(timeline)) {
            texts.add(feed.getText());
        }
        return texts;
    }

    /** Opens the timeline from the work tab's team feeds app and waits for the server's first page (the refresh it starts with ends). */
    static TeamSnsTimelineActivity openTimeline() {
        LiveServer.openWorkApp(open(MainActivity.class, main), "Team Feeds");
        TeamSnsTimelineActivity timeline = open(TeamSnsTimelineActivity.class, LiveServer.nextStarted(TeamSnsTimelineActivity.class));
        LiveServer.await(() -> !shownFeeds(timeline).isEmpty() && !timeline.mListView.isRefreshing());
        return timeline;
    }

    @Test
    public void theTimelineShowsTheTeamsFeedsNewestFirstWithTheirCommentsAndTopics() {
        TeamSnsTimelineActivity timeline = openTimeline();
        assertEquals(Arrays.asList("Quarterly goals are out", "Two openings in Sales", "The office is closed on Friday"),
                shownFeedTexts(timeline));
        // its title, and the post button where a finger reaches it
        LiveServer.assertShownOnce(timeline.getWindow().getDecorView(), timeline.getString(R.string.teamsns_title));
        LiveServer.assertOnScreen(timeline.mActionPostView);
        TSFeed goals = shownFeeds(timeline).get(0);
        assertEquals(10002L, (long) goals.getUid());
        assertEquals(1, goals.getTextCommentCount());
        assertEquals("Thanks, looks good", goals.getComments().getTexts().get(0).getText());
        assertEquals("Launch", goals.getTopics().get(0).getName());

        // its row on screen: the text once, its topic, and the like and comment controls
        ListView rows = ((SnsListview) timeline.findViewById(R.id.teamsns_listview)).getRefreshableView();
        LiveServer.assertShownOnce(rows, "Quarterly goals are out");
        View row = LiveServer.findByText(rows, "Quarterly goals are out");
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        // scrolled to the top of the list, whole in the window
        rows.scrollListBy(row.getTop());
        shadowOf(Looper.getMainLooper()).idle();
        row = rows.getChildAt(0);
        LiveServer.assertShownOnce(row, "Launch");
        LiveServer.assertOnScreen(row.findViewById(R.id.like_layout));
        LiveServer.assertShownOnce(row, "1");
    }
}
