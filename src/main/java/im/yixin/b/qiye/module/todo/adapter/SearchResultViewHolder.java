/*
 * Shows one task as a search result line with its text content, prefixed with a string resource
 * when the content type is 2.
 */
package im.yixin.b.qiye.module.todo.adapter;

import android.widget.TextView;

import im.yixin.aacex.R;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.todo.data.Task;

public class SearchResultViewHolder extends BaseViewHolder {

    private TextView mContent;

    @Override
    protected void inflate() {
        // The view id comes from the im.yixin.aacex R class, while the layout and string come from
        // im.yixin.qiye.R.
        mContent = findView(R.id.content);
    }

    @Override
    protected void refresh(Object data) {
        Task task = (Task) data;
        String content = task.getContent();
        if (task.getContentType() == 2) {
            content = AppState.getStringRes(im.yixin.qiye.R.string.auto_gen_stringid217) + content;
        }
        mContent.setText(content);
    }

    @Override
    protected int getResId() {
        return im.yixin.qiye.R.layout.item_search_task;
    }
}
