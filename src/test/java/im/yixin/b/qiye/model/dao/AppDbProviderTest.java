/*
 * Checks the app's database layer: session drafts in the app database, a batch through
 * AppDbProvider, and tables held in per-account databases. Drafts are keyed by session and scoped
 * to the current AppState account, so switching accounts hides them. Per-account tables depend on
 * a strict order of initForAccount for the current account, use, then deInitLogin before the next
 * account is set up. A failing batch is expected to stop at the bad operation and undo the earlier
 * ones.
 */
package im.yixin.b.qiye.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.model.common.SessionDraft;
import im.yixin.b.qiye.model.dao.table.AtListTableHelper;
import im.yixin.b.qiye.model.dao.table.BgRecodeTableHelper;
import im.yixin.b.qiye.model.dao.table.DraftTable;
import im.yixin.b.qiye.model.dao.table.DraftTableHelper;
import im.yixin.b.qiye.network.background.request.BgRecord;
import im.yixin.b.qiye.nim.NimKit;

@RunWith(RobolectricTestRunner.class)
public class AppDbProviderTest {

    /**
     * Linear scan of all drafts visible to the current account; it returns null if none has this
     * session id.
     */
    private static SessionDraft find(String sessionId) {
        for (SessionDraft d : DraftTableHelper.queryAll()) {
            if (sessionId.equals(d.getSessionId())) {
                return d;
            }
        }
        return null;
    }

    @Test
    public void draftIsSavedReplacedAndDeletedInTheAppDatabase() {
        AppState.setAccount("alice");
        DraftTableHelper.insert("s-draft", "first", "e1");
        // A second insert for the same session replaces the first, leaving one row that holds the
        // newer content and extension.
        DraftTableHelper.insert("s-draft", "second", "e2");

        SessionDraft d = find("s-draft");
        assertNotNull(d);
        assertEquals("second", d.getDraftContent());
        assertEquals("e2", d.getExtension());
        int count = 0;
        for (SessionDraft x : DraftTableHelper.queryAll()) {
            if ("s-draft".equals(x.getSessionId())) count++;
        }
        assertEquals(1, count);

        // delete returns the number of rows removed, which is 1 here.
        assertEquals(1, DraftTableHelper.delete("s-draft"));
        assertEquals(null, find("s-draft"));
    }

    @Test
    public void draftsBelongToTheAccountThatWroteThem() {
        AppState.setAccount("alice");
        DraftTableHelper.insert("s-own", "mine", null);
        // A draft written under one account is invisible under another and visible again after
        // switching back.
        AppState.setAccount("bob");
        assertEquals(null, find("s-own"));
        AppState.setAccount("alice");
        assertNotNull(find("s-own"));
    }

    @Test
    public void batchRollsBackWhenOneInsertFails() throws Exception {
        AppDbProvider provider = new AppDbProvider();
        ContentValues good = new ContentValues();
        good.put(DraftTable.Columns.SESSIONID, "s-batch");
        good.put(DraftTable.Columns.CONTENT, "c");
        good.put(DraftTable.Columns.ACCOUNT, "carol");
        ContentValues bad = new ContentValues();
        // An unknown column makes this insert fail in the middle of the batch.
        bad.put("no_such_column", "x");
        ArrayList<DBOperation> ops = new ArrayList<>();
        ops.add(provider.applyInsert(good));
        ops.add(provider.applyInsert(bad));
        ops.add(provider.applyInsert(good));

        DBResulte[] results = provider.applyBatch(ops, MatchURI.DRAFT);
        // The failed insert reports -1, and no result is recorded for the operation after it.
        assertEquals(-1L, results[1].getValue());
        assertEquals(null, results[2]);
        try (Cursor c = provider.query(MatchURI.DRAFT, null, DraftTable.Columns.SESSIONID + "=?",
                new String[]{"s-batch"}, null)) {
            // Zero rows for "s-batch" shows the first good insert was rolled back along with the
            // failure.
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void accountTablesOpenPerLoginInTheAccountsOwnDatabase() {
        AppDatabaseHelper helper = AppDatabaseHelper.getInstance();
        BgRecodeTableHelper records = new BgRecodeTableHelper();
        AppState.setAccount("dave");
        helper.initForAccount(RuntimeEnvironment.getApplication());
        BgRecord r = new BgRecord();
        r.setCmd(430);
        r.setBody("{}");
        r.setIntervalTimes(1);
        r.setTotalTimes(2);
        records.addSingleRecord(r);
        assertEquals(1, records.getAllRecords().size());

        // Closing the login before the account changes lets the next initForAccount open the new
        // account's database.
        helper.deInitLogin();
        AppState.setAccount("erin");
        helper.initForAccount(RuntimeEnvironment.getApplication());
        // The same helper object sees no records under the second account, so the record stayed in
        // the first account's database.
        assertTrue(records.getAllRecords().isEmpty());
        helper.deInitLogin();
    }

    @Test
    public void atMentionIsKeptInTheAccountDatabase() {
        AppDatabaseHelper helper = AppDatabaseHelper.getInstance();
        AppState.setAccount("frank");
        // Both the app state and NimKit are given the account before the account database is
        // opened.
        NimKit.setAccount("frank");
        helper.initForAccount(RuntimeEnvironment.getApplication());
        AtListTableHelper.insert("team-1", "msg-1");
        assertEquals(Collections.singletonList("msg-1"), AtListTableHelper.queryAll().get("team-1"));
        helper.deInitLogin();
    }
}
