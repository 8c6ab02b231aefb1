package im.yixin.b.qiye.module.teamsns.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.module.teamsns.model.TSTopic;
import im.yixin.b.qiye.network.http.req.TSPutFeedReqInfo;
import im.yixin.b.qiye.network.http.res.TSGetTopicListResInfo;
import im.yixin.b.qiye.network.http.trans.TSGetTopicListTrans;
import im.yixin.b.qiye.network.http.trans.TSPutFeedTrans;
import im.yixin.qiye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TeamsnsPostActivityTest {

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

    private static TSTopic topic(long id, String name) {
        TSTopic topic = new TSTopic();
        topic.setId(id);
        topic.setName(name);
        return topic;
    }

    private static View sendButton(TeamsnsPostActivity post) {
        return TeamSnsTimelineActivityTest.viewWithText(post.getWindow().getDecorView(), post.getString(R.string.teamsns_post));
    }

    private static View rowNamed(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tag_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no topic row " + name);
    }

    @Test
    public void aTopicPickedOnTheTopicScreenGoesOutWithThePost() {
        TeamsnsPostActivity post = Robolectric.buildActivity(TeamsnsPostActivity.class).setup().get();
        post.findViewById(R.id.topic_layout).performClick();
        ShadowActivity.IntentForResult open = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(TeamSnsTopicsActivity.class.getName(), open.intent.getComponent().getClassName());

        TeamSnsTopicsActivity topics = Robolectric.buildActivity(TeamSnsTopicsActivity.class, open.intent).setup().get();
        TSGetTopicListResInfo list = new TSGetTopicListResInfo();
        list.setTopics(new ArrayList<>(Arrays.asList(topic(31, "Launch"), topic(32, "Hiring"))));
        HeldRequests.reply(requests.last(TSGetTopicListTrans.class), 200, list);
        RecyclerView rows = topics.findViewById(R.id.employee_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        // a "no topic" row comes first, and the list ends with a footer
        assertEquals(4, rows.getAdapter().getItemCount());
        rowNamed(rows, "Hiring").performClick();
        assertTrue(topics.isFinishing());

        shadowOf(post).receiveResult(open.intent, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        assertEquals("Hiring", ((TextView) post.findViewById(R.id.topic_text)).getText().toString());
        ((EditText) post.findViewById(R.id.teamsns_write_post_msg_text_msg)).setText("Two openings");
        sendButton(post).performClick();
        TSPutFeedTrans put = requests.last(TSPutFeedTrans.class);
        assertEquals(Collections.singletonList(32L), ((TSPutFeedReqInfo) put.getReqData()).getTopics());
        HeldRequests.reply(put, 200, null);
    }

    @Test
    public void nothingCanBePostedEmptyOrOverFiveThousandCharacters() {
        TeamsnsPostActivity post = Robolectric.buildActivity(TeamsnsPostActivity.class).setup().get();
        assertFalse(sendButton(post).isEnabled());
        ((EditText) post.findViewById(R.id.teamsns_write_post_msg_text_msg)).setText("   ");
        assertFalse(sendButton(post).isEnabled());

        char[] longText = new char[5001];
        Arrays.fill(longText, 'a');
        ((EditText) post.findViewById(R.id.teamsns_write_post_msg_text_msg)).setText(new String(longText));
        assertTrue(sendButton(post).isEnabled());
        sendButton(post).performClick();
        HeldRequests.idle(200);
        assertNull(requests.last(TSPutFeedTrans.class));
        assertFalse(post.isFinishing());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.m_message);
        assertEquals(post.getString(R.string.teamsns_post_text_overnum, 5000), toast.getText().toString());
    }
}
