/*
 * Each constant pairs a fixed id with a title from string resources and an icon.
 * updateSystemLabels turns seven of the eight constants, all but Completed, into Label entries at
 * the head of the caller's list, with counts computed from the given tasks. isSystemLabel tells
 * whether an id belongs to any constant.
 */
package im.yixin.b.qiye.module.todo;

import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.todo.data.Label;
import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 系统标签类型
 */
public enum SystemLabelType {
    All(-1, AppState.getStringRes(R.string.auto_gen_stringid843), R.drawable.ic_all),
    DISPATCH_FROM_ME(2, AppState.getStringRes(R.string.auto_gen_stringid844), R.drawable.ic_dispatch),
    MY_TASK(3, AppState.getStringRes(R.string.auto_gen_stringid845), R.drawable.ic_do),
    COPY_TO_ME(4, AppState.getStringRes(R.string.auto_gen_stringid846), R.drawable.ic_copy),
    OutOfDate(-2, AppState.getStringRes(R.string.auto_gen_stringid847), R.drawable.ic_expired),
    Today(-3, AppState.getStringRes(R.string.today), R.drawable.ic_today),
    In7Days(-4, AppState.getStringRes(R.string.auto_gen_stringid848), R.drawable.ic_seven),
    Completed(-5, AppState.getStringRes(R.string.auto_gen_stringid373), R.drawable.icon_fenlei_wangchen);

    public long id;
    public String label;
    public int iconResId;

    SystemLabelType(long id, String label, int iconResId) {
        this.id = id;
        this.label = label;
        this.iconResId = iconResId;
    }

    /**
     * 更新系统标签
     *
     * @param taskList 任务列表
     * @param list     标签列表
     */
    public static final void updateSystemLabels(List<Task> taskList, List<Label> list) {
        // setTaskNum is called below on only four of these seven labels. The dispatch, my-task and
        // copy-to-me labels keep whatever their constructor set.
        Label labelTmp;
        Label allTask = new Label(All.id, All.label, 0, All.iconResId);
        Label dispatch = new Label(DISPATCH_FROM_ME.id, DISPATCH_FROM_ME.label, 0, DISPATCH_FROM_ME.iconResId);
        Label myTask = new Label(MY_TASK.id, MY_TASK.label, 0, MY_TASK.iconResId);
        Label copyToMe = new Label(COPY_TO_ME.id, COPY_TO_ME.label, 0, COPY_TO_ME.iconResId);
        Label outofDate = new Label(OutOfDate.id, OutOfDate.label, 0, OutOfDate.iconResId);
        Label today = new Label(Today.id, Today.label, 0, Today.iconResId);
        Label in7Days = new Label(In7Days.id, In7Days.label, 0, In7Days.iconResId);

        // A null or empty task list skips the counting, but all seven labels are still inserted.
        if (taskList != null && taskList.size() > 0) {
            long currentTime = DateUtils.currentMillis();
            long tomorrowTime = DateUtils.tomorrowStartMillis();
            int allNum = 0;
            int outOfDateNum = 0;
            int todayNum = 0;
            int next7DaysNum = 0;
            for (Task task : taskList) {
                allNum += 1;
                // A task with deadline 0 counts only toward the total. An overdue task is counted
                // once and skipped, so it never also counts as today or within 7 days. A task due
                // in three hours adds 1 to today and 1 to the 7-day label, provided it falls
                // before nextWeekStartMillis.
                if (task.getDeadline() != 0) {
                    if (task.getDeadline() < currentTime) {
                        outOfDateNum += 1;
                        continue;
                    }
                    if (task.getDeadline() < tomorrowTime) {
                        todayNum += 1;
                    }
                    if (task.getDeadline() < DateUtils.nextWeekStartMillis()) {
                        next7DaysNum += 1;
                    }
                }
            }
            allTask.setTaskNum(allNum);
            outofDate.setTaskNum(outOfDateNum);
            today.setTaskNum(todayNum);
            in7Days.setTaskNum(next7DaysNum);
        }
        // Each insert goes to index 0, so inserting in reverse order leaves the list starting with
        // All, dispatch, my task, copy to me, out of date, today and in 7 days, followed by the
        // caller's existing labels. list must not be null.
        labelTmp = in7Days;
        list.add(0, labelTmp);
        labelTmp = today;
        list.add(0, labelTmp);
        labelTmp = outofDate;
        list.add(0, labelTmp);
        labelTmp = copyToMe;
        list.add(0, labelTmp);
        labelTmp = myTask;
        list.add(0, labelTmp);
        labelTmp = dispatch;
        list.add(0, labelTmp);
        labelTmp = allTask;
        list.add(0, labelTmp);
    }

    /**
     * Scans every constant, including Completed, which updateSystemLabels never inserts.
     */
    public static final boolean isSystemLabel(long labelId) {
        for (SystemLabelType type : values()) {
            if (type.id == labelId) {
                return true;
            }
        }
        return false;
    }
}
