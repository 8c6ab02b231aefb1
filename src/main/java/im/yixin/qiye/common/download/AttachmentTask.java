/*
 * Wraps a DownloadProcessor for an attachment download or upload, and records the last TaskState
 * the processor reported. The task is itself the processor's TaskListener: each event first
 * updates state and then goes to the optional outer listener. TaskRegistry creates these tasks and
 * connects them to their processors.
 */
package im.yixin.qiye.common.download;

public class AttachmentTask implements TaskListener {

    /**
     * 任务路径
     */
    private String path;

    private DownloadProcessor processor;

    /**
     * 任务监听器
     */
    private TaskListener listener;

    private TaskState state;

    public AttachmentTask(String path, DownloadProcessor processor) {
        this.path = path;
        this.processor = processor;
    }

    public TaskState getState() {
        return state;
    }

    public void setState(TaskState state) {
        this.state = state;
    }

    /**
     * The processor runs only when no state is set yet or the state is TASK_START. After RUNNING,
     * COMPLETE or FAILED, calling start does nothing until setState changes the state.
     */
    public void start() {
        if (state == null || state == TaskState.TASK_START) {
            state = TaskState.TASK_START;
            processor.start();
        }
    }

    @Override
    public void onEvent(TaskState state, Object... arg) {
        this.state = state;
        if (listener != null) {
            listener.onEvent(state, arg);
        }
    }

    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    public void refresh() {
        if (state == TaskState.TASK_RUNNING) {
            processor.refresh();
        }
    }

    /**
     * Cancels the processor and marks the task failed locally. No event passes through onEvent for
     * this.
     */
    public void fail() {
        processor.cancel();
        state = TaskState.TASK_FAILED;
    }
}
