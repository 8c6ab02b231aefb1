package im.yixin.b.qiye.module.session.search;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.search.model.MsgIndexRecord;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.b.qiye.module.contact.item.BaseContactItem;
import im.yixin.b.qiye.module.contact.item.ItemTypes;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-text search of the local chat history: hits grouped per session across all sessions, or
 * the single hits inside one session.
 */
public class SessionSearcher {

    /**
     * One result row: a session with the hits in it (or one hit).
     */
    public static class SessionSearchItem extends BaseContactItem {
        private final MsgIndexRecord record;

        public SessionSearchItem(MsgIndexRecord record) {
            this.record = record;
        }

        public MsgIndexRecord getRecord() {
            return record;
        }

        @Override
        public int getItemType() {
            return ItemTypes.CHAT_HISTORY;
        }

        @Override
        public String belongsGroup() {
            return null;
        }
    }

    /**
     * Sessions holding the query text, newest hit first.
     */
    public static List<BaseContactItem> searchAllSessions(SearchQuery query) {
        List<MsgIndexRecord> records = NIMClient.getService(MsgService.class).searchAllSessionBlock(query.keyword, -1);
        return toItems(records);
    }

    /**
     * The single messages of one session that hold the query text.
     */
    public static List<BaseContactItem> searchSessions(SearchQuery query, String sessionId, SessionTypeEnum sessionType) {
        List<MsgIndexRecord> records = NIMClient.getService(MsgService.class).searchSessionBlock(query.keyword, sessionType, sessionId);
        return toItems(records);
    }

    private static List<BaseContactItem> toItems(List<MsgIndexRecord> records) {
        List<BaseContactItem> items = new ArrayList<>();
        if (records != null) {
            for (MsgIndexRecord record : records) {
                items.add(new SessionSearchItem(record));
            }
        }
        return items;
    }
}
