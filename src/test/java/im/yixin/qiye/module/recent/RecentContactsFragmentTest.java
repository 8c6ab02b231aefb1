/*
 * Robolectric tests of the main screen's recent-session list. Each test logs in, either with
 * loginOffline or through LiveServer's login screens, and sends messages with IMMessageHelper. It
 * then idles the main looper, builds MainActivity and reads the rows of the lvMessages adapter.
 * The adapter can hold items that are not RecentContact, so the helpers pick rows out by
 * RecentContact contact id. longPressAndPick opens a row's long-press menu and taps an option in
 * the latest dialog. The pin test checks that a pin outlasts refreshRecent once it is
 * synchronized, and that unpinning and deleting do too.
 */
package im.yixin.qiye.module.recent;

import static im.yixin.qiye.server.LiveServer.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.session.attachment.EmojiAttachment;
import im.yixin.b.qiye.module.session.attachment.MergeMsgsAttachment;
import im.yixin.b.qiye.module.session.location.attachment.LocationAttachment;
import im.yixin.b.qiye.module.session.urge.UrgeMessageHelper;
import im.yixin.qiye.R;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.qiye.module.session.helper.MergeMsgHelper;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.qiye.server.LiveServer;

@RunWith(RobolectricTestRunner.class)
public class RecentContactsFragmentTest {

