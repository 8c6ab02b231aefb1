/*
 * Robolectric tests of favourites. Each test logs into a LiveServer, sends messages through
 * IMMessageHelper and favours them with FavorHelper. It then checks the local favour table, the
 * list and detail screens, or the requests that went out. A favour counts as synced once a search
 * finds exactly one match whose id is not FavorConstants.ID_EMPTY. favourOffline records requests
 * while it favours, so that an expired file and a text stay unsynced for the offline tests. Each
 * test stops its LiveServer in finally, and the @After hook deletes every stored favour, because
 * the database outlives each test in this JVM.
 */
package im.yixin.b.qiye.module.favor.helper;

import static im.yixin.qiye.server.LiveServer.clickText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.ListView;

import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.model.dao.table.FavorTableHelper;
import im.yixin.b.qiye.module.favor.activity.FavorDetailActivity;
import im.yixin.b.qiye.module.favor.activity.FavorListActivity;
import im.yixin.b.qiye.module.favor.model.FavorConstants;
import im.yixin.b.qiye.module.favor.model.FavorModel;
import im.yixin.b.qiye.network.http.RecordedRequests;
import im.yixin.b.qiye.network.http.trans.AddFavorTrans;
import im.yixin.qiye.R;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.content.RemoteReceiver;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.qiye.server.LiveServer;

@RunWith(RobolectricTestRunner.class)
public class FavorHelperTest {

    /** The account's database outlives a test in this JVM, and the list test counts its rows. */
    @After
    public void dropTheFavours() {
        // Deletes each stored favour one by one by its message UUID, whatever the test left
        // behind.
        for (FavorModel favor : FavorTableHelper.queryAll(true)) {
            FavorTableHelper.deleteFavor(new String[]{favor.getMsgUUID()});
        }
    }

