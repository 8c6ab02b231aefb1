package im.yixin.b.qiye.module.recent;

import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.model.RecentContact;

import im.yixin.b.qiye.common.search.SearchQuery;
import im.yixin.qiye.module.recent.RecentSessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the cached recent sessions whose name holds the filter's keyword.
 */
public class RecentContactProvider {

    public static List<RecentSession> provide(SearchQuery filter) {
        List<RecentSession> sessions = new ArrayList<>();
        List<RecentContact> recents = RecentSessionManager.getInstance().getRecentContacts();
        if (recents == null) {
            return sessions;
        }
        for (RecentContact recent : recents) {
            RecentSession session = new RecentSession(recent);
            if (filter == null || TextUtils.isEmpty(filter.keyword)
                    || (session.getName() != null && session.getName().contains(filter.keyword))) {
                sessions.add(session);
            }
        }
        return sessions;
    }
}
