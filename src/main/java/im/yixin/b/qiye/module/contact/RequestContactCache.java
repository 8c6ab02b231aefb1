/*
 * Singleton that keeps uids in insertion order and sends them to FNHttpClient.getBatchUserInfo in
 * batches of at most 50. All public methods are synchronized, because they share the two sets.
 */
package im.yixin.b.qiye.module.contact;

import android.text.TextUtils;

import im.yixin.b.qiye.network.http.FNHttpClient;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地缺失联系人的远程请求队列：同一时间只有一批请求在路上，
 * 结果 (或失败) 回来后 removeAndNextRequest 发下一批。
 */
public class RequestContactCache {

    /**
     * 每批最多请求的人数
     */
    private static final int BATCH_SIZE = 50;

    private static final RequestContactCache instance = new RequestContactCache();

    public static RequestContactCache getInstance() {
        return instance;
    }

    /**
     * 已发出、等待结果的 id
     */
    private final Set<String> requesting = new LinkedHashSet<>();

    /**
     * 等待发出的 id
     */
    private final Set<String> waiting = new LinkedHashSet<>();

    private RequestContactCache() {
    }

    public synchronized void requestContact(String uid) {
        // Empty ids, and ids already waiting or in flight, are dropped, so each uid is queued only
        // once at a time.
        if (TextUtils.isEmpty(uid) || requesting.contains(uid) || waiting.contains(uid)) {
            return;
        }
        waiting.add(uid);
        // Starts a batch only when none is in flight; otherwise the uid waits for
        // removeAndNextRequest.
        if (requesting.isEmpty()) {
            requestNext();
        }
    }

    public synchronized void removeAndNextRequest(List<String> users) {
        if (users != null) {
            // Answered ids leave both sets; the next batch goes out only once every id of the
            // current batch has been removed.
            requesting.removeAll(users);
            waiting.removeAll(users);
        }
        if (requesting.isEmpty()) {
            requestNext();
        }
    }

    private void requestNext() {
        if (waiting.isEmpty()) {
            return;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (String id : waiting) {
            ids.add(id);
            if (ids.size() >= BATCH_SIZE) {
                break;
            }
        }
        // Moved from waiting to requesting before the call, so repeat requests for these ids are
        // ignored while they are in flight.
        waiting.removeAll(ids);
        requesting.addAll(ids);
        FNHttpClient.getBatchUserInfo(ids);
    }
}
