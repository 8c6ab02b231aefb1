/*
 * Keeps each session's draft text and extension in memory, keyed by session id, and mirrors every
 * change to the draft table on the shared task executor. Reads are served from the maps only, so
 * loadAll must run before stored drafts become visible. Saves and deletes update the maps and
 * notify listeners on the calling thread before the database write is queued.
 */
package im.yixin.qiye.module.session.helper;

import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.b.qiye.model.common.SessionDraft;
import im.yixin.b.qiye.model.dao.table.DraftTableHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SessionDraftManager {
    /**
     * Both maps are always updated together, so a session has an entry in both or in neither.
     */
    private HashMap<String, String> draftContent = new HashMap<>();
    private HashMap<String, String> draftExtension = new HashMap<>();
    private List<DraftListener> listeners = new ArrayList<>();

    // 重要：草稿更新监听
    public interface DraftListener {
        void onDraftSaved(String sessionId, String content);

        void onDraftDeleted(String sessionId);
    }

    static class InstanceHolder {
        public static final SessionDraftManager INSTANCE = new SessionDraftManager();
    }

    public static SessionDraftManager getInstance() {
        return SessionDraftManager.InstanceHolder.INSTANCE;
    }

    private SessionDraftManager() {
    }

    public String getDraft(String sessionId) {
        return draftContent.get(sessionId);
    }

    public String getExtension(String sessionId) {
        return draftExtension.get(sessionId);
    }

    public void loadAll() {
        List<SessionDraft> drafts = DraftTableHelper.queryAll();
        // A null query result leaves the current cache untouched; otherwise the cache is replaced
        // entirely by the table's contents.
        if (drafts != null) {
            clearCache();
            for (SessionDraft draft : drafts) {
                draftContent.put(draft.getSessionId(), draft.getDraftContent());
                draftExtension.put(draft.getSessionId(), draft.getExtension());
            }
        }
    }

    public void clearCache() {
        draftContent.clear();
        draftExtension.clear();
    }

    public void saveDraft(final String sessionId, final String draft, final String extension) {
        draftContent.put(sessionId, draft);
        draftExtension.put(sessionId, extension);
        for (DraftListener listener : listeners) {
            listener.onDraftSaved(sessionId, draft);
        }
        // The write runs asynchronously, so a read right after saveDraft sees the new value even
        // before the table holds it.
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                DraftTableHelper.insert(sessionId, draft, extension);
            }
        });
    }

    public void deleteDraft(final String sessionId) {
        draftContent.remove(sessionId);
        draftExtension.remove(sessionId);
        for (DraftListener listener : listeners) {
            listener.onDraftDeleted(sessionId);
        }

        // Like the save, the table delete is queued after the maps and listeners are updated.
        TaskExecutor.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                DraftTableHelper.delete(sessionId);
            }
        });
    }

    public void addListener(DraftListener listener) {
        // Duplicates are ignored, so a listener is notified at most once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(DraftListener listener) {
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }
}
