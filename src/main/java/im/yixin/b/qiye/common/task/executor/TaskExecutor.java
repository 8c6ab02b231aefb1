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
     * Stays null until one of the init methods runs; before that, execute and clearQueue do
     * nothing.
     */
    protected ThreadPoolExecutor executor = null;

    // 初始化固定核心线程数、自定义线程存活时间
    public void initFixedPool(int size, long keepTime) {
        // Core and maximum are both size and the queue is unbounded, so extra tasks wait in the
        // queue and no thread beyond size is ever started.
        executor = new ThreadPoolExecutor(size, size, keepTime, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(),
                new ThreadPoolExecutor.DiscardOldestPolicy());
    }

    // 初始化动态线程数(不设上限)
    public void initCachedPool() {
        // With no core threads and a SynchronousQueue, each task goes to an idle thread or a new
        // one; idle threads exit after 60 seconds.
        executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }

    public void execute(Runnable runnable) {
        if (executor == null) return;

        if (executor != null) {
            if (executor.isShutdown()) {
                executor.prestartAllCoreThreads();
            }

            executor.execute(runnable);
        }
    }

    public void clearQueue() {
        // 清除积压的请求
        if (executor != null) {
            // Only tasks still waiting are removed; running ones continue. The queue is copied
            // first because remove changes it during iteration.
            List<Runnable> runnables = new ArrayList<>(executor.getQueue());
            for (Runnable runnable : runnables) {
                executor.remove(runnable);
            }
        }
    }
}
