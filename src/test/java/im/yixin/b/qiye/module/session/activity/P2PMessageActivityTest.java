/*
 * Robolectric tests of the one-to-one chat screen and the screens it opens: text, picture, voice,
 * video, file, location and sticker messages, revoke, urge, favour, merge-forward, read receipts
 * and message search. Most tests log in directly through the IM SDK with open, act on the chat,
 * then reopen the chat as the peer in the same process to check what arrived. A few run against a
 * live test server that logs accounts in and switches between them. Nearly every step drains the
 * main looper, since the screens post their work to it; uploads and server answers are polled
 * instead.
 */
package im.yixin.b.qiye.module.session.activity;

import static im.yixin.qiye.server.LiveServer.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.Manifest;
import android.app.Activity;
import android.os.Environment;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import androidx.viewpager.widget.ViewPager;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowStatFs;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import org.robolectric.shadows.ShadowMediaPlayer;
import java.time.Duration;
import im.yixin.b.qiye.module.clouddisk.activity.FilesPickerActivity;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.session.attachment.VideoAttachment2;
import im.yixin.b.qiye.module.session.location.activity.DisplayLocationActivity;
import im.yixin.b.qiye.module.session.location.activity.LocationInMapActivity;
import im.yixin.b.qiye.module.session.location.activity.SearchLocationActivity;
import im.yixin.b.qiye.module.session.location.attachment.LocationAttachment;
import im.yixin.b.qiye.module.session.plusmenu.SessionAction;
import im.yixin.qiye.module.session.audio.AudioPlayerManager;
import im.yixin.qiye.server.LiveServer;
import android.os.Looper;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.EditText;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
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
import java.util.Collections;
import java.util.List;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.favor.helper.FavorHelper;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.module.session.urge.UrgeMessageHelper;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.sticker.activity.StickerCollectionEditActivity;
import im.yixin.b.qiye.module.sticker.adapter.StickerAdapter;
import im.yixin.b.qiye.module.sticker.helper.StickerHelper;
import im.yixin.b.qiye.network.http.res.StickerItemResInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.module.session.SessionLauncher;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.qiye.server.LiveServer;

@RunWith(RobolectricTestRunner.class)
public class P2PMessageActivityTest {

