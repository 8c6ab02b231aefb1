/*
 * Tests the team feed detail flow end to end against a LiveServer, with the first user logged in
 * by startAsLee and screen helpers shared from TeamSnsTimelineActivityTest. Feeds open as the app
 * opens them, through TeamSnsDetailPreHandlerActivity, whose fetch starts the detail screen. Each
 * started intent is taken from LiveServer.nextStarted and built with open, so tearDown can destroy
 * it. The tests post, reply to and delete comments, smile at a feed, and switch to the WANG
 * account to read the resulting messages and unread count. They also delete a feed, and they wait
 * for each server answer with LiveServer.await before asserting.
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

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.login.session.LoginHelper;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.teamsns.model.TSComment;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.model.TSMessage;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsMsgCountManager;
import im.yixin.b.qiye.module.teamsns.protocol.TeamsnsProtocol;
import im.yixin.b.qiye.module.teamsns.widget.listview.PullToRefreshListView;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TeamSnsFeedDetailActivityTest {

    /**
     * Login name of the second seeded user; the password typed for it comes from live.user(WANG).
     */
    private static final String WANG = "wang@corp.example";
    /** Wang's seeded feed "Quarterly goals are out". */
    private static final long GOALS = 3;
    /** Lee's seeded feed "The office is closed on Friday". */
    private static final long OFFICE = 1;

    /**
     * A new server per test, started in setUp and stopped in tearDown.
     */
    private LiveServer live;

    @Before
    public void setUp() {
        live = startAsLee();
    }

    @After
    public void tearDown() {
        // Screens are destroyed before the server stops; closeScreens goes newest first through
        // the helper's list.
        closeScreens();
        live.stop();
    }

    /**
     * Keeps only the TSComment items in adapter order, skipping any other kind of row in the same
     * list.
     */
    private static List<TSComment> shownComments(TeamSnsFeedDetailActivity detail) {
        // Reads the adapter from the inner ListView that the pull-to-refresh wrapper holds, not
        // from the wrapper.
        ListAdapter adapter = ((PullToRefreshListView) detail.findViewById(R.id.teamsns_detail_listview)).getRefreshableView().getAdapter();
        List<TSComment> comments = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof TSComment) {
                comments.add((TSComment) adapter.getItem(i));
            }
        }
        return comments;
    }

    private static List<String> shownCommentTexts(TeamSnsFeedDetailActivity detail) {
        List<String> texts = new ArrayList<>();
        for (TSComment comment : shownComments(detail)) {
            texts.add(comment.getText());
        }
        return texts;
    }

    /** The pass-through screen fetches the feed, then opens its detail. */
    private static TeamSnsFeedDetailActivity openDetail(Activity from, long feedId) {
        // launch only records a started intent; Robolectric does not create that activity, so it
        // is built from nextStarted.
        TeamSnsDetailPreHandlerActivity.launch(from, feedId);
        // The pre-handler must be built first, because its fetch is what starts the detail intent
        // taken next.
        open(TeamSnsDetailPreHandlerActivity.class,
                LiveServer.nextStarted(TeamSnsDetailPreHandlerActivity.class));
        return open(TeamSnsFeedDetailActivity.class,
                LiveServer.nextStarted(TeamSnsFeedDetailActivity.class));
    }

    private static void send(Activity screen, String text) {
        EditText input = screen.findViewById(R.id.editTextMessage);
        // Focus comes first, as a user's tap would give it, and then the text is set and send is
        // clicked.
        input.requestFocus();
        input.setText(text);
        screen.findViewById(R.id.buttonSendMessage).performClick();
    }

    /** The timeline's row that shows the feed with this text, scrolled to. */
    private static View rowOf(TeamSnsTimelineActivity timeline, String text) {
        ListView list = ((PullToRefreshListView) timeline.findViewById(R.id.teamsns_listview)).getRefreshableView();
        View view = findByText(list, text);
        // Scrolls by half the list height, at most 20 times, until a row with the text is bound;
        // if none appears, view stays null and the parent walk below throws.
        for (int i = 0; view == null && i < 20; i++) {
            list.scrollListBy(list.getHeight() / 2);
            view = findByText(list, text);
        }
        // Climbs from the matching text view to the list's direct child, which is the whole row.
        while (view.getParent() != list) {
            view = (View) view.getParent();
        }
        // scrolled up until its bottom is in the window too
        if (view.getBottom() > list.getHeight()) {
            // Example: with a list 800 high and a row whose bottom is at 900, this scrolls by 100
            // and then idles the looper so the new layout is in place.
            list.scrollListBy(view.getBottom() - list.getHeight());
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view;
    }

    /** Presses the latest dialog's button with this text (a title may read the same). */
    private static void pressInLatestDialog(Activity screen, int text) {
        ArrayList<View> found = new ArrayList<>();
        // The text match also collects a dialog title with the same words, so only a match that
        // has a click listener is pressed.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, screen.getString(text),
                View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
        }
        // Reached when no matching view is clickable, so a missing button fails the test instead
        // of passing silently.
        throw new AssertionError("no button " + screen.getString(text));
    }

    @Test
    public void aFeedOpensWithItsCommentsTakesACommentAndTheTimelineASmile() {
        TeamSnsTimelineActivity timeline = openTimeline();
        TeamSnsFeedDetailActivity detail = openDetail(timeline, GOALS);
        // The seeded GOALS feed comes with exactly one comment.
        assertEquals(Arrays.asList("Thanks, looks good"), shownCommentTexts(detail));
        // the feed on top of its comments, each shown once
        View page = detail.getWindow().getDecorView();
        LiveServer.assertShownOnce(page, "Quarterly goals are out");
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.teamsns_detail_listview)).getRefreshableView();
        // Selecting the last row and letting 100 ms pass lays out the comment row, so it can be
        // found on screen.
        comments.setSelection(comments.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        LiveServer.assertShownOnce(page, "Thanks, looks good");
        LiveServer.assertShownOnce(page, detail.getString(R.string.teamsns_feed_dialog_title));

        // Position getHeaderViewsCount() is the first comment, so the text sent next is a reply to
        // it; this is why it later shows with a "Reply" prefix.
        comments.performItemClick(null, comments.getHeaderViewsCount(), 0);
        send(detail, "Great work");
        // The second comment appears only after the server answers, so the test waits for it
        // rather than asserting right after send.
        LiveServer.await(() -> shownComments(detail).size() == 2);
        comments.setSelection(comments.getCount() - 1);
        LiveServer.assertShownOnce(page, "Reply Chen Jie : Great work");
        assertEquals(Arrays.asList("Thanks, looks good", "Great work"), shownCommentTexts(detail));
        // The new comment carries the logged-in user's uid, 10001, and sending clears the input.
        assertEquals(10001L, (long) shownComments(detail).get(1).getUid());
        assertEquals("", ((EditText) detail.findViewById(R.id.editTextMessage)).getText().toString());

        // The timeline row, updated without a refresh, shows the reply in its comment summary.
        assertTrue(((TextView) rowOf(timeline, "Quarterly goals are out").findViewById(R.id.comment_list_view)).getText()
                .toString().contains("Lee Ming reply Chen Jie: Great work"));
        LiveServer.tap(rowOf(timeline, "Quarterly goals are out").findViewById(R.id.like_layout));
        // Index 0 is the newest feed, GOALS, the one just smiled at.
        TSFeed goals = shownFeeds(timeline).get(0);
        assertTrue(goals.isMySmile());
        assertEquals(1, goals.getSmileCommentCount());

        // the server keeps both: the feed fetched again has them
        TSFeed again = openDetail(timeline, GOALS).feed;
        assertTrue(again.isMySmile());
        assertEquals(1, again.getSmileCommentCount());
        assertEquals(2, again.getTextCommentCount());
    }

    @Test
    public void aColleagueSeesTheCommentAndTheSmileOnTheirFeedInTheirMessages() {
        TeamSnsTimelineActivity timeline = openTimeline();
        View row = rowOf(timeline, "Quarterly goals are out");
        // The row's comment control opens the input on the timeline itself, so send targets the
        // timeline screen.
        row.findViewById(R.id.comment_layout).performClick();
        send(timeline, "See you at the review");
        // Waits for the server to record the comment before the smile is sent.
        LiveServer.await(() -> shownFeeds(timeline).get(0).getTextCommentCount() == 2);
        row.findViewById(R.id.like_layout).performClick();

        // Lee logs out; back on the account page Wang logs in
        LoginHelper.logout(10);
        // The first login screen after logout is backed out of. Each later step takes a newly
        // started LoginActivity, first for the account name and then for the password.
        LoginActivity auth = open(LoginActivity.class, LiveServer.nextStarted(LoginActivity.class));
        auth.onBackPressed();
        LiveServer.typeAndSubmit(open(LoginActivity.class, LiveServer.nextStarted(LoginActivity.class)), WANG);
        LiveServer.typeAndSubmit(open(LoginActivity.class, LiveServer.nextStarted(LoginActivity.class)),
                live.user(WANG).password);
        // the login screens left from Lee's login (finished, still listening here) start pages of their own
        LiveServer.await(() -> {
            // Drains started intents, skipping pages started by leftover login screens, until one
            // targets MainActivity; await repeats the check until that happens.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (MainActivity.class.getName().equals(next.getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        // After the switch, the stored account is WANG's id, 10002.
        assertEquals("10002", AccountPrefs.getAccount());

        // the unread count: Chen's seeded comment, Lee's comment and smile, the last from Lee
        TeamsnsProtocol.getInstance().getCount(1, true, true);
        LiveServer.await(() -> TeamsnsMsgCountManager.getInstance().getMsgUnreadCount() == 3);
        assertEquals("10001", TeamsnsMsgCountManager.getInstance().getLastMsgAccount());

        // the timeline opened with the unread count shows a banner that opens the messages
        TeamSnsTimelineActivity wangsTimeline = open(TeamSnsTimelineActivity.class,
                new Intent().putExtra(TeamSnsTimelineActivity.PARAMS_UNREAD_INFO, 3));
        View banner = findByText(wangsTimeline.getWindow().getDecorView(), wangsTimeline.getString(R.string.teamsns_new_feed_num, "3"));
        // The text match is the banner's text view, so the loop climbs to the ancestor that holds
        // the click listener.
        while (!banner.hasOnClickListeners()) {
            banner = (View) banner.getParent();
        }
        banner.performClick();
        TeamSnsMsgActivity messages = open(TeamSnsMsgActivity.class,
                LiveServer.nextStarted(TeamSnsMsgActivity.class));
        ListView list = messages.findViewById(R.id.teamsns_msg_listview);
        // Messages load from the server after the screen opens, so the test waits until the list
        // holds at least three items.
        LiveServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3);
        TSMessage smile = (TSMessage) list.getAdapter().getItem(0);
        TSMessage comment = (TSMessage) list.getAdapter().getItem(1);
        assertEquals(3, smile.getType());
        assertEquals(10001L, (long) smile.getObject().getUid());
        assertEquals(2, comment.getType());
        assertEquals("See you at the review", ((TSComment) comment.getObject()).getText());
        // The comment's message points back to the GOALS feed.
        assertEquals(GOALS, comment.getObject().getFeedId());
        // the comment's row shows its text beside the feed it is on
        View commentRow = findByText(list, "See you at the review");
        while (commentRow.getParent() != list) {
            commentRow = (View) commentRow.getParent();
        }
        assertEquals("Quarterly goals are out", ((TextView) commentRow.findViewById(R.id.feedText)).getText().toString());
        // once seen, they are no longer unread
        TeamsnsProtocol.getInstance().getCount(1, true, true);
        LiveServer.await(() -> TeamsnsMsgCountManager.getInstance().getMsgUnreadCount() == 0);
    }

    @Test
    public void aCommentAndAFeedAreRemovedByTheirWriter() {
        TeamSnsTimelineActivity timeline = openTimeline();
        TeamSnsFeedDetailActivity detail = openDetail(timeline, GOALS);
        send(detail, "Typo, sorry");
        LiveServer.await(() -> shownComments(detail).size() == 2);
        // Kept so the removed comment's id and time can later open the detail, as a message would.
        TSComment typo = shownComments(detail).get(1);

        // tapping one's own comment offers to delete it
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.teamsns_detail_listview)).getRefreshableView();
        // Position header count plus one is the second comment, the user's own just-sent one;
        // clicking it brings up the delete dialog.
        comments.performItemClick(null, comments.getHeaderViewsCount() + 1, 1);
        pressInLatestDialog(detail, R.string.auto_gen_stringid323);
        LiveServer.await(() -> shownComments(detail).size() == 1);
        assertEquals(Arrays.asList("Thanks, looks good"), shownCommentTexts(detail));
        // A new fetch confirms that the server dropped the comment: one text comment remains.
        TSFeed goals = openDetail(timeline, GOALS).feed;
        assertEquals(1, goals.getTextCommentCount());

        // opened for the removed comment (as its message opens it), the feed shows and the loading ends
        TeamSnsDetailPreHandlerActivity.launch(timeline, goals, true, typo.getId(), typo.getCreateTime());
        open(TeamSnsDetailPreHandlerActivity.class, LiveServer.nextStarted(TeamSnsDetailPreHandlerActivity.class));
        TeamSnsFeedDetailActivity forComment = open(TeamSnsFeedDetailActivity.class,
                LiveServer.nextStarted(TeamSnsFeedDetailActivity.class));
        // Waits for the refresh to stop; the missing comment must not leave the screen loading,
        // and only the seeded comment is shown.
        LiveServer.await(() -> !forComment.<PullToRefreshListView>findViewById(R.id.teamsns_detail_listview).isRefreshing());
        assertEquals(Arrays.asList("Thanks, looks good"), shownCommentTexts(forComment));

        // Lee's own feed shows the delete action; confirmed, the server removes it
        View office = rowOf(timeline, "The office is closed on Friday");
        // The delete label appears exactly once in the row of the user's own feed.
        LiveServer.assertShownOnce(office, timeline.getString(R.string.delete));
        LiveServer.tap(office.findViewById(R.id.feedDeleteTextView));
        pressInLatestDialog(timeline, R.string.delete_has_blank);
        // The three seeded feeds become two once the server confirms the removal.
        LiveServer.await(() -> shownFeeds(timeline).size() == 2);
        assertFalse(shownFeedTexts(timeline).contains("The office is closed on Friday"));
        // fetched again, the server tells it is gone
        TeamSnsDetailPreHandlerActivity.launch(timeline, OFFICE);
        open(TeamSnsDetailPreHandlerActivity.class,
                LiveServer.nextStarted(TeamSnsDetailPreHandlerActivity.class));
        // Waits for a showing dialog that holds the feed-deleted message.
        LiveServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                timeline.getString(R.string.teamsns_feed_have_deleted)) != null);
        // a feed the server does not know: the pass-through screen closes instead of staying blank
        TeamSnsDetailPreHandlerActivity.launch(timeline, 999);
        TeamSnsDetailPreHandlerActivity unknown = open(TeamSnsDetailPreHandlerActivity.class,
                LiveServer.nextStarted(TeamSnsDetailPreHandlerActivity.class));
        // Awaits isFinishing through a method reference, since the close happens only after the
        // server's answer.
        LiveServer.await(unknown::isFinishing);
    }
}
