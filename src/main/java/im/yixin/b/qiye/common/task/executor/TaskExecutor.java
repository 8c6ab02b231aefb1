/*
 * Keeps one process-wide TaskExecutor whose getters lazily build four more TaskExecutor objects,
 * each owning its own ThreadPoolExecutor. Callers fetch a pool through getInstance() and a getter,
 * then submit work with execute. clear() walks the four pools and drops work still waiting in
 * their queues, while running tasks carry on.
 */
package im.yixin.b.qiye.common.task.executor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 任务线程控制器
 */
public class TaskExecutor extends BaseTaskExecutor {

    /**
     * Stays null until initFixedPool or initCachedPool runs, so execute on such an instance
     * returns without running the task; this includes the instance that getInstance returns.
     */
    protected ThreadPoolExecutor executor = null;

    private static TaskExecutor instance;

    private TaskExecutor common;
    private TaskExecutor background;
    private TaskExecutor cancel;
    private TaskExecutor download;

    /**
     * The app's shared executors: a cached pool for ordinary work, and fixed pools for background
     * requests, cancellable work and downloads.
     */
    public static synchronized TaskExecutor getInstance() {
        if (instance == null) {
            instance = new TaskExecutor();
        }
        return instance;
    }

    /**
     * The getters synchronize on the singleton, so each pool is built only once even when first
     * calls race; later calls return the same object.
     */
    public synchronized TaskExecutor getExecutor() {
        if (common == null) {
            common = new TaskExecutor();
            common.initCachedPool();
        }
        return common;
    }

    public synchronized TaskExecutor getBackgroundExecutor() {
        if (background == null) {
            background = new TaskExecutor();
            background.initFixedPool(2, 60 * 1000L);
        }
        return background;
    }

    /**
     * Has one thread, so tasks sent here run one at a time in the order they were submitted.
     */
    public synchronized TaskExecutor getCancelExecutor() {
        if (cancel == null) {
            cancel = new TaskExecutor();
            cancel.initFixedPool(1, 60 * 1000L);
        }
        return cancel;
    }

    public synchronized TaskExecutor getDownloadExecutor() {
        if (download == null) {
            download = new TaskExecutor();
            download.initFixedPool(3, 60 * 1000L);
        }
        return download;
    }

    /**
     * Drops the tasks still waiting in every shared executor.
     */
    public synchronized void clear() {
        for (TaskExecutor e : new TaskExecutor[]{common, background, cancel, download}) {
            if (e != null) {
                e.clearQueue();
            }
        }
    }

    // 初始化固定核心线程数、自定义线程存活时间
    public void initFixedPool(int size, long keepTime) {
        // Core and maximum size are equal and the queue is unbounded, so at most size tasks run at
        // once and the rest wait in FIFO order; for example, the download pool runs three tasks
        // and queues a fourth.
        executor = new ThreadPoolExecutor(size, size, keepTime, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    // 初始化动态线程数(不设上限)
    public void initCachedPool() {
        // A SynchronousQueue holds nothing, so each task goes to an idle thread or a new one, and
        // a thread idle for 60 seconds exits.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }

    @Override
    public void execute(Runnable runnable) {
        if (executor == null) return;

        if (executor != null) {
            if (executor.isShutdown()) {
                executor.prestartAllCoreThreads();
            }

            executor.execute(runnable);
        }
    }

    @Override
    public void clearQueue() {
        // 清除积压的请求
        if (executor != null) {
            // Copies the queue before removing, so the loop never iterates the live queue it is
            // changing.
            List<Runnable> runnables = new ArrayList<>(executor.getQueue());
            for (Runnable runnable : runnables) {
                executor.remove(runnable);
            }
        }
    }
}
