/*
 * Runs the whole feedback path against a live local server: the help screen's new-feedback button
 * opens the form, the text and a type are entered and submitted, then the test checks the request
 * the app sent and that the server's my-feedback page lists the text. A RemoteReceiver bound
 * during the test collects each CreateFeedbackTrans that the app delivers as a remote payload,
 * which is how the test sees both the request and its outcome. The receiver is unbound after each
 * test, and the server is stopped in finally even when an assertion fails.
 */
package im.yixin.b.qiye.module.settings.activity;

import static im.yixin.qiye.server.LiveServer.findByText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.network.http.req.CreateFeedbackReqInfo;
import im.yixin.b.qiye.network.http.trans.CreateFeedbackTrans;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;
import im.yixin.qiye.server.QiyeServer;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;

@RunWith(RobolectricTestRunner.class)
public class CreateFeedbackActivityTest {

    /**
     * Filled by the receiver in delivery order; the test reads only its first entry.
     */
    private final List<CreateFeedbackTrans> sent = new ArrayList<>();
    private final RemoteReceiver receiver = new RemoteReceiver() {
        @Override
        public void onReceive(Remote remote) {
            // Other payloads sent through the same channel are ignored.
            if (remote.getPayload() instanceof CreateFeedbackTrans) {
                sent.add((CreateFeedbackTrans) remote.getPayload());
            }
        }
    };

    @After
    public void unbind() {
        receiver.bind(false);
    }

    @Test
    public void feedbackIsSentWithItsTypeAndTheUploadedLogsAndTheFormCloses() throws Exception {
        LiveServer live = new LiveServer();
        try {
            live.login("lee@corp.example");
            // Bound before the form opens so the transaction made by the submit is caught.
            receiver.bind(true);

            // "New feedback" on the help page opens the form
            FeedbackActivity help = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            LiveServer.tap(help.findViewById(R.id.txt_create_feedback));
            Intent form = LiveServer.nextStarted(CreateFeedbackActivity.class);
            CreateFeedbackActivity activity = Robolectric.buildActivity(CreateFeedbackActivity.class, form).setup().get();
            assertEquals(activity.getString(R.string.create_feedback_title), activity.getSupportActionBar().getTitle().toString());
            EditText field = activity.findViewById(R.id.et_input_feedback);
            LiveServer.assertOnScreen(field);
            assertEquals(activity.getString(R.string.feedback_input_hint), field.getHint().toString());
            // each kind shows its whole word
            for (int kind : new int[] {R.id.rbtn_1, R.id.rbtn_2, R.id.rbtn_3, R.id.rbtn_4}) {
                RadioButton button = activity.findViewById(kind);
                LiveServer.assertOnScreen(button);
                assertEquals(1, button.getLineCount());
                // The label's width, measured with the button's own paint, must fit in the width
                // left after the left padding, which for a radio button includes its mark, so the
                // word is not cut.
                assertTrue(button.getWidth() - button.getTotalPaddingLeft() >= button.getPaint().measureText(button.getText().toString()));
            }
            field.setText("search is slow");
            // The limit hint is updated by setting the text alone, before any submit.
            assertEquals("486", ((TextView) activity.findViewById(R.id.txt_limit_hint)).getText().toString());
            LiveServer.tap(activity.findViewById(R.id.rbtn_3));
            TextView submit = findByText(activity.getWindow().getDecorView(), activity.getString(R.string.feedback_submit));
            assertTrue(submit.isEnabled());
            // The submit button is found by its text rather than an id, and must be enabled once
            // text and a type are set.
            LiveServer.tap(submit);

            // the server keeps it and the form closes with the app's thanks
            LiveServer.await(activity::isFinishing);
            // The thanks toast uses its own view, so its text is found by searching that view.
            assertNotNull(findByText(ShadowToast.getLatestToast().getView(), activity.getString(R.string.auto_gen_stringid316)));
            CreateFeedbackTrans sent = this.sent.get(0);
            assertTrue(sent.isSuccess());
            CreateFeedbackReqInfo req = (CreateFeedbackReqInfo) sent.getReqData();
            assertEquals("search is slow", req.getFeedContent());
            // The third radio button tapped above arrives on the request as type 3.
            assertEquals(3, req.getFeedType());
            // The request must carry a log URL, showing the logs were uploaded before it was sent.
            assertNotNull(req.getLogUrl());

            // "My feedback" opens the server's page (559), which lists what the user sent
            FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
            // A fresh help screen, checked by its visible label.
            assertTrue(LiveServer.shows(feedback.getWindow().getDecorView(), "New feedback"));
            feedback.findViewById(R.id.item_my_feedback).performClick();
            Intent page = LiveServer.nextStarted(CommonWebView.class);
            String url = ((YXWebViewFragment.Option) page.getSerializableExtra(CommonWebView.EXTRA_PARAM)).url;
            // The page is fetched straight from the live server and must contain the submitted
            // text; the HTML is the assertion message, so a failure shows what the page held.
            try (InputStream in = new URL(url).openStream()) {
                String html = new String(QiyeServer.readAll(in), StandardCharsets.UTF_8);
                assertTrue(html, html.contains("search is slow"));
            }
        } finally {
            live.stop();
        }
    }
}
