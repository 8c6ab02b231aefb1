/*
 * A static registry of download AttachmentTasks keyed by attachment path, so repeated requests for
 * the same attachment share one task and its state. obtainTask creates a FileDownloadProcessor and
 * AttachmentTask pair on first use and connects them. createTask builds an upload pair that is
 * never registered. The map is a plain HashMap with no locking.
 */
package im.yixin.qiye.common.download;

import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TaskRegistry {

    private static Map<String, AttachmentTask> tasks = new HashMap<>();

    /**
     * The task is removed before fail cancels its processor and marks it failed; an unknown path
     * does nothing.
     */
    public static void cancelTask(EmailAttachment attachment) {
        String key = attachment.getPath();
        AttachmentTask task = tasks.remove(key);
        if (task != null) {
            task.fail();
        }
    }

    public static AttachmentTask obtainTask(EmailAttachment attachment) {
        String key = attachment.getPath();
        AttachmentTask attachmentTask = tasks.get(key);
        if (attachmentTask == null) {
            DownloadSource source = new DownloadSource(attachment);
            FileDownloadProcessor processor = new FileDownloadProcessor(source);
            attachmentTask = new AttachmentTask(attachment.getPath(), processor);
            // Connecting the processor to the task makes every processor event update the task's
            // state.
            processor.setListener(attachmentTask);
            tasks.put(attachment.getPath(), attachmentTask);
        }
        return attachmentTask;
    }

    /**
     * 创建一个附件上传任务
     * @param attachment 附件源
     * @return 创建的任务
     */
    public static AttachmentTask createTask(EmailAttachment attachment) {
        UploadSource source = new UploadSource(attachment);
        UploadProcessor processor = new UploadProcessor(source);
        AttachmentTask task = new AttachmentTask(attachment.getPath(), processor);
        processor.setListener(task);
        return task;
    }

    public static void removeTask(EmailAttachment attachment) {
        String key = attachment.getPath();
        // A null path is skipped, because no task can have been registered under it.
        if (key != null) {
            tasks.remove(key);
        }
    }

    /**
     * Removes every task whose state is not TASK_RUNNING. This includes tasks that are completed
     * or failed, tasks still in TASK_START before their first progress event, and tasks that were
     * never started.
     */
    public static void purgeFinished() {
        if (tasks.size() == 0) return;

        Iterator<Map.Entry<String, AttachmentTask>> iterator = tasks.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, AttachmentTask> entry = iterator.next();
            AttachmentTask task = entry.getValue();
            if (task.getState() != TaskState.TASK_RUNNING) {
                iterator.remove();
            }
        }
    }
}
