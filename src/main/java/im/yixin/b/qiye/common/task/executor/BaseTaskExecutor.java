package im.yixin.b.qiye.common.task.executor;

/**
 * What every task executor offers: run a task, and drop the tasks still waiting.
 */
public abstract class BaseTaskExecutor {
    public abstract void execute(Runnable runnable);

    public abstract void clearQueue();
}
