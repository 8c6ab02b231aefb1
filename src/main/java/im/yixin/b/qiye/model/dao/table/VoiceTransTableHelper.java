/*
 * Stores and looks up speech-to-text results for voice messages in voice_trans through
 * AppDbProvider, keyed by message id.
 */
package im.yixin.b.qiye.model.dao.table;

import android.database.Cursor;
import android.text.TextUtils;

import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.qiye.common.util.Logger;

public class VoiceTransTableHelper {

    private static final String TAG = "VoiceTransTableHelper";

    public static void insertTransData(String msgId, String content) {
        // Empty id or text means nothing is written, so getInsertValues never hits its empty case
        // from here. Unlike the lookup, the insert is not wrapped in a try block.
        if (TextUtils.isEmpty(msgId) || TextUtils.isEmpty(content)) {
            return;
        }

        AppDbProvider appDbProvider = new AppDbProvider();
        appDbProvider.insert(MatchURI.VOICE_TRANS, VoiceTransTable.getInsertValues(msgId, content));
    }

    /**
     * Returns the content of the first row for the id, or null when none exists or the query
     * throws.
     */
    public static String findAudioMsgText(String msgid) {
        AppDbProvider appDbProvider = new AppDbProvider();
        Cursor cursor = null;
        try {
            cursor = appDbProvider.query(MatchURI.VOICE_TRANS, VoiceTransTable.selections, VoiceTransTable.Columns.MSGID + "=?", new String[]{msgid}, null);
            while (cursor != null && cursor.moveToNext()) {
                String result = cursor.getString(cursor.getColumnIndex(VoiceTransTable.Columns.CONTENT));
                // Returning inside the loop still runs the finally block, so the cursor is closed
                // on this path too.
                return result;
            }
        } catch (Exception e) {
            Logger.error(TAG, "getAttachUrl " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

}
