/*
 * Process-wide registry and launcher for HTTP tasks. reqHttpTask builds a task from a trans via
 * HttpTaskFactory, registers it under the trans key and runs doRun on the TaskExecutor pool. Tasks
 * report back through onSubmit, which dispatches the trans as a Remote only if its key is still
 * registered and then removes it, so each registration dispatches at most once. Cancelling removes
 * the entry before calling the task's cancel. Every access to the map is synchronized on the map
 * itself.
 */
package im.yixin.b.qiye.network.http.task;

import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.qiye.common.util.RemoteUtils;
import im.yixin.b.qiye.network.http.HttpTaskFactory;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 用来新建服务器网络请求，同时统一管理
 */
public class HttpTaskManager implements HttpTask.IStateListener {
    /**
     * Keyed by trans key, so two live tasks with the same key share one entry, and whichever
     * submits first removes it.
     */
    private HashMap<String, HttpTask> mTasks = new HashMap<String, HttpTask>();

    /**
     * Holder idiom: the instance is created by class initialization on the first getInstance call,
     * which the JVM performs once and thread-safely.
     */
    private static class Hoder {
        public static HttpTaskManager instance = new HttpTaskManager();
    }

    public static HttpTaskManager getInstance() {
        return Hoder.instance;
    }

    /**
     * 添加任务
     *
     * @param trans 任务的相关参数
     * @return 任务
     */
    public HttpTask reqHttpTask(HttpTrans trans) {

        final HttpTask task = HttpTaskFactory.create(trans);
        _reqHttp(task);
        return task;
    }

    /**
     * 开始任务的运行，交给TaskExecutor执行
     *
     * @param task 任务
     */
    private void _reqHttp(final HttpTask task) {

        // Registered before execution so that onSubmit, which may run on the worker thread right
        // away, finds the key.
        task.setStateListener(this);
        synchronized (mTasks) {
            mTasks.put(task.getKey(), task);
        }
        Runnable run = new Runnable() {

            @Override
            public void run() {
                task.doRun();
            }
        };
        TaskExecutor.getInstance().getExecutor().execute(run);
    }

    @Override
    public void onSubmit(HttpTrans trans) {
        if (trans != null) {
            synchronized (mTasks) {
                // The check-and-remove inside the lock gives a single dispatch per registration.
                // It also ignores results from tasks already cancelled through this manager.
                if (mTasks.containsKey(trans.getKey())) {
                    mTasks.remove(trans.getKey());
                    RemoteUtils.dispatchRemote(trans.toRemote(), trans.needPreDo());
                }
            }
        }
    }

    public void removeTask(HttpTrans trans) {
        synchronized (mTasks) {
            if (trans == null) {
                return;
            }
            if (mTasks != null) {
                if (mTasks.containsKey(trans.getKey())) {
                    mTasks.remove(trans.getKey());
                }
            }

        }
    }

    /**
     * 根据key,取消任务
     *
     * @param trans
     */
    public void cancelTaskForKey(HttpTrans trans) {
        synchronized (mTasks) {
            if (trans == null) {
                return;
            }
            if (mTasks != null) {
                if (mTasks.containsKey(trans.getKey())) {
                    // Removed before cancel, so the cancelled task's later submit finds no entry
                    // and dispatches nothing.
                    HttpTask task = mTasks.remove(trans.getKey());
                    task.cancel();
                }
            }

        }
    }

    /**
     * 取消所有任务
     */
    public void cancelAllTask() {

        synchronized (mTasks) {
            Iterator<Map.Entry<String, HttpTask>> it = mTasks.entrySet()
                    .iterator();
            while (it.hasNext()) {
                HttpTask task = it.next().getValue();
                task.cancel();
            }
            // Cleared after the loop, because removing map entries during this iteration without
            // the iterator would throw ConcurrentModificationException.
            mTasks.clear();
        }
    }

}
