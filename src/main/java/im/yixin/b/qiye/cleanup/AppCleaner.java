package im.yixin.b.qiye.cleanup;

import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.DepartmentDataCache;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.session.teamMsgReply.helper.RepliedMsgCache;
import im.yixin.b.qiye.module.todo.data.source.LabelsManager;
import im.yixin.b.qiye.module.todo.data.source.TasksManager;
import im.yixin.business.qiye.module.member.SeniorLimitCache;

/**
 * Drops the in-memory data that belongs to one account, so another account never sees it.
 */
public class AppCleaner {

    /**
     * At login complete: the data the login sync does not build again itself (tasks, labels,
     * reply drafts, senior list) is dropped, and the new account's comes from its own sync.
     */
    public static void clean() {
        TasksManager.getInstance().clear();
        LabelsManager.getInstance().clear();
        RepliedMsgCache.getInstance().clear();
        SeniorLimitCache.getInstance().clear();
    }

    /**
     * At logout: everything above, and the contact, department and tree caches.
     */
    public static void clear() {
        clean();
        ContactsDataCache.getInstance().clear();
        DepartmentDataCache.getInstance().clear();
        ContactTreeCache.getInstance().clear();
    }
}
