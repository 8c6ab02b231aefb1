package im.yixin.qiye.common.download;

/**
 * The processors here post every event on the main thread. The arguments vary with the state, for
 * example bytes done and total size for RUNNING downloads.
 */
public interface TaskListener {

    /**
     * 任务事件监听
     * @param state 任务状态
     * @param arg   相关参数
     */
    void onEvent(TaskState state, Object... arg);
}
