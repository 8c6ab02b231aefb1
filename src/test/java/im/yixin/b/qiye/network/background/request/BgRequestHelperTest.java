/*
 * Checks how background requests are kept and retired. With no network, a session-top request
 * becomes a stored record. handleResult returns true to pass a result on, or false to hold it back
 * for the executor, and it deletes the record on success, on a server error, or once retries are
 * used up. Each test runs with account alice and her database open. The last test drives the
 * executor through the main looper's clock and its own BgExecuter looper, then polls the table.
 */
package im.yixin.b.qiye.network.background.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.model.dao.table.BgRecodeTableHelper;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.req.SessionTopInfo;
import im.yixin.b.qiye.network.http.trans.SetSessionTopTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

@RunWith(RobolectricTestRunner.class)
public class BgRequestHelperTest {

    /**
     * Used inside tests, after login has opened the account's database, to read and add records
     * directly.
     */
    private final BgRecodeTableHelper records = new BgRecodeTableHelper();

    @Before
    public void login() {
        // The account is set before its database is opened; logout undoes both.
        AppState.setAccount("alice");
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());
    }

    @After
    public void logout() {
        // Stopped first, so an executor left running by a test does not keep polling once the
        // database is closed.
        BgRequestExecutor.getInstance().stop();
        AppDatabaseHelper.getInstance().deInitLogin();
    }

    private static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app reads as offline, so the next request is stored
        // instead of sent.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * Builds a session-top request for bob with retry settings: addBgReq sets the record's
     * interval and total, and buildBgReq copies the encoded body into it.
     */
    private static SetSessionTopTrans topTrans(int interval, int total) {
        SetSessionTopTrans t = new SetSessionTopTrans(
                SessionTopInfo.createTopInfo("bob", SessionTypeEnum.P2P, "1700000000000"));
        t.addBgReq(interval, total);
        t.buildBgReq();
        return t;
    }

    @Test
    public void offlineRequestIsKeptAndDroppedOnceItsResendSucceeds() {
        goOffline();
        FNHttpClient.setSessionTop("bob", SessionTypeEnum.P2P);

        List<BgRecord> kept = records.getAllRecords();
        assertEquals(1, kept.size());
        BgRecord r = kept.get(0);
        assertEquals(430, r.getCmd());
        assertEquals(1, r.getIntervalTimes());
        assertTrue(r.getBody().contains("bob"));

        // Rebuilds a transaction from only the stored command and body, as a resend would; the
        // record is attached so handleResult can delete it on the 200.
        HttpTrans resent = FNHttpClient.createBgTrans(r.getCmd(), r.getBody());
        assertTrue(resent instanceof SetSessionTopTrans);
        resent.setBgRecord(r);
        resent.setResCode(200);
        assertTrue(BgRequestHelper.handleResult(resent));
        assertTrue(records.getAllRecords().isEmpty());
    }

    @Test
    public void failuresAreStoredOnceThenTimedOutOrDropped() {
        // a request without background settings is delivered as it is
        HttpTrans plain = new SetSessionTopTrans(new SessionTopInfo());
        // No addBgReq was called, so even a failing code is passed straight on and nothing is
        // stored.
        plain.setResCode(-106);
        assertTrue(BgRequestHelper.handleResult(plain));
        assertTrue(records.getAllRecords().isEmpty());

        // first local failure: stored and held back
        SetSessionTopTrans first = topTrans(1, 3);
        first.setResCode(-106);
        assertFalse(BgRequestHelper.handleResult(first));
        BgRecord stored = records.getAllRecords().get(0);
        assertEquals(3, stored.getTotalTimes());

        // a stored request that fails again stays for the executor
        SetSessionTopTrans again = topTrans(1, 3);
        again.setBgRecord(stored);
        again.setResCode(-106);
        assertFalse(BgRequestHelper.handleResult(again));
        assertEquals(1, records.getAllRecords().size());

        // retries used up: a timeout result and the record goes
        stored.setTotalTimes(0);
        again.setResCode(-106);
        assertTrue(BgRequestHelper.handleResult(again));
        assertEquals(-107, again.getResCode());
        assertTrue(records.getAllRecords().isEmpty());

        // a server error drops the record too
        SetSessionTopTrans other = topTrans(1, 3);
        other.setResCode(-106);
        BgRequestHelper.handleResult(other);
        BgRecord second = records.getAllRecords().get(0);
        other.setBgRecord(second);
        // A 500 is a server reply rather than a local failure, so the record is deleted without
        // another try.
        other.setResCode(500);
        assertTrue(BgRequestHelper.handleResult(other));
        assertTrue(records.getAllRecords().isEmpty());
    }

    @Test
    public void executorPollCountsDownWaitingRecordsAndRemovesUsedUpOnes() throws Exception {
        // started with nothing stored, as at login: the first poll finds nothing and ends
        BgRequestExecutor.getInstance().start();
        // Advances main-looper time 31 seconds so the executor's scheduled poll runs, then idles
        // the BgExecuter thread's looper so that poll finishes on an empty table.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if ("BgExecuter".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }

        // records stored later start it again, as saveAndStart does
        BgRecord waiting = topTrans(3, 2).bgReq();
        records.addSingleRecord(waiting);
        BgRecord usedUp = topTrans(1, 0).bgReq();
        records.addSingleRecord(usedUp);

        BgRequestExecutor.getInstance().start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        List<BgRecord> left = records.getAllRecords();
        // The executor writes on its own thread, so the table is reread every 50 ms for at most
        // 100 tries, about 5 seconds, before the asserts report whatever is left.
        for (int i = 0; i < 100 && (left.size() != 1 || left.get(0).getAddTimes() != 1); i++) {
            Thread.sleep(50);
            left = records.getAllRecords();
        }
        assertEquals(1, left.size());
        assertEquals(3, left.get(0).getIntervalTimes());
        assertEquals(1, left.get(0).getAddTimes());
        assertEquals(2, left.get(0).getTotalTimes());
    }
}
