/*
 * Keeps one process-wide set of tasks that can be stopped, created lazily with double-checked
 * locking on the class. Tasks join through manageTask and leave through removeTask. stopAll stops
 * each task and empties the set, while stopTask only calls stop and leaves the set unchanged.
 * Every method that touches the set is synchronized on the single instance.
 */
package im.yixin.b.qiye.module.clouddisk.task;

import im.yixin.qiye.common.util.Logger;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class RequestManager {

    private static final String TAG = RequestManager.class.getSimpleName();

    /**
     * Volatile, so a thread that sees a non-null reference outside the lock also sees the fully
     * constructed instance.
     */
    private static volatile RequestManager sRequestManager = null;

    private Set<IManageableTask> runningTask = new HashSet<>();

    private RequestManager() {

    }

    public static RequestManager getInstance() {
        if (sRequestManager == null) {
            synchronized (RequestManager.class) {
                if (sRequestManager == null) {
                    sRequestManager = new RequestManager();
                }
            }
        }
        return sRequestManager;
    }



    public synchronized void manageTask(IManageableTask task) {
        runningTask.add(task);
        Logger.debug(TAG, "One task added, total task size is " + runningTask.size());
    }

    public synchronized void removeTask(IManageableTask task) {
        runningTask.remove(task);
        Logger.debug(TAG, "One task removed, total task size is " + runningTask.size());
    }

    public synchronized void stopTask(IManageableTask task) {
        task.stop();
        Logger.debug(TAG, "One task stopped, total task size is " + runningTask.size());
    }

    public synchronized void stopAll() {
        Iterator<IManageableTask> iterator = runningTask.iterator();
        while (iterator.hasNext()) {
            IManageableTask task = iterator.next();
            task.stop();
            iterator.remove();
        }
    }

}
