/*
 * Stores, removes and lists chat drafts in the draft table through AppDbProvider, each call tied
 * to the account from NimKit.getAccount(). Every method returns early when that account is empty,
 * so drafts are neither written nor read without one. insert relies on the table's unique
 * (sessionId, account) index, so saving again for a session replaces that session's draft for the
 * account.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;
import android.text.TextUtils;

import im.yixin.b.qiye.model.common.SessionDraft;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.nim.NimKit;

import java.util.ArrayList;
import java.util.List;

public class DraftTableHelper {

    public static long insert(String sessionId, String content, String ext) {
        if (TextUtils.isEmpty(NimKit.getAccount())) {
            return 0L;
        }

        // The result is 0 without an account and -1 when the statement throws or no cursor comes
        // back; otherwise it is the row count of the returned cursor.
        long insert = -1;

        AppDbProvider dbProvider = new AppDbProvider();

        try {
            StringBuffer buffer = new StringBuffer();
            buffer.append("insert or replace into ").append("draft").append(" (")
                    .append(DraftTable.Columns.SESSIONID).append(" ,").append(DraftTable.Columns.CONTENT).append(" ,")
                    .append(DraftTable.Columns.ACCOUNT).append(" ,").append(DraftTable.Columns.EXTENSION)
                    .append(") ").append("VALUES( ?, ?, ?, ?)");
            // The whole statement is passed in the selection slot with its four values bound in
            // order, and "sql" is passed as the last argument. The cursor is used only for its
            // count and is closed at once.
            Cursor cursor =
                    dbProvider.query(MatchURI.DRAFT, null,
                            buffer.toString(), new String[] { sessionId, content, NimKit.getAccount(), ext }, "sql");
            if (cursor != null) {
                insert = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return insert;
    }

    public static int delete(String sessionId) {
        if (TextUtils.isEmpty(NimKit.getAccount())) {
            return 0;
        }

        // -1 signals an exception; otherwise this holds the provider's count of deleted rows,
        // which is 0 when the session had no draft.
        int delete = -1;

        AppDbProvider dbProvider = new AppDbProvider();

        try {
            // Session and account are both bound, so only this account's draft for the session is
            // removed.
            delete =
                    dbProvider.delete(MatchURI.DRAFT, DraftTable.Columns.SESSIONID + "=?" + " and "
                            + DraftTable.Columns.ACCOUNT + "=?", new String[] { sessionId, NimKit.getAccount() });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return delete;
    }

    public static List<SessionDraft> queryAll() {
        // An empty list, not null, is returned when no account is set.
        List<SessionDraft> drafts = new ArrayList<>();

        if (TextUtils.isEmpty(NimKit.getAccount())) {
            return drafts;
        }

        AppDbProvider dbProvider = new AppDbProvider();
        // Only the three fields SessionDraft needs are projected, and only from rows of the
        // current account.
        Cursor cursor =
                dbProvider.query(MatchURI.DRAFT,
                        new String[] { DraftTable.Columns.SESSIONID, DraftTable.Columns.CONTENT,
                                DraftTable.Columns.EXTENSION }, DraftTable.Columns.ACCOUNT + "=?",
                        new String[] { NimKit.getAccount() }, null);
        while (cursor.moveToNext()) {
            SessionDraft sessionDraft = new SessionDraft();
            sessionDraft.setSessionId(cursor.getString(cursor.getColumnIndex(DraftTable.Columns.SESSIONID)));
            sessionDraft.setDraftContent(cursor.getString(cursor.getColumnIndex(DraftTable.Columns.CONTENT)));
            sessionDraft.setExtension(cursor.getString(cursor.getColumnIndex(DraftTable.Columns.EXTENSION)));
            drafts.add(sessionDraft);
        }

        cursor.close();

        return drafts;
    }
}
