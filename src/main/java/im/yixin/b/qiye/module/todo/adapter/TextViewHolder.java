/*
 * Shows a text task row: the shared base row plus the task content, drawn in grey when the task is
 * complete.
 */
package im.yixin.b.qiye.module.todo.adapter;

import android.graphics.Color;
import android.widget.TextView;

import im.yixin.b.qiye.module.todo.data.Task;
import im.yixin.qiye.R;

public class TextViewHolder extends BaseViewHolder {

    private TextView mContentView;

    @Override
    protected int getContentLayoutResId() {
        return R.layout.item_text_task;
    }

    @Override
    protected void inflate() {
        // super.inflate must run first, because it inflates the content layout that holds this
        // view.
        super.inflate();
        mContentView = findView(R.id.content_view);
    }

    @Override
    protected void refresh(Object data) {
        super.refresh(data);
        Task task = (Task) data;
        mContentView.setTextColor(Color.parseColor(task.complete() ? "#999999" : "#111111"));
        mContentView.setText(task.getContent());
    }

    @Override
    protected void onTaskComplete(Task task, boolean comeDone) {
        super.onTaskComplete(task, comeDone);
        // When a swipe-finish commits, the text turns the same grey that refresh uses for
        // completed tasks, without waiting for a rebind.
        mContentView.setTextColor(Color.parseColor("#999999"));
    }
}
