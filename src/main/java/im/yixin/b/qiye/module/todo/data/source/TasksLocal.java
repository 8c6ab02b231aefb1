/*
 * Reads and writes task rows in the local tasks table through AppDbProvider, converting between
 * Task objects and column values. Queries build a where string and run it against MatchURI.TASKS,
 * then map each cursor row with getTask(Cursor). Writes turn each task into ContentValues with
 * getContentValue and send the operations as one batch. Labels and id lists are flattened on
 * write: only the first label id goes into label_id, with 0 for none, and receiver and copyer
 * lists become comma-joined strings that getTask(Cursor) splits back into longs. Each method
 * creates its own provider, so no state is shared between calls.
 */
package im.yixin.b.qiye.module.todo.data.source;

import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.text.TextUtils;

import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.b.qiye.model.dao.AppDbProvider;
import im.yixin.b.qiye.model.dao.DBOperation;
import im.yixin.b.qiye.model.dao.MatchURI;
import im.yixin.b.qiye.model.dao.table.CommonTableHelper;
import im.yixin.b.qiye.module.todo.SystemLabelType;
import im.yixin.b.qiye.module.todo.data.Task;

import java.util.ArrayList;
import java.util.List;

/**
 * Static-only helper; the private constructor keeps it from being instantiated.
 */
public class TasksLocal {
    private final static String TAG = "TasksLocal";

    private TasksLocal() {
    }

