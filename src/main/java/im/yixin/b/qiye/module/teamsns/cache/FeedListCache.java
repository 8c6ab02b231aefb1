/*
 * Holds the work-circle feed list in memory as a singleton, backed by JSON stored in
 * FNPreferences. getFeedList reloads from preferences whenever the in-memory list is empty, then
 * puts FeedDraftCache's drafts in front. saveFeedList replaces the in-memory list and writes a
 * copy of it on the TaskExecutor thread. clearCacheFeedList empties only the memory copy, so the
 * next getFeedList reads the stored JSON again.
 */
package im.yixin.b.qiye.module.teamsns.cache;

import com.alibaba.fastjson.JSON;

import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.teamsns.model.TSFeed;
import im.yixin.b.qiye.module.teamsns.util.TeamsnsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 工作圈缓存列表
 */

public final class FeedListCache {

    /**
     * This is null until the first load or save. After saveFeedList it is the same list object the
     * caller passed in.
     */
    private List<TSFeed> mFeedList;

    private static FeedListCache instance;

    private FeedListCache() {
    }

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public synchronized static FeedListCache getInstance() {
        if (instance == null) {
            instance = new FeedListCache();
        }
        return instance;
    }

    public List<TSFeed> getFeedList() {
        // The reload runs whenever TeamsnsUtil.listEmpty reports the list empty, including right
        // after clearCacheFeedList. Drafts are inserted at index 0. For example, 3 cached feeds
        // plus 1 draft gives the draft at 0 and the cached feeds at 1 to 3.
        if (TeamsnsUtil.listEmpty(mFeedList)) {
            String feedsJson = FNPreferences.WORKSNS_FEEDS_CACHE.getString("[]");
            mFeedList = JSON.parseArray(feedsJson, TSFeed.class);

            List<TSFeed> draftFeeds = FeedDraftCache.getInstance().getDraftFeedList();
            if (!TeamsnsUtil.listEmpty(draftFeeds)) {
                // Guards against a null parse result before the drafts are added.
                if (mFeedList == null) {
                    mFeedList = new ArrayList<>();
                }
                mFeedList.addAll(0, draftFeeds);
            }
        }
        return mFeedList;
    }

    public void clearCacheFeedList() {
        if (mFeedList != null) {
            mFeedList.clear();
        }
    }

    public void saveFeedList(List<TSFeed> list) {
        mFeedList = list;
        saveFeedListToSP(mFeedList);
    }

    private void saveFeedListToSP(final List<TSFeed> feedList) {
        // Empty lists are never written, so the stored JSON keeps its earlier content.
        if (!TeamsnsUtil.listEmpty(feedList)) {
            final List<TSFeed> snapshot = new ArrayList<>(feedList);
            // Serializes on the background executor, using a copy of the list.
            TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    FNPreferences.WORKSNS_FEEDS_CACHE.put(JSON.toJSONString(snapshot));
                }
            });
        }
    }
}