    @Test
    public void sentMessageShowsInTheSessionList() {
        loginOffline("10021");
        IMMessageHelper.sendMessage2(MessageBuilder.createTextMessage("10022", SessionTypeEnum.P2P, "see you at noon"), false);
        // Runs the work the send posted to the main looper before the activity is built, so the
        // session already exists when the list first loads.
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Advances the main looper's clock by two seconds, so delayed posts such as the list load
        // also run before the rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = activity.findViewById(R.id.lvMessages);
        StringBuilder text = new StringBuilder();
        // getView with a null convertView inflates a fresh row for each position, so no row reuses
        // another row's views.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // collect appends the text of every TextView in the row, followed by '|', so a single
            // contains check covers all rows; the failure message prints the whole gathered text.
            collect(list.getAdapter().getView(i, null, list), text);
        }
        assertTrue(text.toString(), text.toString().contains("see you at noon"));
    }

    @Test
    public void everyKindOfLastMessageShowsASummary() throws Exception {
        loginOffline("10041");
        // A three-byte file in the cache dir serves as the attachment for the image, audio, file
        // and video messages below.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        SessionTypeEnum p2p = SessionTypeEnum.P2P;
        IMMessage text = MessageBuilder.createTextMessage("10042", p2p, "see you at noon");
        IMMessage urge = MessageBuilder.createTextMessage("10050", p2p, "please review");
        UrgeMessageHelper.setReminder(urge, true);
        // Each of the nine messages goes to its own contact, 10042 to 10050, so each one is the
        // last message of a separate session.
        for (IMMessage last : Arrays.asList(text, urge,
                IMMessageHelper.createImageMessage("10043", p2p, file),
                MessageBuilder.createAudioMessage("10044", p2p, file, 2000, "audio"),
                IMMessageHelper.createFileMessage("10045", p2p, file, "plan.pdf"),
                IMMessageHelper.createVideoMessage("10046", p2p, file, 1000, 16, 9, "clip.mp4", 0),
                MessageBuilder.createCustomMessage("10047", p2p, new LocationAttachment()),
                MessageBuilder.createCustomMessage("10048", p2p, new EmojiAttachment()),
                MessageBuilder.createCustomMessage("10049", p2p,
                        new MergeMsgsAttachment(MergeMsgHelper.toMergeMsgsInfo(Arrays.asList(text), "chat"))))) {
            IMMessageHelper.sendMessage2(last, false);
        }
        shadowOf(Looper.getMainLooper()).idle();

        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ListView list = activity.findViewById(R.id.lvMessages);
        int rows = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Only RecentContact rows count; any other adapter item is skipped.
            if (list.getAdapter().getItem(i) instanceof RecentContact) {
                TextView summary = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_message);
                RecentContact recent = (RecentContact) list.getAdapter().getItem(i);
                // The contact id is the failure message, so it names which kind of last message
                // produced an empty summary.
                assertFalse(recent.getContactId(), summary.getText().toString().isEmpty());
                rows++;
            }
        }
        // Nine counted rows means one row for each message sent above.
        assertEquals(9, rows);
    }

    @Test
    public void pinsOnTheServerStayPinnedWhenTheListIsFetchedAgainThenUnpinAndDelete() {
        // The try/finally stops the server even when an assertion fails.
        LiveServer live = new LiveServer();
        try {
            Intent main = live.login("lee@corp.example");
            Activity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
            ListView list = activity.findViewById(R.id.lvMessages);
            IMMessageHelper.sendMessage2(MessageBuilder.createTextMessage("10002", SessionTypeEnum.P2P, "older"), false);
            IMMessageHelper.sendMessage2(MessageBuilder.createTextMessage("10003", SessionTypeEnum.P2P, "newer"), false);
            // Waits until both sessions appear in the adapter, idling the main looper meanwhile,
            // or fails after ten seconds.
            LiveServer.await(() -> sessions(list).containsAll(java.util.Arrays.asList("10002", "10003")));
            // 10003 was sent after 10002, so it comes first while neither session is pinned.
            assertEquals("10003", firstOfTheTwo(list));

            longPressAndPick(activity, list, "10002", R.string.main_msg_list_sticky_on_top);
            // Once pinned, the older session 10002 moves ahead of the newer one.
            assertEquals("10002", firstOfTheTwo(list));
            // The refetch starts only after the pin is marked synchronized in the session's
            // extension; refetching earlier would not show whether the server kept the pin.
            LiveServer.await(() -> RecentSessionManager.isSynchronized(recent(list, "10002").getExtension()));

            // the app fetches the server's list again: a pin the server had lost would be dropped here
            RecentSessionManager.getInstance().refreshRecent();
            // Gives the refetch time to run before the pin and the order are checked.
            HeldRequests.idle(500);
            assertTrue(RecentSessionManager.isTop(recent(list, "10002")));
            assertEquals("10002", firstOfTheTwo(list));

            longPressAndPick(activity, list, "10002", R.string.main_msg_list_clear_sticky_on_top);
            LiveServer.await(() -> RecentSessionManager.isSynchronized(recent(list, "10002").getExtension()));
            RecentSessionManager.getInstance().refreshRecent();
            HeldRequests.idle(500);
            assertFalse(RecentSessionManager.isTop(recent(list, "10002")));
            // With no pin, the order goes back to newest first.
            assertEquals("10003", firstOfTheTwo(list));

            longPressAndPick(activity, list, "10003", R.string.main_msg_list_delete_chatting);
            assertFalse(sessions(list).contains("10003"));
            // Checks the SDK's stored recent contacts too, not only the rows the adapter shows.
            for (RecentContact r : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
                assertNotEquals("10003", r.getContactId());
            }
        } finally {
            live.stop();
        }
    }

    private static void loginOffline(String account) {
        AppState.setAccount(account);
        AppState.setToken("t");
        AccountPrefs.setAccount(AppState.getAccount());
        NIMClient.getService(AuthService.class).login(new LoginInfo(account, "t"));
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());
    }

    /** Which of this test's two sessions the list shows first. */
    private static String firstOfTheTwo(ListView list) {
        java.util.List<String> ids = sessions(list);
        // indexOf gives -1 for an absent id. For example, ids [10003, 10002] give 1 < 0, which is
        // false, so the result is "10003"; if 10002 is missing, -1 is smaller and "10002" is
        // returned.
        return ids.indexOf("10002") < ids.indexOf("10003") ? "10002" : "10003";
    }

    /**
     * Returns the first adapter item that is a RecentContact with this contact id, or null when no
     * row matches.
     */
    private static RecentContact recent(ListView list, String contactId) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RecentContact && contactId.equals(((RecentContact) item).getContactId())) {
                return (RecentContact) item;
            }
        }
        return null;
    }

    private static void longPressAndPick(Activity activity, ListView list, String contactId, int itemText) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RecentContact && contactId.equals(((RecentContact) item).getContactId())) {
                // Calls the list's long-click listener directly with a null view and the position
                // passed as the id; if no row matches, no long-press happens here.
                list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
                break;
            }
        }
        // Lets the menu dialog that the long-press posted appear before it is searched.
        shadowOf(Looper.getMainLooper()).idle();
        // Searches the latest dialog's views for the option whose text equals the string resource
        // and clicks it; the test fails if no view shows that text.
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(itemText)));
        // Runs the main-looper work the chosen action posted, so the callers' checks see its
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static java.util.List<String> sessions(ListView list) {
        java.util.List<String> ids = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RecentContact) {
                ids.add(((RecentContact) item).getContactId());
            }
        }
        return ids;
    }

    /**
     * Walks the view tree depth-first, so the texts come out in child order.
     */
    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
