package im.yixin.b.qiye.module.todo.adapter;

import android.content.Context;

import im.yixin.b.qiye.common.ui.adapter.BaseListAdapter;
import im.yixin.b.qiye.common.ui.adapter.ViewHolderProvider;
import im.yixin.b.qiye.module.todo.data.Task;

import java.util.List;

public class TasksAdapter extends BaseListAdapter<Task> {


    public TasksAdapter(Context context, List<Task> items, ViewHolderProvider viewHolderProvider) {
        super(context, items, viewHolderProvider);
    }

    public void clear() {
        items.clear();
    }

    public void add(Task task) {
        items.add(task);
    }

    /**
     * May be null; every holder checks for null before calling it.
     */
    private TaskListener taskListener;

    public TaskListener getTaskListener() {
        return taskListener;
    }

    public void setTaskListener(TaskListener taskListener) {
        this.taskListener = taskListener;
    }

    /**
     * A plain int kept for callers through getClickTo and setClickTo.
     */
    private int clickTo;

    public int getClickTo() {
        return clickTo;
    }

    public void setClickTo(int clickTo) {
        this.clickTo = clickTo;
    }

    public interface TaskListener {

        /**
         * @param type 1 delete, 2 hint, 3 urge, 4 and 5 finish
         */
        void onChangeTask(int position, Task task, int type);
    }
}
