package im.yixin.qiye.common.download;

/**
 * 任务相关事件
 */
public enum TaskState {

    /**
     * 任务开始
     */
    TASK_START,

    /**
     * 任务运行中
     */
    TASK_RUNNING,

    /**
     * 任务完成
     */
    TASK_COMPLETE,

    /**
     * 任务失败
     */
    TASK_FAILED;
}
