/*
 * Drives the team-feed post screen under Robolectric against a LiveServer that setUp starts and
 * tearDown stops for each test. Tests reach the post screen from the timeline's post button, or
 * open it directly, then fill it through the views a user touches: the clipboard link card, the
 * album picker, the topic screen, the text box and the send button. After sending, they wait with
 * LiveServer.await for the server round trip and read the result back from the timeline, the topic
 * screens and the draft cache. The helpers imported from TeamSnsTimelineActivityTest open
 * activities, list shown feeds and close screens.
 */
package im.yixin.b.qiye.module.teamsns.activity;

import static im.yixin.b.qiye.module.teamsns.activity.TeamSnsTimelineActivityTest.closeScreens;
import static im.yixin.b.qiye.module.teamsns.activity.TeamSnsTimelineActivityTest.open;
import static im.yixin.b.qiye.module.teamsns.activity.TeamSnsTimelineActivityTest.openTimeline;
import static im.yixin.b.qiye.module.teamsns.activity.TeamSnsTimelineActivityTest.shownFeedTexts;
import static im.yixin.b.qiye.module.teamsns.activity.TeamSnsTimelineActivityTest.shownFeeds;
import static im.yixin.b.qiye.module.teamsns.activity.TeamSnsTimelineActivityTest.startAsLee;
import static im.yixin.qiye.server.LiveServer.findByText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import im.yixin.app.qiye.common.media.picker.model.PickedMedia;
import im.yixin.app.qiye.common.media.picker.model.PickerContract;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.module.teamsns.cache.FeedDraftCache;
import im.yixin.b.qiye.module.teamsns.model.ResImage;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.widget.listview.SnsListview;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TeamsnsPostActivityTest {

    /**
     * Started by setUp and stopped by tearDown.
     */
    private LiveServer live;

    @Before
    public void setUp() {
        live = startAsLee();
    }

    @After
    public void tearDown() {
        // Screens are closed while the server is still running, before live.stop().
        closeScreens();
        live.stop();
    }

    /**
     * Looks the send button up by its label anywhere in the window rather than by id; the tests
     * read isEnabled on it to check when a post may be sent.
     */
    private static View sendButton(TeamsnsPostActivity post) {
        return findByText(post.getWindow().getDecorView(), post.getString(R.string.teamsns_post));
    }

    /**
     * Scans only the rows the RecyclerView has attached as children, so the caller must measure
     * and lay out the list first. A name that matches no attached row fails the test with an
     * AssertionError instead of returning null.
     */
    private static View rowNamed(RecyclerView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.tag_name)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no topic row " + name);
    }

    /** Taps the timeline's post button; returns the post page it opens. */
    private static TeamsnsPostActivity tapPost(TeamSnsTimelineActivity timeline) {
        LiveServer.tap(timeline.mActionPostView);
        return open(TeamsnsPostActivity.class, LiveServer.nextStarted(TeamsnsPostActivity.class));
    }

    /** Picks a picture the way the album hands it back: the add tile, "from the album", the picker's result. */
    private static void pickPicture(TeamsnsPostActivity post) throws IOException {
        // The storage permission is granted before the tap, because the test expects the album
        // choice dialog to come up next.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        GridView grid = post.findViewById(R.id.teamsns_write_post_msg_image_list);
        // Before any picture is picked, position 0 holds the add tile; the null view and zero id
        // are all performItemClick needs here.
        grid.performItemClick(null, 0, 0);
        findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                post.getString(R.string.sns_post_msg_pick_new_msg_from_local)).performClick();
        // The started picker intent is kept so that receiveResult below can hand the result back
        // against the same request.
        ShadowActivity.IntentForResult picker = shadowOf(post).getNextStartedActivityForResult();

        // A real 64x48 PNG is written into the app cache so the post screen has a file to decode;
        // the upload test later checks these same width and height values.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "whiteboard.png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Only the absolute path is set; buildResultIntent wraps this single item in the result
        // intent that the album would return.
        PickedMedia picked = new PickedMedia();
        picked.setAbsolutePath(picture.getAbsolutePath());
        shadowOf(post).receiveResult(picker.intent, Activity.RESULT_OK,
                PickerContract.buildResultIntent(Collections.singletonList(picked), false));
    }

    @Test
    public void aPostWithTextAndAPictureGoesUpWithThePicturesAddressAndTopsTheTimeline() throws IOException {
        TeamSnsTimelineActivity timeline = openTimeline();
        // a link the user copied shows as a card with "Remove link"; removing it brings back the pictures
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("link", "https://corp.example/launch"));
        // The clip must be in place before the post screen opens, since the card is expected as
        // soon as it shows.
        TeamsnsPostActivity post = tapPost(timeline);
        View window = post.getWindow().getDecorView();
        // assertShownOnce checks that the title, the clipboard prompt and the remove label each
        // appear exactly once in the window.
        LiveServer.assertShownOnce(window, post.getString(R.string.teamsns_title));
        LiveServer.assertShownOnce(window, "Link in clipboard: load");
        String remove = post.getString(R.string.teamsns_remove_link);
        LiveServer.assertShownOnce(window, remove);
        LiveServer.tap(findByText(window, remove));
        // After the tap, the remove label is no longer shown, and the picture grid must be on
        // screen again.
        assertEquals(0, LiveServer.countShown(window, remove));
        LiveServer.assertOnScreen(post.findViewById(R.id.teamsns_write_post_msg_image_list));
        pickPicture(post);
        // the picture loads in the background, then shows as a thumb before the add tile
        LiveServer.await(() -> post.<GridView>findViewById(R.id.teamsns_write_post_msg_image_list).getAdapter().getCount() == 2);
        // With a picture picked, send is already enabled before any text is typed.
        assertTrue(sendButton(post).isEnabled());

        ((EditText) post.findViewById(R.id.teamsns_write_post_msg_text_msg)).setText("Whiteboard from the launch meeting");
        sendButton(post).performClick();
        // the post screen closes a moment after sending
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(post.isFinishing());

        // once the server takes it, the timeline loads its first page again with the feed on top
        LiveServer.await(() -> shownFeeds(timeline).get(0).getId() > 0
                && "Whiteboard from the launch meeting".equals(shownFeeds(timeline).get(0).getText()));
        // The draft cache is empty once the server has taken the feed, so a sent post leaves no
        // pending draft behind.
        assertEquals(0, FeedDraftCache.getInstance().getDraftFeedList().size());
        TSFeed mine = shownFeeds(timeline).get(0);
        // The new feed's author uid must be 10001.
        assertEquals(10001L, (long) mine.getUid());
        assertEquals(1, mine.getImages().size());
        ResImage image = mine.getImages().get(0);
        // the feed keeps the address the file store gave the upload
        assertTrue(image.getUrl(), image.getUrl().startsWith("file://"));
        assertTrue(new File(image.getUrl().substring("file://".length())).isFile());
        // The width of 64 and height of 48 match the bitmap that pickPicture wrote.
        assertEquals(64, image.getW());
        assertEquals(48, image.getH());
        // Four feeds are shown: the new one on top of three others.
        assertEquals(4, shownFeeds(timeline).size());

        // its row, reusing the row of a feed with a topic, shows no topic
        ListView rows = ((SnsListview) timeline.findViewById(R.id.teamsns_listview)).getRefreshableView();
        // Adapter positions are offset by the header count, so first is the new feed and first + 1
        // is the next feed, the one carrying the "Launch" topic.
        int first = rows.getHeaderViewsCount();
        View row = rows.getAdapter().getView(first + 1, null, rows);
        assertTrue(shownIn(row, findByText(row, "Quarterly goals are out")));
        assertTrue(shownIn(row, findByText(row, "Launch")));
        row = rows.getAdapter().getView(first, row, rows);
        assertTrue(shownIn(row, findByText(row, "Whiteboard from the launch meeting")));
        View topic = findByText(row, "Launch");
        // The topic text may be gone from the reused row or present but hidden; either case
        // passes.
        assertTrue(topic == null || !shownIn(row, topic));
    }

    /** Whether view and every parent of it up to row are visible. */
    private static boolean shownIn(View row, View view) {
        // Walks from view up through its parents, checking row itself last and then stopping, so
        // views above row don't count. Any view on the way that is not VISIBLE gives false.
        for (View v = view; v != null; v = v == row ? null : (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
        }
        // A null view skips the loop and gives false.
        return view != null;
    }

    @Test
    public void aTopicPickedOnTheTopicScreenGoesOutWithThePostAndItsTopicListShowsIt() {
        TeamSnsTimelineActivity timeline = openTimeline();
        TeamsnsPostActivity post = tapPost(timeline);
        // with nothing copied there is no link card; the topic row asks for a topic and takes a tap
        View window = post.getWindow().getDecorView();
        // With nothing copied, the remove-link label is shown zero times.
        assertEquals(0, LiveServer.countShown(window, post.getString(R.string.teamsns_remove_link)));
        LiveServer.assertShownOnce(window, post.getString(R.string.teamsns_select_topic));
        LiveServer.tap(post.findViewById(R.id.topic_layout));
        // The topic tap starts TeamSnsTopicsActivity for result. Its intent is kept both to build
        // the topics screen and to route that screen's result back.
        ShadowActivity.IntentForResult open = shadowOf(post).getNextStartedActivityForResult();
        assertEquals(TeamSnsTopicsActivity.class.getName(), open.intent.getComponent().getClassName());

        // the topics the team's feeds use
        TeamSnsTopicsActivity topics = open(TeamSnsTopicsActivity.class, open.intent);
        RecyclerView rows = topics.findViewById(R.id.employee_list);
        // a "no topic" row comes first, and the list ends with a footer
        LiveServer.await(() -> rows.getAdapter().getItemCount() == 5);
        // RecyclerView attaches its rows only after measure and layout; without these two calls
        // rowNamed would find no children.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        rowNamed(rows, "Hiring").performClick();
        // Picking a row finishes the topics screen at once.
        assertTrue(topics.isFinishing());

        // The topics screen's result code and intent are passed to the post screen by hand,
        // together with the request intent it was started with.
        shadowOf(post).receiveResult(open.intent, shadowOf(topics).getResultCode(), shadowOf(topics).getResultIntent());
        // The chosen topic's name replaces the "select topic" prompt in the topic row.
        assertEquals("Hiring", ((TextView) post.findViewById(R.id.topic_text)).getText().toString());
        ((EditText) post.findViewById(R.id.teamsns_write_post_msg_text_msg)).setText("Two more openings");
        sendButton(post).performClick();
        // The wait needs both the text and an id above zero, the same sign used in the picture
        // test that the server has taken the feed.
        LiveServer.await(() -> "Two more openings".equals(shownFeeds(timeline).get(0).getText())
                && shownFeeds(timeline).get(0).getId() > 0);
        // The server-side feed carries Hiring as its first topic.
        assertEquals("Hiring", shownFeeds(timeline).get(0).getTopics().get(0).getName());

        // the timeline's topic panel: Hiring, now used twice, comes first; its list holds its feeds only
        LinearLayout tags = timeline.findViewById(R.id.topic_list_container);
        // The wait lasts until the panel has rebuilt to three topic views with Hiring at index 0.
        LiveServer.await(() -> tags.getChildCount() == 3 && "Hiring".equals(((TextView) tags.getChildAt(0)).getText().toString()));
        tags.getChildAt(0).performClick();
        // The topic tap uses a plain start, not a start for result, so the intent is read with
        // getNextStartedActivity.
        Intent list = shadowOf(timeline).getNextStartedActivity();
        assertEquals(TeamsnsTopicListActivity.class.getName(), list.getComponent().getClassName());
        TeamsnsTopicListActivity hiring = open(TeamsnsTopicListActivity.class, list);
        LiveServer.assertShownOnce(hiring.getWindow().getDecorView(), hiring.getString(R.string.teamsns_topic_title));
        LiveServer.await(() -> shownFeeds(hiring).size() == 2);
        // Both Hiring feeds are listed, newest first.
        assertEquals(Arrays.asList("Two more openings", "Two openings in Sales"), shownFeedTexts(hiring));
    }

    @Test
    public void nothingCanBePostedEmptyOrOverFiveThousandCharacters() {
        // Opened directly, with no timeline behind it.
        TeamsnsPostActivity post = open(TeamsnsPostActivity.class);
        assertFalse(sendButton(post).isEnabled());
        ((EditText) post.findViewById(R.id.teamsns_write_post_msg_text_msg)).setText("   ");
        // Text of only spaces counts as empty, so send stays disabled.
        assertFalse(sendButton(post).isEnabled());

        // 5001 characters, one past the 5000 limit that the toast names.
        char[] longText = new char[5001];
        Arrays.fill(longText, 'a');
        ((EditText) post.findViewById(R.id.teamsns_write_post_msg_text_msg)).setText(new String(longText));
        // The button stays enabled at this length; the limit is enforced only when send is tapped.
        assertTrue(sendButton(post).isEnabled());
        sendButton(post).performClick();
        // Gives held requests 200 ms to run, so anything the tap queued would have gone out.
        HeldRequests.idle(200);
        // nothing goes out: no draft, the screen stays with the app's hint
        assertEquals(0, FeedDraftCache.getInstance().getDraftFeedList().size());
        assertFalse(post.isFinishing());
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.m_message);
        // The toast text is the over-length string formatted with 5000.
        assertEquals(post.getString(R.string.teamsns_post_text_overnum, 5000), toast.getText().toString());
    }
}