    /**
     * Logs in as me, then opens the chat with peer using the launch extras the activity itself
     * builds. Called again with the two ids swapped, it logs in as the peer, which is how tests
     * check the receiving side within one process.
     */
    private static P2PMessageActivity open(String me, String peer) {
        logIn(me);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class);
        intent.putExtras(P2PMessageActivity.buildLaunchExtras(peer, null, false));
        return show(intent);
    }

    /**
     * Every account-bound piece is set before any screen opens: app state with a fixed token, the
     * account preference, the SDK login and the account's database. A later call replaces all of
     * them with the new account.
     */
    private static void logIn(String me) {
        AppState.setAccount(me);
        AppState.setToken("t");
        AccountPrefs.setAccount(AppState.getAccount());
        NIMClient.getService(AuthService.class).login(new LoginInfo(me, "t"));
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());
    }

    /**
     * Runs the activity through create, start and resume, then idles the looper so work it posted
     * while starting is done before the test reads its views.
     */
    private static P2PMessageActivity show(Intent intent) {
        P2PMessageActivity activity = Robolectric.buildActivity(P2PMessageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Linear scan of the SDK's recent contacts; null when the peer has no session yet, which
     * sendButtonShowsOnlyWithText relies on to prove nothing was sent.
     */
    private static RecentContact recent(String peer) {
        for (RecentContact r : NIMClient.getService(MsgService.class).queryRecentContactsBlock()) {
            if (peer.equals(r.getContactId())) {
                return r;
            }
        }
        return null;
    }

    @Test
    public void typedTextIsSentToThePeer() {
        P2PMessageActivity activity = open("10001", "10002");
        EditText edit = activity.findViewById(R.id.editTextMessage);
        edit.setText("hello bob");
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.buttonSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The session's content is the last message sent, and the box is empty again after
        // sending.
        RecentContact r = recent("10002");
        assertEquals("hello bob", r.getContent());
        assertEquals("", edit.getText().toString());
        // the row shows the text once, in its bubble (the bubble's own copy of it is transparent)
        LiveServer.assertShownOnce(activity.findViewById(R.id.messageListView), "hello bob");
    }

    @Test
    public void imageIsUploadedAndSent() throws Exception {
        P2PMessageActivity activity = open("10003", "10004");
        // The file's bytes are not a decodable image; the test checks only that the upload gives
        // the attachment a URL.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        IMMessage message = IMMessageHelper.createImageMessage("10004",
                com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, file);
        // sendMessage returns true when it accepts the message.
        assertTrue(activity.getMessageFragment().sendMessage(message));
        // The upload finishes off the main thread, so the loop re-reads the stored copy up to 50
        // times, 20 ms apart (about one second), idling the looper between tries.
        for (int i = 0; i < 50 && ((ImageAttachment) stored(message).getAttachment()).getUrl() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        IMMessage sent = stored(message);
        assertNotNull(((ImageAttachment) sent.getAttachment()).getUrl());
        // The picture became the session's latest message.
        assertEquals(sent.getUuid(), recent("10004").getRecentMessageId());
    }

    @Test
    public void collectedStickerIsPickedFromTheEmoticonPanelAndSent() {
        logIn("10005");
        // Opening through the session launcher, as the app does, rather than with explicit extras;
        // nextStarted returns the intent it fired.
        SessionLauncher.openSession(RuntimeEnvironment.getApplication(), "10006");
        P2PMessageActivity activity = show(LiveServer.nextStarted(P2PMessageActivity.class));
        // the panel's collection tab holds only [+] while nothing is collected: it opens the sticker editor
        activity.findViewById(R.id.emoji_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) activity.findViewById(R.id.emoj_tab_view)).getChildAt(1).performClick();
        GridView page = collectionPage(activity);
        assertEquals(1, page.getAdapter().getCount());
        // Position 0 is the only item, [+], and clicking it starts the sticker editor.
        page.performItemClick(null, 0, 0);
        StickerCollectionEditActivity editor = Robolectric.buildActivity(StickerCollectionEditActivity.class,
                LiveServer.nextStarted(StickerCollectionEditActivity.class)).setup().get();
        // With nothing collected, the editor shows its add hint.
        assertEquals(View.VISIBLE, editor.findViewById(R.id.img_add_hint).getVisibility());

        // The sticker is collected through the helper directly, with an info JSON that names a
        // local URL, so no sticker shop is involved.
        StickerItemResInfo res = new StickerItemResInfo();
        res.setId(77);
        res.setInfo("{\"data\":{\"url\":\"http://127.0.0.1/s.png\",\"md5\":\"m\",\"w\":10,\"h\":10,\"suffix\":\"png\",\"name\":\"smile\"}}");
        StickerHelper.addCollectStickerItem(res);
        // shown again, the tab holds the collected sticker before [+]; picked, it goes out as a sticker message
        activity.findViewById(R.id.emoji_button).performClick();
        activity.findViewById(R.id.emoji_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page = collectionPage(activity);
        // Two items now: the sticker at position 0 and [+] after it.
        assertEquals(2, page.getAdapter().getCount());
        page.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecentContact r = recent("10006");
        assertNotNull(r);
        IMMessage sent = stored(r.getRecentMessageId());
        // Stickers go out as custom messages, and their attachment's JSON carries the sticker's
        // URL.
        assertEquals(com.netease.nimlib.sdk.msg.constant.MsgTypeEnum.custom, sent.getMsgType());
        assertTrue(sent.getAttachment().toJson(false).contains("s.png"));
    }

    /** The emoticon panel's page of collected stickers. */
    private static GridView collectionPage(Activity activity) {
        // Only pages the ViewPager has already built are its children, so this finds the
        // collection page only after that tab was selected; fails the test when none has a
        // StickerAdapter.
        ViewPager pager = activity.findViewById(R.id.scrPlugin);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((GridView) pager.getChildAt(i)).getAdapter() instanceof StickerAdapter) {
                return (GridView) pager.getChildAt(i);
            }
        }
        throw new AssertionError("no collection page");
    }

    @Test
    public void sendButtonShowsOnlyWithText() {
        P2PMessageActivity activity = open("10007", "10008");
        EditText edit = activity.findViewById(R.id.editTextMessage);
        View send = activity.findViewById(R.id.buttonSendMessage);
        // Focus is given first, as when a user taps into the box.
        edit.requestFocus();
        // An empty box hides the send button.
        assertEquals(View.GONE, send.getVisibility());
        edit.setText("x");
        assertEquals(View.VISIBLE, send.getVisibility());
        // Whitespace-only text counts as empty and hides it again.
        edit.setText("   ");
        assertEquals(View.GONE, send.getVisibility());
        // No session exists for the peer, so nothing went out.
        assertNull(recent("10008"));
    }

    @Test
    public void ownMessageIsRevokedFromItsLongPressMenu() {
        P2PMessageActivity activity = open("10009", "10010");
        EditText edit = activity.findViewById(R.id.editTextMessage);
        edit.setText("oops wrong chat");
        activity.findViewById(R.id.buttonSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Captured before revoking, since afterwards the session's latest message is no longer the
        // sent text.
        String uuid = recent("10010").getRecentMessageId();

        ListView list = activity.findViewById(R.id.messageListView);
        // getView with a null convertView builds a fresh row for the last position, so the row can
        // be read without scrolling the list.
        View item = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        item.findViewById(R.id.message_item_content).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog menu = ShadowDialog.getLatestDialog();
        clickText(menu.getWindow().getDecorView(), activity.getString(R.string.revoke));
        shadowOf(Looper.getMainLooper()).idle();

        // The revoked message is gone from local storage, and the session no longer shows its
        // text.
        assertTrue(NIMClient.getService(MsgService.class)
                .queryMessageListByUuidBlock(Collections.singletonList(uuid)).isEmpty());
        assertFalse("oops wrong chat".equals(recent("10010").getContent()));
        // The revoke tip stands in its place, offering to edit the text again.
        View tip = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, tip.findViewById(R.id.message_reedit).getVisibility());
        // The tip's label must not fall back to the unknown-notification text.
        assertFalse(activity.getString(R.string.unknow_notification).equals(
                ((TextView) tip.findViewById(R.id.message_item_notification_label)).getText().toString()));
    }

    @Test
    public void recallLeavesItsTipInTheSessionRowsAndReachesThePeerAtItsLogin() {
        LiveServer live = new LiveServer();
        try {
            // The main screen is kept open so its sessions list can be checked for the tip.
            Activity main = Robolectric.buildActivity(MainActivity.class, live.login("wang@corp.example")).setup().get();
            P2PMessageActivity chat = chatWith("10003");
            send(chat, "meet at five");
            longPressLastAndPick(chat, chat.findViewById(R.id.messageListView), R.string.revoke);
            String tip = chat.getString(R.string.revoke_msg_tips);
            // The sender's own sessions row shows the revoke tip once the recall has gone through.
            LiveServer.await(() -> sessionRowShows(main, "10003", tip));

            // zhao was not logged in: the recall reaches him at his login, in the sessions list and the chat
            Activity peerMain = Robolectric.buildActivity(MainActivity.class, live.switchTo("zhao@corp.example")).setup().get();
            // The peer's tip is formatted with the sender's display name as the peer's directory
            // holds it.
            String peerTip = chat.getString(R.string.revoke_msg, "Wang Fang");
            // the sessions tab loads its list a moment after it opens
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            LiveServer.await(() -> sessionRowShows(peerMain, "10002", peerTip));
            // Opening the chat from the peer's side shows the same tip as its last row.
            ListView list = chatWith("10002").findViewById(R.id.messageListView);
            View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
            assertEquals(peerTip, ((TextView) row.findViewById(R.id.message_item_notification_label)).getText().toString());
        } finally {
            live.stop();
        }
    }

    /** Whether the main screen's sessions row for peer shows text. */
    private static boolean sessionRowShows(Activity main, String peer, String text) {
        // Returns false while the adapter is not set, so callers can poll it with await; only the
        // freshly built row for the peer's RecentContact is checked.
        ListView list = main.findViewById(R.id.lvMessages);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof RecentContact && peer.equals(((RecentContact) item).getContactId())) {
                return LiveServer.shows(list.getAdapter().getView(i, null, list), text);
            }
        }
        return false;
    }

    /** The chat with peer, opened for the account logged in. */
    private static P2PMessageActivity chatWith(String peer) {
        // Unlike open, this does not log in: it uses whichever account the live server logged in
        // last.
        return show(new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class)
                .putExtras(P2PMessageActivity.buildLaunchExtras(peer, null, false)));
    }

    @Test
    public void pictureOpensInTheViewerOnBothSidesAndSwipesToTheNext() throws Exception {
        LiveServer live = new LiveServer();
        try {
            live.login("lee@corp.example");
            P2PMessageActivity chat = chatWith("10004");
            // Two real 8x8 PNGs, so the viewer can decode them and page between them.
            for (String name : new String[]{"first.png", "second.png"}) {
                File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
                try (FileOutputStream out = new FileOutputStream(file)) {
                    android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                            .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
                }
                chat.getMessageFragment().sendMessage(IMMessageHelper.createImageMessage("10004",
                        com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, file));
            }
            // Only the last-sent picture's upload is awaited.
            LiveServer.await(() -> ((ImageAttachment) stored(recent("10004").getRecentMessageId()).getAttachment()).getUrl() != null);
            ViewGroup panel = chat.findViewById(R.id.root_panel);
            // Counted before the viewer opens and compared after it closes, to show no picture
            // view was left added to the chat's panel.
            int panelViews = panel.getChildCount();
            ExplorerIMImageActivity viewer = openLastPictureAndSwipe(chat);

            // "Save to phone" keeps the picture under its own name and extension, once
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            viewer.findViewById(R.id.more_action_menu).performClick();
            assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), viewer.getString(R.string.save_to_device)));
            String saved = new File(((ImageAttachment) viewer.imageMessage.getAttachment()).getPath()).getName();
            assertTrue(saved, new File(im.yixin.qiye.common.storage.StorageManager.getSaveDir(), saved).exists());

            // back: the viewer closes into the chat, which is drawn again with no picture left floating over it
            viewer.onBackPressed();
            // Robolectric does not return results by itself, so the viewer's result is handed to
            // the chat explicitly and a second of clock time is run.
            shadowOf(chat).receiveResult(viewer.getIntent(), shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            LiveServer.assertOnScreen(chat.findViewById(R.id.messageListView));
            assertEquals(panelViews, panel.getChildCount());

            // The same check from the receiving side: the server switches account and the chat
            // with the sender is opened.
            live.switchTo("chen@corp.example");
            openLastPictureAndSwipe(chatWith("10001"));
        } finally {
            live.stop();
        }
    }

    /** Taps the chat's last row, a picture: the viewer opens at it and swipes to the other picture. */
    private static ExplorerIMImageActivity openLastPictureAndSwipe(P2PMessageActivity chat) {
        ListView list = chat.findViewById(R.id.messageListView);
        // Taken before the tap so its uuid can be compared with the message the viewer shows.
        IMMessage last = (IMMessage) list.getAdapter().getItem(list.getAdapter().getCount() - 1);
        clickLastContent(list);
        ExplorerIMImageActivity viewer = Robolectric.buildActivity(ExplorerIMImageActivity.class,
                LiveServer.nextStarted(ExplorerIMImageActivity.class)).setup().get();
        ViewPager pager = viewer.findViewById(R.id.view_pager_image);
        LiveServer.await(() -> pager.getAdapter() != null);
        // The viewer pages over both pictures of the chat.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(last.getUuid(), viewer.imageMessage.getUuid());
        draw(viewer);
        LiveServer.assertShownOnce(viewer.getWindow().getDecorView(), viewer.getString(R.string.chat_picture_title));
        // 1 minus the current page flips between the two pages whichever one the viewer opened at:
        // 0 becomes 1 and 1 becomes 0.
        pager.setCurrentItem(1 - pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idle();
        // After the swipe the viewer's current message is the other picture.
        assertFalse(last.getUuid().equals(viewer.imageMessage.getUuid()));
        draw(viewer);
        return viewer;
    }

    @Test
    public void chatSearchShowsTheChatsPicturesAndFiles() throws Exception {
        P2PMessageActivity chat = open("10031", "10032");
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "board.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(android.graphics.Color.BLUE);
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        File minutes = new File(RuntimeEnvironment.getApplication().getCacheDir(), "minutes.txt");
        // The file holds 64 zero bytes; only its name is checked later.
        fill(minutes, 64);
        chat.getMessageFragment().sendMessage(IMMessageHelper.createImageMessage("10032",
                com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, picture));
        chat.getMessageFragment().sendMessage(IMMessageHelper.createFileMessage("10032",
                com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, minutes, minutes.getName()));
        // One idle lets both sends start before the info screen opens.
        shadowOf(Looper.getMainLooper()).idle();

        // the chat's info screen, its "search chat content" row, then the search's two shortcuts
        MessageInfoActivity.start(chat, "10032");
        MessageInfoActivity info = Robolectric.buildActivity(MessageInfoActivity.class,
                LiveServer.nextStarted(MessageInfoActivity.class)).setup().get();
        LiveServer.assertShownOnce(info.getWindow().getDecorView(), info.getString(R.string.chat_info_title));
        LiveServer.tap(info.findViewById(R.id.search_message_content));
        SearchMessageActivity search = Robolectric.buildActivity(SearchMessageActivity.class,
                LiveServer.nextStarted(SearchMessageActivity.class)).setup().get();
        View page = search.getWindow().getDecorView();
        LiveServer.assertShownOnce(page, search.getString(R.string.search_chat_files));
        LiveServer.tap(LiveServer.findByText(page, search.getString(R.string.search_chat_pictures)));
        SearchPicVideoActivity pictures = Robolectric.buildActivity(SearchPicVideoActivity.class,
                LiveServer.nextStarted(SearchPicVideoActivity.class)).setup().get();
        assertEquals(search.getString(R.string.search_chat_pictures), pictures.getSupportActionBar().getTitle().toString());
        GridView grid = pictures.findViewById(R.id.my_gridview);
        // The grid fills asynchronously; exactly one cell is expected, for the one picture sent.
        LiveServer.await(() -> grid.getChildCount() == 1);
        LiveServer.assertOnScreen(grid.getChildAt(0).findViewById(R.id.iv_item));
        assertEquals(View.GONE, pictures.findViewById(R.id.empty_view).getVisibility());

        // The file shortcut is tapped on the search screen, which is still alive under the
        // pictures screen.
        LiveServer.tap(search.findViewById(R.id.btn_search_file));
        SearchFileActivity files = Robolectric.buildActivity(SearchFileActivity.class,
                LiveServer.nextStarted(SearchFileActivity.class)).setup().get();
        assertEquals(search.getString(R.string.search_chat_files), files.getSupportActionBar().getTitle().toString());
        ListView list = files.findViewById(R.id.listview);
        LiveServer.await(() -> list.getChildCount() > 0);
        // The sent file is listed by name, exactly once.
        LiveServer.assertShownOnce(list, "minutes.txt");
    }

    /** The chat's message search over two sent texts, and its search box. */
    private static EditText searchBox(String me, String peer, ListView[] results) {
        logIn(me);
        // Both texts share the word note, so alpha and beta each match exactly one of them.
        for (String line : new String[]{"alpha note", "beta note"}) {
            IMMessageHelper.sendMessage2(com.netease.nimlib.sdk.msg.MessageBuilder.createTextMessage(peer,
                    com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, line), false);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchMessageActivity.class);
        // The search screen takes its session from these two extras.
        intent.putExtra("intent_extra_uid", peer);
        intent.putExtra("intent_extra_session_type", com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P);
        SearchMessageActivity search = Robolectric.buildActivity(SearchMessageActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // results is an out parameter: the result list goes back through its first slot while the
        // box is the return value.
        results[0] = search.findViewById(R.id.searchResultList);
        // The box is the search view's own text field, found from the decor view.
        return search.getWindow().getDecorView().findViewById(R.id.search_src_text);
    }

    @Test
    public void aKeywordTypedWhileASearchRunsNeverShowsTheEarlierKeywordsResults() {
        ListView[] results = new ListView[1];
        EditText box = searchBox("10051", "10052", results);
        List<String> shown = new java.util.ArrayList<>();
        // Records every message content the adapter holds at each change; any alpha note recorded
        // would mean the stale search reached the list.
        results[0].getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                for (int i = 0; i < results[0].getAdapter().getCount(); i++) {
                    Object item = results[0].getAdapter().getItem(i);
                    if (item instanceof IMMessage) {
                        shown.add(((IMMessage) item).getContent());
                    }
                }
            }
        });
        box.setText("alpha");
        // The second keyword is set before the looper runs, so the first search is still pending
        // when the second one starts.
        box.setText("beta");
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one message was ever shown, the later keyword's match.
        assertEquals(Collections.singletonList("beta note"), shown);
    }

    @Test
    public void clearingTheBoxWhileASearchRunsLeavesNoResults() {
        ListView[] results = new ListView[1];
        EditText box = searchBox("10053", "10054", results);
        box.setText("alpha");
        // Clearing before the pending search finishes must leave the list hidden rather than
        // showing the alpha result.
        box.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, results[0].getVisibility());
    }

    @Test
    public void searchingAMembersNameLoadsMoreResultsPastAPageOfTheirPictures() throws Exception {
        logIn("10055");
        // A cached contact for the logged-in account whose name contains the keyword searched
        // below, so the search matches messages by their sender's name.
        im.yixin.b.qiye.module.contact.model.Contact me = new im.yixin.b.qiye.module.contact.model.Contact();
        me.setUserId("10055");
        me.setContactId("10055");
        me.setName("Lee Ming");
        im.yixin.b.qiye.module.contact.ContactsDataCache.getInstance().addOrUpdateContact(me);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3, 4});
        }
        // oldest first: a text, a full page of pictures, then a page of texts
        IMMessageHelper.sendMessage2(com.netease.nimlib.sdk.msg.MessageBuilder.createTextMessage("10056",
                com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, "first plan"), false);
        // Forty more messages after the first text: i from 0 to 19 gives 20 pictures, 20 to 39
        // gives 20 texts, 41 messages in all.
        for (int i = 0; i < 40; i++) {
            IMMessageHelper.sendMessage2(i < 20 ? IMMessageHelper.createImageMessage("10056",
                    com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, picture)
                    : com.netease.nimlib.sdk.msg.MessageBuilder.createTextMessage("10056",
                    com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, "note " + i), false);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchMessageActivity.class);
        intent.putExtra("intent_extra_uid", "10056");
        intent.putExtra("intent_extra_session_type", com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P);
        SearchMessageActivity search = Robolectric.buildActivity(SearchMessageActivity.class, intent).setup().get();
        ((EditText) search.getWindow().getDecorView().findViewById(R.id.search_src_text)).setText("ming");
        ListView results = search.findViewById(R.id.searchResultList);
        int[] pages = {0};
        results.getAdapter().registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                // Each adapter change counts as one page; reaching ten changes fails the test as a
                // refetch loop.
                assertTrue("the same page is fetched again and again", ++pages[0] < 10);
            }
        });
        // scrolled to the end, the list loads more while there is more
        for (int i = 0; i < 10 && !LiveServer.shows(results, "first plan"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            results.setSelection(results.getCount() - 1);
        }
        assertTrue(LiveServer.shows(results, "first plan"));
    }

    @Test
    public void urgeAsksTheServerAndSendsTheReminderOncePerHalfMinute() {
        LiveServer live = new LiveServer();
        try {
            // The live server answers the urge request; the chat itself is opened below with a
            // direct login.
            live.login("lee@corp.example");
            P2PMessageActivity activity = open("10001", "10002");
            FNPreferences.URGE_USE_TIMES.put(1L);
            EditText edit = activity.findViewById(R.id.editTextMessage);
            edit.setText("please review");
            activity.findViewById(R.id.buttonSendMessage).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = activity.findViewById(R.id.messageListView);
            String sent = recent("10002").getRecentMessageId();

            // the server answers status 0 (may urge): the reminder goes out with the message's text
            longPressLastAndPick(activity, list, R.string.urge);
            // Waits until a newer message replaces the sent one as the session's latest.
            LiveServer.await(() -> !sent.equals(recent("10002").getRecentMessageId()));
            IMMessage reminder = stored(recent("10002").getRecentMessageId());
            assertEquals("please review", reminder.getContent());
            assertTrue(UrgeMessageHelper.isReminder(reminder));

            // within half a minute the app asks nothing and sends nothing again
            String last = recent("10002").getRecentMessageId();
            longPressLastAndPick(activity, list, R.string.urge);
            // After held requests are run, the latest message is still the first reminder, so the
            // second tap sent nothing.
            HeldRequests.idle(300);
            assertEquals(last, recent("10002").getRecentMessageId());

            // the peer's chat names who urged (the name the peer's directory has) under the reminder
            ListView peer = open("10002", "10001").findViewById(R.id.messageListView);
            View row = peer.getAdapter().getView(peer.getAdapter().getCount() - 1, null, peer);
            // The expected name comes from the team cache, not a literal, so it matches whatever
            // the directory holds.
            assertEquals(TeamCache.getInstance().getShowName("10001", "10001") + " urged you to reply",
                    ((TextView) row.findViewById(R.id.message_item_urge_tips)).getText().toString());
        } finally {
            live.stop();
        }
    }

    @Test
    public void favourFromLongPressMenuIsStoredAndConfirmed() throws Exception {
        P2PMessageActivity activity = open("10091", "10092");
        FavorHelper.setFirstFavorAction();
        EditText edit = activity.findViewById(R.id.editTextMessage);
        edit.setText("walrus minutes");
        activity.findViewById(R.id.buttonSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.messageListView);

        longPressLastAndPick(activity, list, R.string.favor);
        List<FavorModel> found = FavorHelper.search("walrus minutes");
        // Favour storage is asynchronous: the search is polled up to 100 times, 20 ms apart, about
        // two seconds.
        for (int i = 0; i < 100 && found.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            found = FavorHelper.search("walrus minutes");
        }
        // The favourite points at the session's latest message, the one long-pressed.
        assertEquals(recent("10092").getRecentMessageId(), found.get(0).getMsgUUID());
        shadowOf(Looper.getMainLooper()).idle();
        // Walks the latest dialog's views for the already-favoured text.
        assertTrue(hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.already_favor)));
    }

    @Test
    public void recordedVoiceIsSentAndPlaysForThePeer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        P2PMessageActivity activity = open("10021", "10022");
        // Switches the input to voice mode so the hold-to-talk button shows.
        activity.findViewById(R.id.buttonAudioMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View button = activity.findViewById(R.id.audio_button);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        // A touch down inside the button: x is 1 and y one pixel below its top on screen, at time
        // 0.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, at[1] + 1, 0));
        // the microphone fills the file the recorder was given
        File[] recorded = new File(NIMClient.getSdkStorageDirPath(), "audio").listFiles();
        // Exactly one file in the SDK's audio folder: the recording started by the touch.
        assertEquals(1, recorded.length);
        fill(recorded[0], 64);
        // Two seconds of clock pass between down and up, which is why the stored duration is at
        // least 2000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 1, at[1] + 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        LiveServer.await(() -> recent("10022") != null
                && ((AudioAttachment) stored(recent("10022").getRecentMessageId()).getAttachment()).getUrl() != null);
        assertTrue(((AudioAttachment) stored(recent("10022").getRecentMessageId()).getAttachment()).getDuration() >= 2000);

        // Every source is reported as 2000 ms long with no preparation delay, so playback can
        // start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        P2PMessageActivity peer = open("10022", "10021");
        ListView list = peer.findViewById(R.id.messageListView);
        clickLastContent(list);
        AudioPlayerManager player = AudioPlayerManager.getInstance(peer);
        // Clicks the row again while nothing plays, until the player reports the audio message as
        // playing.
        LiveServer.await(() -> {
            if (player.getPlayingAudioMessage() == null) {
                clickLastContent(list);
            }
            return player.getPlayingAudioMessage() != null;
        });
        assertEquals(MsgTypeEnum.audio, player.getPlayingAudioMessage().getMsgType());
    }

    @Test
    public void recordedVideoIsSentAndOpensForThePeer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000); // the device has room for the clip
        P2PMessageActivity activity = open("10023", "10024");
        clickPlusAction(activity, R.string.input_panel_take);
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.auto_gen_stringid769)));
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureVideoActivity.class.getName(), capture.intent.getComponent().getClassName());
        // the device's back camera and its low-quality recording profile
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_LOW, ShadowCamcorderProfile.createProfile(
                10, CamcorderProfile.QUALITY_LOW, 2, 2, 192000, 15, 176, 144, 3, 12200, 8000, 1));
        CaptureVideoActivity camera = Robolectric.buildActivity(CaptureVideoActivity.class, capture.intent).setup().get();
        // The first click starts recording and the second stops it.
        camera.findViewById(R.id.record_btn).performClick();
        // the camera writes the clip into the file it was given
        fill(new File(capture.intent.getStringExtra("EXTRA_DATA_FILE_NAME")), 256);
        camera.findViewById(R.id.record_btn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        // The recorder's result is handed back to the chat, which then sends the clip.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, shadowOf(camera).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        LiveServer.await(() -> recent("10024") != null
                && ((VideoAttachment2) stored(recent("10024").getRecentMessageId()).getAttachment()).getUrl() != null);

        P2PMessageActivity peer = open("10024", "10023");
        clickLastContent(peer.findViewById(R.id.messageListView));
        Intent watch = shadowOf(peer).getNextStartedActivity();
        assertEquals(WatchVideoActivity.class.getName(), watch.getComponent().getClassName());
        // The watch intent carries the received message as an extra, and its uuid is the peer's
        // session's latest.
        assertEquals(recent("10023").getRecentMessageId(), ((IMMessage) watch.getSerializableExtra("EXTRA_DATA")).getUuid());
        // the player, under its title, fetches the clip, then shows its controls: play, the times and the bar
        WatchVideoActivity player = Robolectric.buildActivity(WatchVideoActivity.class, watch).setup().get();
        assertEquals(player.getString(R.string.watch_video_title), player.getSupportActionBar().getTitle().toString());
        View controls = player.findViewById(R.id.controller_panel);
        LiveServer.await(() -> controls.getVisibility() == View.VISIBLE);
        LiveServer.assertOnScreen(player.findViewById(R.id.total_time));
        LiveServer.assertOnScreen(player.findViewById(R.id.controller_seekbar));
        LiveServer.tap(player.findViewById(R.id.video_controller_btn));
    }

    @Test
    public void pickedFileIsSentAndOpensForThePeer() throws Exception {
        // the IM options the app builds once per process name an earlier test's storage: this app's, as on a phone
        java.lang.reflect.Field options = im.yixin.b.qiye.nim.NimKit.class.getDeclaredField("options");
        options.setAccessible(true);
        // Clearing the static field makes getSDKOptions build the options again, and the SDK is
        // initialised with them.
        options.set(null, null);
        NIMClient.init(RuntimeEnvironment.getApplication(), null, im.yixin.b.qiye.nim.NimKit.getSDKOptions());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Written to external storage, where the picker lists files.
        fill(new File(Environment.getExternalStorageDirectory(), "plan.pdf"), 100);
        P2PMessageActivity activity = open("10025", "10026");
        clickPlusAction(activity, R.string.input_panel_file);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        FilesPickerActivity picker = Robolectric.buildActivity(FilesPickerActivity.class, pick.intent).setup().get();
        ListView files = picker.findViewById(android.R.id.list);
        // Clicks every row named plan.pdf, passing that row's freshly built view.
        for (int i = 0; i < files.getAdapter().getCount(); i++) {
            if (((File) files.getAdapter().getItem(i)).getName().equals("plan.pdf")) {
                files.performItemClick(files.getAdapter().getView(i, null, files), i, i);
            }
        }
        // The picker's result is handed back to the chat explicitly.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        LiveServer.await(() -> recent("10026") != null
                && ((FileAttachment) stored(recent("10026").getRecentMessageId()).getAttachment()).getUrl() != null);

        P2PMessageActivity peer = open("10026", "10025");
        ListView list = peer.findViewById(R.id.messageListView);
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals("plan.pdf", ((TextView) row.findViewById(R.id.message_item_file_name_label)).getText().toString());
        TextView status = row.findViewById(R.id.message_item_file_status_label);
        // Before download, the status text ends with the not-downloaded label.
        assertTrue(status.getText().toString().endsWith(peer.getString(R.string.file_transfer_state_undownload)));
        row.findViewById(R.id.message_item_content).performClick();
        Intent preview = shadowOf(peer).getNextStartedActivity();
        assertEquals(FilePreviewActivity.class.getName(), preview.getComponent().getClassName());

        // downloaded from its preview (confirmed off Wi-Fi), the file's row reads as downloaded; the company's
        // config (501) at a login lets files be downloaded and shared
        AccountPrefs.setCloseClientFileShare(1);
        FilePreviewActivity page = Robolectric.buildActivity(FilePreviewActivity.class, preview).setup().get();
        LiveServer.assertShownOnce(page.getWindow().getDecorView(), page.getString(R.string.input_panel_file));
        LiveServer.tap(page.findViewById(R.id.download_btn));
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The off-Wi-Fi confirmation is tapped only when it shows.
        if (confirm != null && confirm.isShowing()) {
            LiveServer.tap(confirm.findViewById(R.id.easy_dialog_positive_btn));
        }
        // The download is done once both the button and the progress layout are gone.
        LiveServer.await(() -> page.findViewById(R.id.download_btn).getVisibility() == View.GONE
                && page.findViewById(R.id.download_progress_layout).getVisibility() == View.GONE);
        // The preview is finished and the row rebuilt so it reads the file's new state.
        page.finish();
        row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        status = row.findViewById(R.id.message_item_file_status_label);
        assertTrue(status.getText().toString(), status.getText().toString().endsWith(peer.getString(R.string.file_transfer_state_downloaded)));
    }

    @Test
    public void deviceLocationIsSentAndOpensOnTheMapForThePeer() {
        // Latitude, longitude and place name for the app to use as the device's location; cleared
        // in finally so other tests see none.
        System.setProperty("qiye.location", "30.27,120.15,West Lake");
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            P2PMessageActivity activity = open("10027", "10028");
            clickPlusAction(activity, R.string.message_plus_location);
            ShadowActivity.IntentForResult map = shadowOf(activity).getNextStartedActivityForResult();
            LocationInMapActivity picker = Robolectric.buildActivity(LocationInMapActivity.class, map.intent).setup().get();
            // Keeps clicking send until the picker finishes, since the location arrives
            // asynchronously.
            LiveServer.await(() -> {
                picker.findViewById(R.id.tv_send).performClick();
                return picker.isFinishing();
            });
            shadowOf(activity).receiveResult(map.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            shadowOf(Looper.getMainLooper()).idle();
            LocationAttachment sent = (LocationAttachment) stored(recent("10028").getRecentMessageId()).getAttachment();
            // Doubles are compared within 1e-6.
            assertEquals(30.27, sent.getAddressInfo().getLat(), 1e-6);
            assertEquals(120.15, sent.getAddressInfo().getLng(), 1e-6);

            P2PMessageActivity peer = open("10028", "10027");
            ListView list = peer.findViewById(R.id.messageListView);
            View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
            assertTrue(((TextView) row.findViewById(R.id.tv_msg_item_location_address)).getText().toString().contains("West Lake"));
            row.findViewById(R.id.message_item_content).performClick();
            Intent shown = shadowOf(peer).getNextStartedActivity();
            assertEquals(DisplayLocationActivity.class.getName(), shown.getComponent().getClassName());
            assertEquals(30.27, shown.getDoubleExtra("latitude", 0), 1e-6);
        } finally {
            System.clearProperty("qiye.location");
        }
    }

    @Test
    public void locationPickerCentresTheMapOnTheDevice() {
        System.setProperty("qiye.location", "30.27,120.15,West Lake");
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            logIn("10027");
            LocationInMapActivity picker = Robolectric.buildActivity(LocationInMapActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            com.amap.api.maps.model.LatLng target = ((com.amap.api.maps.MapView) picker.findViewById(R.id.mapView))
                    .getMap().getCameraPosition().target;
            // The map's camera is centred on the property's coordinates.
            assertEquals(30.27, target.latitude, 1e-6);
            assertEquals(120.15, target.longitude, 1e-6);
        } finally {
            System.clearProperty("qiye.location");
        }
    }

    @Test
    public void firstSearchedPlaceIsPicked() {
        System.setProperty("qiye.location", "30.27,120.15,West Lake");
        try {
            SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class).setup().get();
            ((EditText) search.findViewById(R.id.et_search_address)).setText("West");
            // Results arrive after a short clock advance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ListView list = search.findViewById(R.id.lv_address);
            list.performItemClick(null, 0, 0);
            // Picking the first result puts its latitude in the result intent.
            assertEquals(30.27, shadowOf(search).getResultIntent().getDoubleExtra("latitude", 0), 1e-6);
        } finally {
            System.clearProperty("qiye.location");
        }
    }

    @Test
    public void selectedMessagesAreMergeForwardedAndTheMergedMessageOpens() {
        // A session with 10031 is created first, so it can be found among the forward targets.
        send(open("10029", "10031"), "earlier chat");
        P2PMessageActivity activity = open("10029", "10030");
        send(activity, "first point");
        send(activity, "second point");
        ListView list = activity.findViewById(R.id.messageListView);
        // The long-press menu's more item turns on multi-select with the pressed message.
        longPressLastAndPick(activity, list, R.string.group_more);
        // Count minus 2 is the first of the two points; ticking it adds it to the selection.
        View first = list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list);
        first.findViewById(R.id.select_msg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.btn_forward).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(R.string.forward_merge)));
        ShadowActivity.IntentForResult share = shadowOf(activity).getNextStartedActivityForResult();
        ContactSelectActivity selector = Robolectric.buildActivity(ContactSelectActivity.class, share.intent).setup().get();
        ListView targets = selector.findViewById(R.id.contact_list_view);
        LiveServer.await(() -> LiveServer.rowOf(targets, "10031") >= 0);
        // performItemClick counts list headers, so the header count is added to the adapter row.
        targets.performItemClick(null, LiveServer.rowOf(targets, "10031") + targets.getHeaderViewsCount(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // When the selector is still open it waits for a confirmation, whose positive button is
        // tapped.
        if (!selector.isFinishing()) {
            LiveServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn));
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(selector.isFinishing());
        shadowOf(activity).receiveResult(share.intent, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        P2PMessageActivity peer = open("10031", "10029");
        ListView received = peer.findViewById(R.id.messageListView);
        View row = received.getAdapter().getView(received.getAdapter().getCount() - 1, null, received);
        String title = ((TextView) row.findViewById(R.id.merge_title)).getText().toString();
        clickLastContent(received);
        Intent merged = shadowOf(peer).getNextStartedActivity();
        assertEquals(MergeMsgDetailActivity.class.getName(), merged.getComponent().getClassName());
        MergeMsgDetailActivity detail = Robolectric.buildActivity(MergeMsgDetailActivity.class, merged).setup().get();
        androidx.recyclerview.widget.RecyclerView items = detail.findViewById(R.id.item_list);
        // a time tip, then the two forwarded messages
        assertEquals(3, items.getAdapter().getItemCount());
        // the record's row: the merged chat's name, then what it holds
        assertEquals(detail.getSupportActionBar().getTitle() + " chat history", title);
    }

    @Test
    public void peerReadingTheChatMarksTheMessageRead() {
        send(open("10032", "10033"), "lunch at noon?");
        // Opening the chat as the peer is what reads the message.
        open("10033", "10032");
        // Reopening as the sender rebuilds the row with the read state applied.
        P2PMessageActivity activity = open("10032", "10033");
        ListView list = activity.findViewById(R.id.messageListView);
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.textViewAlreadyRead).getVisibility());
    }

    @Test
    public void chatWithPictureVoiceAndFileShowsTheAvatarsItsAccountsHave() throws Exception {
        LiveServer live = new LiveServer();
        try {
            live.login("lee@corp.example");
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.pdf");
            // One 100-byte file serves as the picture, the voice and the file.
            fill(file, 100);
            for (String line : new String[]{"morning", "agenda attached", "see the plan", "and the notes"}) {
                IMMessageHelper.sendMessage2(com.netease.nimlib.sdk.msg.MessageBuilder.createTextMessage("10003",
                        com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, line), false);
            }
            IMMessageHelper.sendMessage2(IMMessageHelper.createImageMessage("10003",
                    com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, file), false);
            IMMessageHelper.sendMessage2(com.netease.nimlib.sdk.msg.MessageBuilder.createAudioMessage("10003",
                    com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, file, 2000, "audio"), false);
            IMMessageHelper.sendMessage2(IMMessageHelper.createFileMessage("10003",
                    com.netease.nimlib.sdk.msg.constant.SessionTypeEnum.P2P, file, "plan.pdf"), false);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), P2PMessageActivity.class);
            intent.putExtras(P2PMessageActivity.buildLaunchExtras("10003", null, false));
            P2PMessageActivity activity = Robolectric.buildActivity(P2PMessageActivity.class, intent).setup().get();
            // Held requests run for a while so the screen settles before its rows are read.
            HeldRequests.idle(500);

            // the screen settled (more rows than it shows: it loaded older ones without end), and each
            // row shows its sender's avatar: lee has none, so the default head, and no picture is
            // asked of the image loader under his account id
            ListView list = activity.findViewById(R.id.messageListView);
            int shown = 0;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                ImageView portrait = list.getAdapter().getView(i, null, list).findViewById(R.id.message_item_portrait_right);
                if (portrait != null && portrait.getVisibility() == View.VISIBLE) {
                    // Each visible right-side portrait must come from the default head drawable.
                    assertEquals(R.drawable.contact_default_head, shadowOf(portrait.getDrawable()).getCreatedFromResId());
                    assertNull(ImageLoader.getInstance().getLoadingUriForView(portrait));
                    shown++;
                }
            }
            // At least the four texts show a portrait.
            assertTrue(shown >= 4);
        } finally {
            live.stop();
        }
    }

    /**
     * Sets the box and taps send; the drain stores the message before the next step reads it.
     */
    private static void send(P2PMessageActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.editTextMessage)).setText(text);
        activity.findViewById(R.id.buttonSendMessage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates the parent folders, then writes size zero bytes, replacing any earlier content.
     */
    private static void fill(File file, int size) throws java.io.IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
    }

    /**
     * Builds a fresh view for the last row and clicks its content area.
     */
    private static void clickLastContent(ListView list) {
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        row.findViewById(R.id.message_item_content).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the input's plus menu and taps the action with this title. */
    private static void clickPlusAction(P2PMessageActivity activity, int title) {
        activity.findViewById(R.id.buttonMoreFuntionInText).performClick();
        // A second of clock lets the panel open fully before its pager is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // Walks each page without animation and checks every grid the pager holds for an action
        // with this title id; the first match is clicked.
        for (int page = 0; page < pager.getAdapter().getCount(); page++) {
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int c = 0; c < pager.getChildCount(); c++) {
                GridView grid = (GridView) pager.getChildAt(c);
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    if (((SessionAction) grid.getAdapter().getItem(i)).getTitleId() == title) {
                        grid.performItemClick(null, i, i);
                        shadowOf(Looper.getMainLooper()).idle();
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no plus-menu action " + activity.getString(title));
    }

    /**
     * Depth-first search for a TextView whose whole text equals text; partial matches do not
     * count.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The screen drawn as a user sees it (a picture tells its chat where it shows once it is drawn). */
    private static void draw(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The decor view is drawn into a bitmap of its own size; createBitmap throws if either
        // size is zero, so the view must be laid out first.
        root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Long-presses the last row's content, then clicks the menu item with this text in the latest
     * dialog; fails if there is no such item.
     */
    private static void longPressLastAndPick(P2PMessageActivity activity, ListView list, int itemText) {
        View item = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        item.findViewById(R.id.message_item_content).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), activity.getString(itemText)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the SDK's stored copy, which the SDK updates as the send progresses.
     */
    private static IMMessage stored(IMMessage message) {
        return stored(message.getUuid());
    }

    private static IMMessage stored(String uuid) {
        List<IMMessage> list = NIMClient.getService(MsgService.class)
                .queryMessageListByUuidBlock(Collections.singletonList(uuid));
        // get(0) throws when no message has this uuid, so callers pass only uuids known to be
        // stored.
        return list.get(0);
    }
}
