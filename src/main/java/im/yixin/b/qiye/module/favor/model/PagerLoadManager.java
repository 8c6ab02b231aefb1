/*
 * Pages favorites out of the local table into one shared in-memory list, passing the create time
 * of the last loaded item to the next query as its cursor; clear resets both, and reload clears
 * then loads the first page.
 */
package im.yixin.b.qiye.module.favor.model;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.model.dao.table.FavorTableHelper;

import java.util.ArrayList;
import java.util.List;

public class PagerLoadManager {
    private static final String TAG = "PagerLoadManager";
    private static final int NUMBER_EACH_PAGE = 20;

    private long curFavorCreateTime;
    private List<FavorModel> mFavorData;

    private static class Inner {
        static PagerLoadManager instance = new PagerLoadManager();
    }

    private PagerLoadManager() {
        curFavorCreateTime = 0;
        mFavorData = new ArrayList<>();
    }

    public static PagerLoadManager getInstance() {
        return Inner.instance;
    }

    public boolean load() {
        return load(NUMBER_EACH_PAGE);
    }

    /**
     * Returns true when the query gives null or no rows, so true means nothing was loaded; on
     * success the cursor moves to the last row's createTime and the rows are appended.
     */
    public boolean load(int count) {
        boolean loadFailure = true;
        List<FavorModel> loadFavors = FavorTableHelper.query(curFavorCreateTime,count);
        if (loadFavors != null && loadFavors.size() > 0) {
            curFavorCreateTime = loadFavors.get(loadFavors.size() - 1).getCreateTime();
            Logger.debug(TAG, "curFavorCreateTime = " + curFavorCreateTime);
            mFavorData.addAll(loadFavors);
            loadFailure = false;
        }
        return loadFailure;
    }

    public List<FavorModel> getData() {
        return mFavorData;
    }

    public void clear() {
        curFavorCreateTime = 0;
        mFavorData.clear();
    }

    public void reload() {
        clear();
        load();
    }
}
