/*
 * Keeps reply drafts per session key in an in-memory map backed by ReplyDraftDao. saveReply and
 * removeReply change both the map and the DAO, while getReply reads the map first and falls back
 * to the DAO, caching what it loads. One shared instance comes from getInstance.
 */
package im.yixin.b.qiye.module.session.teamMsgReply.helper;

import android.text.TextUtils;

import im.yixin.business.qiye.module.session.teamMsgReply.draft.ReplyDraftDao;
import im.yixin.b.qiye.module.session.teamMsgReply.model.RepliedMsg;

import java.util.HashMap;
import java.util.Map;

public class RepliedMsgCache {

    private Map<String, RepliedMsg> cache;

    private RepliedMsgCache() {
        cache = new HashMap<>();
    }

    public static RepliedMsgCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Any null or empty argument makes saveReply return false without touching the map or the DAO.
     */
    private boolean hasEmptyField(String key, String msgId, String uid, String source) {
        return TextUtils.isEmpty(key)
                || TextUtils.isEmpty(msgId)
                || TextUtils.isEmpty(uid)
                || TextUtils.isEmpty(source);
    }

    private RepliedMsg buildRepliedMsg(String msgId, String uid, String source) {
        RepliedMsg repliedMsg = new RepliedMsg();
        repliedMsg.setMsgId(msgId);
        repliedMsg.setUid(uid);
        repliedMsg.setSource(source);
        return repliedMsg;
    }

    public boolean saveReply(String key, String msgId, String uid, String source) {
        if (hasEmptyField(key, msgId, uid, source)) {
            return false;
        }
        RepliedMsg repliedMsg = buildRepliedMsg(msgId, uid, source);
        // The map is updated before the DAO insert, so the entry stays cached even when insert
        // reports false; the return value reflects only the insert.
        cache.put(key, repliedMsg);
        return ReplyDraftDao.insert(key, repliedMsg);
    }

    public boolean removeReply(String key) {
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        cache.remove(key);
        return ReplyDraftDao.delete(key);
    }

    public RepliedMsg getReply(String key) {
        if (cache.containsKey(key)) {
            return cache.get(key);
        }
        RepliedMsg repliedMsg = ReplyDraftDao.query(key);
        // Stored rows without a uid count as no reply and are not cached, so each later call for
        // that key queries the DAO again.
        if (repliedMsg != null && !TextUtils.isEmpty(repliedMsg.getUid())) {
            cache.put(key, repliedMsg);
            return repliedMsg;
        }
        return null;
    }

    /**
     * Empties only memory; DAO rows remain and are reloaded by getReply.
     */
    public void clear() {
        cache.clear();
    }

    private static final class InstanceHolder {
        private static final RepliedMsgCache INSTANCE = new RepliedMsgCache();
    }
}
