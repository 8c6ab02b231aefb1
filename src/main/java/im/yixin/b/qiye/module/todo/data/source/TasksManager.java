/*
 * Keeps an in-memory map of tasks keyed by id, mirrors it into the local database through
 * TasksLocal, and tells registered Handlers when it changes. buildCache first loads the map from
 * TasksLocal. After that, onHttpsComplete takes each finished HTTP transaction, dispatches on its
 * action code to a handler that edits the cached task and writes it back with
 * TasksLocal.updateTask, then sends each listener a message with what = 1. Every public method
 * that touches the map or the listener list is synchronized on the singleton, and the private
 * handlers run only inside those calls. Reads such as getTasks and getSubTasks filter the map, not
 * the database.
 */
package im.yixin.b.qiye.module.todo.data.source;

import android.os.Handler;
import android.os.Message;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.b.qiye.module.todo.SystemLabelType;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.b.qiye.network.http.req.DeleteTaskReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskAlarmReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskLabelsReqInfo;
import im.yixin.b.qiye.network.http.req.SetTaskStatusReqInfo;
import im.yixin.b.qiye.network.http.req.UrgeTaskReqInfo;
import im.yixin.b.qiye.network.http.res.FetchTasksResInfo;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TasksManager {
    /**
     * Handlers notified after each change. clear() empties this list too, so buildCache also drops
     * every listener and they must register again afterwards.
     */
    List<Handler> mListeners = new ArrayList<>();
    /**
     * Cache keyed by task id. buildCache, refreshCache and getTask add only tasks whose exist() is
     * true, while onUpdateTask stores whatever task it is given.
     */
    Map<Long, Task> mCachedTasks = new HashMap<>();

    private TasksManager() {
    }

    /**
     * Holder class: the JVM creates the instance once, when getInstance first touches Inner.
     */
    static class Inner {
        public static final TasksManager instance = new TasksManager();
    }

    public static TasksManager getInstance() {
        return Inner.instance;
    }

    // 清空监听和缓存
    public synchronized void clear() {
        mListeners.clear();
        mCachedTasks.clear();
    }

    // 由本地数据，构建内存镜像
    public synchronized void buildCache() {
        // Starting from an empty map means tasks no longer in the database don't linger in the
        // cache.
        clear();
        List<Task> tasks = TasksLocal.getTasks();
        for (Task task : tasks) {
            if (task.exist()) {
                mCachedTasks.put(task.getId(), task);
            }
        }
    }

    public synchronized void registerListener(Handler listener) {
        mListeners.add(listener);
    }

    public synchronized void unregisterListener(Handler listener) {
        mListeners.remove(listener);
    }

    /**
     * Some cases read the request data and others the response data, depending on the action. An
     * action code not listed changes nothing and sends no notification.
     */
    public synchronized void onHttpsComplete(HttpTrans trans) {
        boolean notifyUpdate = false;

        switch (trans.getAction()) {
            case 2131: {
                FetchTasksResInfo data = (FetchTasksResInfo) trans.getResData();
                onFetchTasks(data);
                notifyUpdate = true;
            }
            break;
            case 2133: {
                DeleteTaskReqInfo reqInfo = (DeleteTaskReqInfo) trans.getReqData();
                onDeleteTask(reqInfo.getId());
                notifyUpdate = true;
            }
            break;
            case 2132: {
                Task data = (Task) trans.getResData();
                onUpdateTask(data);
                notifyUpdate = true;
            }
            break;
            case 2139: {
                SetTaskLabelsReqInfo reqInfo = (SetTaskLabelsReqInfo) trans.getReqData();
                onSetTaskLabels(reqInfo);
                notifyUpdate = true;
            }
            break;
            case 2138: {
                SetTaskStatusReqInfo reqInfo = (SetTaskStatusReqInfo) trans.getReqData();
                onSetTaskStatus(reqInfo);
                notifyUpdate = true;
            }
            break;
            case 2137: {
                SetTaskAlarmReqInfo reqInfo = (SetTaskAlarmReqInfo) trans.getReqData();
                onSetTaskAlarm(reqInfo);
                notifyUpdate = true;
            }
            break;

            case 2178: {
                UrgeTaskReqInfo reqInfo = (UrgeTaskReqInfo) trans.getReqData();
                onUrgeTask(reqInfo);
                notifyUpdate = true;
            }
            break;
        }
        if (notifyUpdate) {
            notifyUpdate();
        }
    }

    /**
     * The label, status, alarm and urge handlers apply only to tasks already cached; an uncached
     * id is ignored, though onHttpsComplete still notifies listeners.
     */
    private void onSetTaskLabels(SetTaskLabelsReqInfo reqInfo) {
        long id = reqInfo.getId();
        Task task = mCachedTasks.get(id);
        if (task == null) return;
        task.setLabelIds(reqInfo.getLabelIds());
        TasksLocal.updateTask(task);
    }

    private void onSetTaskStatus(SetTaskStatusReqInfo reqInfo) {
        long id = reqInfo.getId();
        Task task = mCachedTasks.get(id);
        if (task == null) return;
        task.setStatus(reqInfo.getStatus());
        TasksLocal.updateTask(task);
    }

    private void onSetTaskAlarm(SetTaskAlarmReqInfo reqInfo) {
        long id = reqInfo.getId();
        Task task = mCachedTasks.get(id);
        if (task == null) return;
        // Request type 2 resets the alarm time to 0; any other type copies the request's timetag.
        if (reqInfo.getType() == 2) {
            task.setAlarmTime(0);
        } else {
            task.setAlarmTime(reqInfo.getTimetag());
        }
        task.setWarnAll(reqInfo.getWarnAll());
        TasksLocal.updateTask(task);
    }

    private void onUrgeTask(UrgeTaskReqInfo reqInfo) {
        long id = reqInfo.getId();
        Task task = mCachedTasks.get(id);
        if (task == null) return;
        // The urge time is stamped from the device clock when the request completes.
        task.setUrgeTime(System.currentTimeMillis());
        TasksLocal.updateTask(task);
    }

    private void onDeleteTask(long taskId) {
        mCachedTasks.remove(taskId);
        TasksLocal.deleteTask(taskId);
    }

    /**
     * Saves the response timetag, then copies each cached task's urgeTime onto the fetched copy,
     * so the server data does not replace the local urge time. Fetched tasks that are not cached
     * keep the server value. The map and the database are then updated, and tasks whose exist() is
     * false are removed from both.
     */
    private void onFetchTasks(FetchTasksResInfo reqInfo) {
        AccountPrefs.saveTaskTimetag(reqInfo.getTimetag());
        // 保留本地的催办时间
        for (Task task : reqInfo.getTasks()) {
            if (mCachedTasks.get(task.getId()) != null) {
                task.setUrgeTime(mCachedTasks.get(task.getId()).getUrgeTime());
            }
        }
        Task[] tasks = reqInfo.getTasks().toArray(new Task[0]);
        refreshCache(reqInfo.getTasks());

        TasksLocal.updateTask(tasks);
    }

    /**
     * Each listener gets its own pooled Message because one Message instance cannot be queued
     * twice.
     */
    private void notifyUpdate() {
        for (Handler listener : mListeners) {
            Message msg = Message.obtain();
            msg.what = 1;
            listener.sendMessage(msg);
        }
    }

    /**
     * Unlike onFetchTasks, the cached urgeTime is not carried over to the new copy.
     */
    private void onUpdateTask(Task data) {
        mCachedTasks.put(data.getId(), data);
        TasksLocal.updateTask(data);
    }

    /**
     * Removes index 0 in place from cached tasks whose first label is the deleted one, moves the
     * stored rows to label 0, and notifies listeners. The Long from the list is unboxed, so the
     * comparison is numeric.
     */
    public synchronized void onDeleteLabel(long labelId) {
        for (Task task : mCachedTasks.values()) {
            if (task.getLabelIds() != null && task.getLabelIds().size() > 0
                    && task.getLabelIds().get(0) == labelId) {
                task.getLabelIds().remove(0);
            }
        }
        TasksLocal.onDeleteLabel(labelId);
        notifyUpdate();
    }

    public synchronized List<Task> getTasks(long labelId) {
        List<Task> tasks = new ArrayList<>();
        for (Task task : mCachedTasks.values()) {
            if (isTaskInLabel(task, labelId)) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * Applies the same membership test to a list supplied by the caller. It is not synchronized
     * because it never reads the cache.
     */
    public List<Task> filterTasks(List<Task> data, long labelId) {
        List<Task> tasks = new ArrayList<>();
        for (Task task : data) {
            if (isTaskInLabel(task, labelId)) {
                tasks.add(task);
            }
        }
        return tasks;
    }

    /**
     * Works like TasksLocal.getWhere for in-memory tasks but ignores status. All matches
     * everything. DISPATCH_FROM_ME and MY_TASK also accept task type 1, and COPY_TO_ME needs an
     * exact type match. The deadline labels compare against DateUtils day bounds. Any other id
     * must equal the task's first label id, e.g. labelId 5 matches a task with labels [5]. A
     * type-based label whose type test fails falls through to that label comparison.
     */
    private boolean isTaskInLabel(Task task, long labelId) {
        return labelId == SystemLabelType.All.id
                || (labelId == SystemLabelType.DISPATCH_FROM_ME.id && (task.getType() == SystemLabelType.DISPATCH_FROM_ME.id
                || task.getType() == 1L))
                || (labelId == SystemLabelType.MY_TASK.id && (task.getType() == SystemLabelType.MY_TASK.id || task.getType() == 1L))
                || (labelId == SystemLabelType.COPY_TO_ME.id && task.getType() == SystemLabelType.COPY_TO_ME.id)
                || (labelId == SystemLabelType.OutOfDate.id ? task.getDeadline() > 0 && task.getDeadline() < DateUtils.todayStartMillis()
                : labelId == SystemLabelType.Today.id ? task.getDeadline() >= DateUtils.todayStartMillis() && task.getDeadline() <= DateUtils.tomorrowStartMillis()
                : labelId == SystemLabelType.In7Days.id ? task.getDeadline() >= DateUtils.todayStartMillis() && task.getDeadline() < DateUtils.nextWeekStartMillis()
                : task.getLabelIds() != null && task.getLabelIds().size() > 0 && task.getLabelIds().get(0) == labelId);
    }

    public synchronized List<Task> getTasks() {
        return new ArrayList<>(mCachedTasks.values());
    }

    public synchronized boolean isTaskExist(long id) {
        return mCachedTasks.get(id) != null;
    }

    /**
     * On a cache miss, falls back to the database and caches the row only if it exists. A row
     * whose exist() is false is still returned.
     */
    public synchronized Task getTask(long id) {
        Task task = mCachedTasks.get(id);
        if (task == null) {
            task = TasksLocal.getTask(id);
            if (task != null && task.exist()) {
                mCachedTasks.put(task.getId(), task);
            }
        }
        return task;
    }

    /**
     * A null list is ignored. Existing tasks are put into the map and the others are removed.
     */
    private void refreshCache(List<Task> tasks) {
        if (tasks == null) {
            return;
        }
        for (Task task : tasks) {
            if (task.exist()) {
                mCachedTasks.put(task.getId(), task);
            } else {
                mCachedTasks.remove(task.getId());
            }
        }
    }


    /**
     * Scans the cache for tasks whose parentId equals id, so only cached tasks are found.
     */
    public synchronized List<Task> getSubTasks(long id) {
        List<Task> subs = new ArrayList<>();
        for (Task task : mCachedTasks.values()) {
            if (task.getParentId() == id) {
                subs.add(task);
            }
        }
        return subs;
    }
}
