package im.yixin.b.qiye.module.teamsns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.alibaba.fastjson.JSON;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.module.teamsns.model.TSComment;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.b.qiye.network.http.req.TSPutCommentReqInfo;
import im.yixin.b.qiye.network.http.res.TSPutCommentResInfo;
import im.yixin.b.qiye.network.http.trans.TSPutCommentTrans;
import im.yixin.qiye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamSnsFeedDetailActivityTest {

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

    private static List<String> shownComments(TeamSnsFeedDetailActivity detail) {
        ListAdapter adapter = ((PullToRefreshListView) detail.findViewById(R.id.teamsns_detail_listview)).getRefreshableView().getAdapter();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TSComment) {
                texts.add(((TSComment) adapter.getItem(i)).getText());
            }
        }
        return texts;
    }

    @Test
    public void aCommentWrittenOnTheDetailGoesToTheFeedAndShowsOnceTheServerTakesIt() {
        TSFeed feed = TeamSnsTimelineActivityTest.feed(7, 10002, "Quarterly goals");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamSnsFeedDetailActivity.class);
        intent.putExtra(TeamSnsFeedDetailActivity.FEED, feed);
        TeamSnsFeedDetailActivity detail = Robolectric.buildActivity(TeamSnsFeedDetailActivity.class, intent).setup().get();

        EditText input = detail.findViewById(R.id.editTextMessage);
        input.requestFocus();
        input.setText("Great work");
        detail.findViewById(R.id.buttonSendMessage).performClick();
        TSPutCommentTrans put = requests.last(TSPutCommentTrans.class);
        assertNotNull(put);
        TSPutCommentReqInfo req = (TSPutCommentReqInfo) put.getReqData();
        assertEquals(7L, (long) req.getFeedId());
        assertEquals("Great work", JSON.parseObject(req.getContent()).getString("text"));

        TSComment comment = new TSComment();
        comment.setId(70L);
        comment.setFeedId(7);
        comment.setUid(10001L);
        comment.setText("Great work");
        TSPutCommentResInfo res = new TSPutCommentResInfo();
        res.setComment(comment);
        HeldRequests.reply(put, 200, res);
        assertEquals(List.of("Great work"), shownComments(detail));
        assertEquals("", input.getText().toString());
    }
}