    // 查询任务
    public static Task getTask(long taskId) {
        AppDbProvider provider = new AppDbProvider();
        // The id is a long formatted with %d, so the clause is a plain numeric comparison, e.g.
        // taskId 42 gives id=42.
        String where = String.format("%s=%d", "id", taskId);
        Cursor cursor = provider.query(MatchURI.TASKS, null, where, null, null);
        Task task = null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                task = getTask(cursor);
            }
            cursor.close();
        }
        return task;
    }

    /**
     * Returns the rows selected by getWhere for this label id; the list is empty, never null, when
     * nothing matches or there is no cursor.
     */
    public static List<Task> getTasks(long labelId) {
        List<Task> tasks = new ArrayList<>();
        AppDbProvider provider = new AppDbProvider();
        String where = getWhere(labelId);
        Cursor cursor = provider.query(MatchURI.TASKS, null, where, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Task task = getTask(cursor);
                tasks.add(task);
            }
            cursor.close();
        }
        return tasks;
    }

    /**
     * Loads every row with no filter; TasksManager.buildCache uses this to fill its in-memory map.
     */
    public static List<Task> getTasks() {
        List<Task> tasks = new ArrayList<>();
        AppDbProvider provider = new AppDbProvider();
        Cursor cursor = provider.query(MatchURI.TASKS, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Task task = getTask(cursor);
                tasks.add(task);
            }
            cursor.close();
        }
        return tasks;
    }

    /**
     * Maps a label id to an SQL filter. The system labels All, OutOfDate, Completed, Today and
     * In7Days get fixed status and deadline conditions, and any other id is treated as a user
     * label matched against label_id, e.g. 5 gives label_id = 5 and status < 2. Every branch
     * except Completed keeps only status below 2, while Completed takes status 2 and above, so the
     * two sets never overlap. OutOfDate's deadline > 0 leaves out rows whose deadline is 0. The
     * day bounds come from DateUtils at call time, so the same label yields different SQL on
     * different days.
     */
    private static String getWhere(long labelId) {
        String where;
        if (labelId == SystemLabelType.All.id) {
            where = String.format("%s < %d", "status", 2);
        } else if (labelId == SystemLabelType.OutOfDate.id) {
            where = String.format("%s > 0 and %s < %d and %s < %d",
                    "deadline", "deadline", DateUtils.todayStartMillis(),
                    "status", 2);
        } else if (labelId == SystemLabelType.Completed.id) {
            where = String.format("%s >= %d",
                    "status", 2);
        } else if (labelId == SystemLabelType.Today.id) {
            where = String.format("%s >= %d and %s <= %d and %s < %d",
                    "deadline", DateUtils.todayStartMillis(),
                    "deadline", DateUtils.tomorrowStartMillis(),
                    "status", 2);
        } else if (labelId == SystemLabelType.In7Days.id) {
            where = String.format("%s >= %d and %s < %d and %s < %d",
                    "deadline", DateUtils.todayStartMillis(),
                    "deadline", DateUtils.nextWeekStartMillis(),
                    "status", 2);
        } else {
            where = String.format("%s = %d and %s < %d", "label_id", labelId,
                    "status", 2);
        }
        return where;
    }

    // 添加任务
    public static void addTasks(Task... tasks) {
        // Builds one insert-or-replace operation per task, so a stored row with the same id is
        // overwritten, then applies them all in one batch. A failed batch is logged and not
        // rethrown.
        AppDbProvider provider = new AppDbProvider();
        ArrayList<DBOperation> operations = new ArrayList<>(tasks.length);
        for (int i = 0; i < tasks.length; i++) {
            DBOperation operation = provider.applyInsertOrReplace(getContentValue(tasks[i]));
            operations.add(operation);
        }
        // An empty varargs call skips the batch entirely.
        if (operations.size() > 0) {
            try {
                provider.applyBatch(operations, MatchURI.TASKS);
            } catch (OperationApplicationException e) {
                Logger.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Syncs tasks to the table: those whose exist() is false are removed by id in a single delete,
     * and the rest are inserted or replaced. All operations go in one batch with the delete first.
     */
    public static void updateTask(Task... tasks) {
        AppDbProvider provider = new AppDbProvider();
        ArrayList<Long> deleteTaskIds = new ArrayList<>(); // 已不存在的任务，从本地删除
        ArrayList<Task> updateTasks = new ArrayList<>(); // 仍存在的任务，写入或替换
        ArrayList<DBOperation> operations = new ArrayList<>(tasks.length);
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i].exist()) {
                updateTasks.add(tasks[i]);
            } else {
                deleteTaskIds.add(tasks[i].getId());
            }
        }
        if (deleteTaskIds.size() > 0) {
            // The ids are joined into one IN list, e.g. ids 3 and 7 give id in (3,7).
            DBOperation operation = provider.applyDelete(String.format("%s in (%s)",
                    "id", TextUtils.join(",", deleteTaskIds)), null);
            operations.add(operation);
        }
        if (updateTasks.size() > 0) {
            for (Task task : updateTasks) {
                DBOperation operation = provider.applyInsertOrReplace(getContentValue(task));
                operations.add(operation);
            }
        }
        try {
            provider.applyBatch(operations, MatchURI.TASKS);
        } catch (OperationApplicationException e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    // 删除标签时，本地处理
    public static final void onDeleteLabel(long labelId) {
        // Moves every row stored under the deleted label to label_id 0, which getTask(Cursor)
        // reads back as having no labels; the rows are updated, not deleted.
        AppDbProvider provider = new AppDbProvider();
        ContentValues values = new ContentValues();
        values.put("label_id", 0L);
        String where = String.format("%s in (%d)", "label_id", labelId);
        provider.update(MatchURI.TASKS, values, where, null);
    }

    /**
     * Boxes the primitive ids into Long objects so TextUtils.join can render them, then removes
     * all matching rows in one statement, e.g. ids 4 and 9 give id IN (4,9).
     */
    public static void deleteTask(long... taskIds) {
        AppDbProvider provider = new AppDbProvider();
        Long[] objs = new Long[taskIds.length];
        for (int i = 0; i < taskIds.length; i++) {
            objs[i] = taskIds[i];
        }
        String sql = TextUtils.join(",", objs);
        String where = String.format("%s IN (%s)", "id", sql);
        provider.delete(MatchURI.TASKS, where, null);
    }

    /**
     * Finds tasks whose content contains the keyword as a substring. The keyword is escaped by
     * CommonTableHelper.escapeSearch, wrapped in % wildcards for LIKE, and the whole clause is
     * passed through assembleSearchWithEscape. A null or empty keyword leaves the where string
     * empty. Unlike the getTasks methods, this returns null instead of an empty list when the
     * query gives no cursor.
     */
    public static final List<Task> searchTasks(String keyword) {
        AppDbProvider provider = new AppDbProvider();
        String where = "";
        if (!TextUtils.isEmpty(keyword)) {
            where = CommonTableHelper.assembleSearchWithEscape(
                    String.format("content like '%s'",
                            "%" + CommonTableHelper.escapeSearch(keyword) + "%"));
        }

        Cursor cursor = provider.query(MatchURI.TASKS, null, where, null, null);
        ArrayList<Task> tasks = null;
        if (cursor != null) {
            tasks = new ArrayList<>();
            while (cursor.moveToNext()) {
                Task task = getTask(cursor);
                tasks.add(task);
            }
            cursor.close();
        }
        return tasks;
    }

    /**
     * Flattens a Task into column values; getTask(Cursor) reverses each mapping. Only the first
     * label id is kept, with 0 for a null or empty list. A null id list is stored as an empty
     * string, which the reader skips and leaves unset. For example, receivers [11, 12] is stored
     * as 11,12.
     */
    private static ContentValues getContentValue(Task task) {
        ContentValues values = new ContentValues();
        values.put("id", task.getId());
        long labelId = task.getLabelIds() != null && task.getLabelIds().size() > 0 ? task.getLabelIds().get(0) : 0L;
        values.put("label_id", labelId);
        values.put("receivers", task.getReceivers() == null ? "" : TextUtils.join(",", task.getReceivers()));
        values.put("receivers_done",
                task.getReceiversDone() == null ? "" : TextUtils.join(",", task.getReceiversDone()));
        values.put("copyers", task.getCopyers() == null ? "" : TextUtils.join(",", task.getCopyers()));
        values.put("content", task.getContent());
        values.put("deadline", task.getDeadline());
        values.put("status", task.getStatus());
        values.put("priority", task.getPriority());
        values.put("sender", task.getSender());
        values.put("time", task.getTime());
        values.put("content_type", task.getContentType());
        values.put("voice_url", task.getVoiceUrl());
        values.put("voiceS_size", task.getVoiceSize());
        values.put("voice_time", task.getVoiceTime());
        values.put("type", task.getType());
        values.put("comment_count", task.getCommentCount());
        values.put("extra", task.getExtra());
        values.put("alarmTime", task.getAlarmTime());
        values.put("remark", task.getRemark());
        values.put("create_time", task.getCreateTime());
        values.put("receive_time", task.getReceiveTime());
        values.put("finish_time", task.getFinishTime());
        values.put("attachment", task.getAttachment());
        values.put("urgeTime", task.getUrgeTime());
        values.put("warnAll", task.getWarnAll());
        values.put("parentId", task.getParentId());
        return values;
    }

    /**
     * Builds a Task from the cursor's current row, so the caller must already have moved the
     * cursor onto a row. Each column is looked up by name for every row.
     */
    private static Task getTask(Cursor cursor) {

        Task task = new Task();
        task.setId(cursor.getLong(cursor.getColumnIndex("id")));
        long labelId = cursor.getLong(cursor.getColumnIndex("label_id"));
        // label_id 0 becomes a null label list, and any other value a one-element list.
        if (labelId != 0) {
            List<Long> labelIds = new ArrayList<>(1);
            labelIds.add(labelId);
            task.setLabelIds(labelIds);
        } else {
            task.setLabelIds(null);
        }
        task.setContentType(cursor.getInt(cursor.getColumnIndex("content_type")));
        task.setContent(cursor.getString(cursor.getColumnIndex("content")));
        task.setVoiceUrl(cursor.getString(cursor.getColumnIndex("voice_url")));
        task.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
        task.setExtra(cursor.getString(cursor.getColumnIndex("extra")));
        String copyers = cursor.getString(cursor.getColumnIndex("copyers"));
        // Each comma-joined id column is split and parsed with Long.parseLong; a null or empty
        // column leaves that list unset on the task.
        if (!TextUtils.isEmpty(copyers)) {
            String[] cs = copyers.split(",");
            List<Long> list = new ArrayList<>(cs.length);
            for (int i = 0; i < cs.length; i++) {
                list.add(Long.parseLong(cs[i]));
            }
            task.setCopyers(list);
        }

        String receiversDone = cursor.getString(cursor.getColumnIndex("receivers_done"));
        if (!TextUtils.isEmpty(receiversDone)) {
            String[] cs = receiversDone.split(",");
            List<Long> list = new ArrayList<>(cs.length);
            for (int i = 0; i < cs.length; i++) {
                list.add(Long.parseLong(cs[i]));
            }
            task.setReceiversDone(list);
        }

        String receivers = cursor.getString(cursor.getColumnIndex("receivers"));
        if (!TextUtils.isEmpty(receivers)) {
            String[] cs = receivers.split(",");
            List<Long> list = new ArrayList<>(cs.length);
            for (int i = 0; i < cs.length; i++) {
                list.add(Long.parseLong(cs[i]));
            }
            task.setReceivers(list);
        }
        task.setFinishTime(cursor.getLong(cursor.getColumnIndex("finish_time")));
        task.setReceiveTime(cursor.getLong(cursor.getColumnIndex("receive_time")));
        task.setCreateTime(cursor.getLong(cursor.getColumnIndex("create_time")));
        task.setAlarmTime(cursor.getLong(cursor.getColumnIndex("alarmTime")));
        task.setVoiceTime(cursor.getLong(cursor.getColumnIndex("voice_time")));
        task.setVoiceSize(cursor.getLong(cursor.getColumnIndex("voiceS_size")));
        task.setTime(cursor.getLong(cursor.getColumnIndex("time")));
        task.setSender(cursor.getLong(cursor.getColumnIndex("sender")));
        task.setDeadline(cursor.getLong(cursor.getColumnIndex("deadline")));
        task.setPriority(cursor.getInt(cursor.getColumnIndex("priority")));
        task.setCommentCount(cursor.getLong(cursor.getColumnIndex("comment_count")));
        task.setType(cursor.getInt(cursor.getColumnIndex("type")));
        task.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
        task.setUrgeTime(cursor.getLong(cursor.getColumnIndex("urgeTime")));
        task.setWarnAll(cursor.getInt(cursor.getColumnIndex("warnAll")));
        task.setParentId(cursor.getLong(cursor.getColumnIndex("parentId")));
        return task;
    }
}
