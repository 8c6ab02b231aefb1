package im.yixin.b.qiye.module.teamsns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.module.teamsns.cache.FeedDraftCache;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.widget.listview.SnsListview;
import im.yixin.b.qiye.network.http.req.TSGetFeedListReqInfo;
import im.yixin.b.qiye.network.http.req.TSPutFeedReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetFeedListResInfo;
import im.yixin.b.qiye.network.http.trans.TSGetFeedListTrans;
import im.yixin.b.qiye.network.http.trans.TSPutFeedTrans;
import im.yixin.qiye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamSnsTimelineActivityTest {

    private HeldRequests requests;

    @Before
    public void setUp() {
        AccountPrefs.setAccount("10001");
        AppState.loadSettings();
        requests = new HeldRequests();
    }

    @After
    public void tearDown() {
        requests.close();
    }

    static TSFeed feed(long id, long uid, String text) {
        TSFeed feed = new TSFeed();
        feed.setId(id);
        feed.setUid(uid);
        feed.setCreateTime(1700000000000L + id);
        feed.setContent("{\"text\":\"" + text + "\",\"images\":[]}");
        return feed;
    }

    static List<String> shownFeedTexts(Activity timeline) {
        ListAdapter adapter = ((SnsListview) timeline.findViewById(R.id.teamsns_listview)).getRefreshableView().getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TSFeed) {
                texts.add(((TSFeed) adapter.getItem(i)).getText());
            }
        }
        return texts;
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
    public void theTimelineShowsTheTeamsFeedsAndAPostLandsOnTopUntilTheServerTakesIt() {
        TeamSnsTimelineActivity timeline = Robolectric.buildActivity(TeamSnsTimelineActivity.class).setup().get();
        TSGetFeedListTrans load = requests.last(TSGetFeedListTrans.class);
        assertNotNull(load);
        assertEquals(0L, (long) ((TSGetFeedListReqInfo) load.getReqData()).getTime());
        TSGetFeedListResInfo page = new TSGetFeedListResInfo();
        page.setFeeds(new ArrayList<>(Arrays.asList(feed(7, 10002, "Quarterly goals"), feed(6, 10003, "Welcome Ann"))));
        HeldRequests.reply(load, 200, page);
        assertEquals(Arrays.asList("Quarterly goals", "Welcome Ann"), shownFeedTexts(timeline));

        TeamsnsPostActivity post = Robolectric.buildActivity(TeamsnsPostActivity.class).setup().get();
        ((EditText) post.findViewById(R.id.teamsns_write_post_msg_text_msg)).setText("Launch on Friday");
        viewWithText(post.getWindow().getDecorView(), post.getString(R.string.teamsns_post)).performClick();
        // the post screen closes a moment after sending
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(post.isFinishing());

        TSPutFeedTrans put = requests.last(TSPutFeedTrans.class);
        TSPutFeedReqInfo req = (TSPutFeedReqInfo) put.getReqData();
        assertEquals("Launch on Friday", JSON.parseObject(req.getContent()).getString("text"));
        assertEquals(Arrays.asList("Launch on Friday", "Quarterly goals", "Welcome Ann"), shownFeedTexts(timeline));
        assertEquals(1, FeedDraftCache.getInstance().getDraftFeedList().size());

        HeldRequests.reply(put, 200, null);
        assertEquals(0, FeedDraftCache.getInstance().getDraftFeedList().size());
    }
}