    @Test
    public void favouredMessageGoesToTheServerShowsInTheListAndIsDeletedFromIt() {
        LiveServer live = new LiveServer();
        try {
            live.login("lee@corp.example");
            IMMessage message = MessageBuilder.createTextMessage("10002", SessionTypeEnum.P2P, "quarterly walrus report");
            IMMessageHelper.sendMessage2(message, false);
            // Lets queued requests run before favouring, so the favour is made from a message that
            // has already been sent.
            HeldRequests.idle(50);

            // what the message menu's "favour" item does
            FavorHelper.setFirstFavorAction();
            FavorHelper.addFavor(RuntimeEnvironment.getApplication(), message);
            // Waits for the row to gain a server id, which happens only after the upload has been
            // answered.
            LiveServer.await(() -> synced(FavorHelper.search("walrus")));
            assertEquals(message.getUuid(), FavorHelper.search("walrus").get(0).getMsgUUID());

            Intent open = new Intent(RuntimeEnvironment.getApplication(), FavorListActivity.class)
                    .putExtra(FavorListActivity.EXTRA_PARENT, FavorListActivity.ParentPage.PersonnalCenter);
            FavorListActivity screen = Robolectric.buildActivity(FavorListActivity.class, open).setup().get();
            ListView list = screen.findViewById(R.id.list_favor);
            // Headers and footers are subtracted, so the count is exactly the one favour row.
            LiveServer.await(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getHeaderViewsCount()
                    - list.getFooterViewsCount() == 1);

            // the row shows the message with its sender's avatar, and a tap opens it
            LiveServer.assertShownOnce(list, "quarterly walrus report");
            // The first row after the headers is the favour; idling for the pressed-state duration
            // lets the list deliver the tap as a click.
            LiveServer.tap(list.getChildAt(list.getHeaderViewsCount()));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
            Intent detail = LiveServer.nextStarted(FavorDetailActivity.class);
            FavorDetailActivity shown = Robolectric.buildActivity(FavorDetailActivity.class, detail).setup().get();
            LiveServer.assertShownOnce(shown.getWindow().getDecorView(), "quarterly walrus report");
            LiveServer.assertOnScreen(shown.findViewById(R.id.user_name));

            // long press, delete, confirm: the server deletes it and the row goes
            list.getOnItemLongClickListener().onItemLongClick(list, null, list.getHeaderViewsCount(), 0);
            assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.delete)));
            // Keeps trying to click OK until the confirmation dialog carrying it is the latest
            // dialog.
            LiveServer.await(() -> clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.ok)));
            // The deletion is confirmed once the local search no longer finds the favour.
            LiveServer.await(() -> FavorHelper.search("walrus").isEmpty());
        } finally {
            live.stop();
        }
    }

    @Test
    public void confirmingTheStoredInvalidFileNoticeClosesItsLoadingDialog() {
        LiveServer live = new LiveServer();
        try {
            live.login("lee@corp.example");
            // Storing the flag makes the list show its invalid-file notice with an OK button when
            // it opens.
            AccountPrefs.setInvalidOfflineFavor(true);
            FavorListActivity screen = openList();
            assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.ok)));
            LiveServer.await(() -> !LoadingDialog.isShowing());
        } finally {
            live.stop();
        }
    }

    @Test
    public void clearingAnExpiredOfflineFileFavourKeepsTheOfflineTextFavour() throws IOException {
        LiveServer live = new LiveServer();
        try {
            live.login("lee@corp.example");
            favourOffline("heron note");
            FavorListActivity screen = openList();
            // Here the notice comes from the expired file favoured offline, not from a preset
            // flag.
            assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), screen.getString(R.string.ok)));
            LiveServer.await(() -> !LoadingDialog.isShowing());
            // Clearing the expired file leaves the text favoured with it: the search still finds
            // exactly one match.
            assertEquals(1, FavorHelper.search("heron").size());
        } finally {
            live.stop();
        }
    }

    @Test
    public void syncAtLoginUploadsOfflineFavoursBesideAnExpiredFile() throws IOException {
        LiveServer live = new LiveServer();
        try {
            live.login("lee@corp.example");
            favourOffline("otter note");
            // Then waits until the text favour gains a server id even though an expired file sits
            // unsynced beside it.
            FavorHelper.syncRequest(true, true);
            LiveServer.await(() -> synced(FavorHelper.search("otter")));
        } finally {
            live.stop();
        }
    }

    @Test
    public void asyncSearchHandsOnItsMatches() throws IOException {
        LiveServer live = new LiveServer();
        try {
            live.login("lee@corp.example");
            favourOffline("budget agenda");
            List<Remote> got = new ArrayList<>();
            new RemoteReceiver() {
                @Override
                public void onReceive(Remote remote) {
                    // Only remotes whose action is 3022 are kept; the receiver is bound before
                    // searchAsync so that the answer cannot arrive before anyone listens.
                    if (remote.getAction() == 3022) {
                        got.add(remote);
                    }
                }
            }.bind(true);
            FavorHelper.searchAsync("agenda");
            LiveServer.await(() -> !got.isEmpty());
            // Only the text containing the keyword matches; the file favoured with it does not, so
            // the payload list has one entry.
            assertEquals(1, ((List<?>) got.get(0).getPayload()).size());
        } finally {
            live.stop();
        }
    }

    @Test
    public void textFavourGoesOutAsATextRequest() {
        LiveServer live = new LiveServer();
        try {
            live.login("lee@corp.example");
            // Holds outgoing requests so the test can read the last AddFavorTrans; it is closed in
            // the inner finally even when an assertion fails.
            HeldRequests held = new HeldRequests();
            try {
                IMMessage message = MessageBuilder.createTextMessage("10002", SessionTypeEnum.P2P, "budget memo");
                IMMessageHelper.sendMessage2(message, false);
                FavorHelper.setFirstFavorAction();
                FavorHelper.addFavor(RuntimeEnvironment.getApplication(), message);
                LiveServer.await(() -> held.last(AddFavorTrans.class) != null);
                // text favours are retried until they reach the server, file favours six times
                assertEquals(-1, held.last(AddFavorTrans.class).bgReq().getTotalTimes());
            } finally {
                held.close();
            }
        } finally {
            live.stop();
        }
    }

    /** Favours an expired file and a text message without a network, so that both stay unsynced. */
    private static void favourOffline(String text) throws IOException {
        IMMessage file = MessageBuilder.createFileMessage("10002", SessionTypeEnum.P2P, File.createTempFile("minutes", ".txt"), "minutes.txt", null);
        Map<String, Object> ext = new HashMap<>();
        // ct is set three days before now (3 × 86 400 000 ms); together with et, these extension
        // values make this file the expired one.
        ext.put("ct", System.currentTimeMillis() - 3 * 86_400_000L);
        ext.put("et", 1);
        file.setRemoteExtension(ext);
        IMMessageHelper.sendMessage2(file, false);
        IMMessage message = MessageBuilder.createTextMessage("10002", SessionTypeEnum.P2P, text);
        IMMessageHelper.sendMessage2(message, false);
        HeldRequests.idle(50);
        // Favours made while recording is on do not reach the server, so both the file and the
        // text stay local and unsynced.
        RecordedRequests offline = new RecordedRequests();
        FavorHelper.setFirstFavorAction();
        FavorHelper.addFavor(RuntimeEnvironment.getApplication(), Arrays.asList(file, message));
        // Waits for the local save; idle(100) then lets the requests settle before recording
        // stops.
        LiveServer.await(() -> !FavorHelper.search(text).isEmpty());
        HeldRequests.idle(100);
        offline.stop();
    }

    private static FavorListActivity openList() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FavorListActivity.class)
                .putExtra(FavorListActivity.EXTRA_PARENT, FavorListActivity.ParentPage.PersonnalCenter);
        return Robolectric.buildActivity(FavorListActivity.class, open).setup().get();
    }

    private static boolean synced(List<FavorModel> found) {
        // A favour that has only been stored locally still carries ID_EMPTY, so a real id means
        // the server answered.
        return found.size() == 1 && found.get(0).getId() != FavorConstants.ID_EMPTY;
    }
}
