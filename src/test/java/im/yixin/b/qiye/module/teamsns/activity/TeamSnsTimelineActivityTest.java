package im.yixin.b.qiye.module.teamsns.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamSnsTimelineActivityTest {

    static final String LEE = "lee@corp.example";

    private LiveServer live;

    @Before
    public void setUp() {
        live = new LiveServer();
        live.login(LEE);
    }

    @After
    public void tearDown() {
        live.stop();
    }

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

    /** Opens the timeline and waits for the server's first page. */
    static TeamSnsTimelineActivity openTimeline() {
        TeamSnsTimelineActivity timeline = Robolectric.buildActivity(TeamSnsTimelineActivity.class).setup().get();
        LiveServer.await(() -> !shownFeeds(timeline).isEmpty() && shownFeeds(timeline).get(0).getId() > 0);
        return timeline;
    }

    public static View viewWithText(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theTimelineShowsTheTeamsFeedsNewestFirstWithTheirCommentsAndTopics() {
        TeamSnsTimelineActivity timeline = openTimeline();
        assertEquals(Arrays.asList("Quarterly goals are out", "Two openings in Sales", "The office is closed on Friday"),
                shownFeedTexts(timeline));
        TSFeed goals = shownFeeds(timeline).get(0);
        assertEquals(10002L, (long) goals.getUid());
        assertEquals(1, goals.getTextCommentCount());
        assertEquals("Thanks, looks good", goals.getComments().getTexts().get(0).getText());
        assertEquals("Launch", goals.getTopics().get(0).getName());
    }
}
