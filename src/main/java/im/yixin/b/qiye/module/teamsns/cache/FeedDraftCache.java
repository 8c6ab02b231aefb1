package im.yixin.b.qiye.module.teamsns.cache;

import im.yixin.b.qiye.module.teamsns.model.FeedDraft;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 动态草稿：发出后到服务器接受前的动态 (kept in memory), newest first
 */
public class FeedDraftCache {

    private static FeedDraftCache instance;

    private final Map<Integer, FeedDraft> drafts = new LinkedHashMap<>();

    private final Set<Integer> sending = new HashSet<>();

    private int lastDraftId;

    public static synchronized FeedDraftCache getInstance() {
        if (instance == null) {
            instance = new FeedDraftCache();
        }
        return instance;
    }

    /**
     * Gives the draft its id and marks it as sending; the post screen then tells the timeline (2049)
     * to show it.
     */
    public synchronized void addDraftCache(FeedDraft draft) {
        int draftId = ++lastDraftId;
        draft.setDraftId(draftId);
        drafts.put(draftId, draft);
        sending.add(draftId);
    }

    public synchronized boolean isDraftSending(Integer draftId) {
        return draftId != null && sending.contains(draftId);
    }

    /**
     * 发送失败：草稿保留，显示为失败
     */
    public synchronized void removeDraftIsSending(int draftId) {
        sending.remove(draftId);
    }

    /**
     * @param byUser true when the user deleted the draft, false when the server accepted it
     */
    public synchronized void deleteDraft(Integer draftId, boolean byUser) {
        if (draftId == null) {
            return;
        }
        drafts.remove(draftId);
        sending.remove(draftId);
    }

    /**
     * @return 草稿对应的动态，最新的在前
     */
    public synchronized List<TSFeed> getDraftFeedList() {
        List<TSFeed> feeds = new ArrayList<>();
        for (FeedDraft draft : drafts.values()) {
            feeds.add(0, draft.toTSFeed());
        }
        return feeds;
    }
}
