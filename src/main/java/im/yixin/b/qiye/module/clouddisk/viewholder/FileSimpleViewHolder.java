/*
 * Renders a plain row that shows only a file name. The divider style is chosen by position: the
 * last row gets the full-width divider, every other row the inset one.
 */
package im.yixin.b.qiye.module.clouddisk.viewholder;

import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.qiye.R;

public class FileSimpleViewHolder extends BaseViewHolder {

    private TextView fileName;

    private TeamFileMeta teamFileMeta;

    protected View fullDivider;
    protected View marginDivider;

    @Override
    protected int getResId() {
        return R.layout.view_simple_file_list_item;
    }

    @Override
    protected void inflate() {
        fileName = (TextView) view.findViewById(R.id.file_name);
    }

    @Override
    protected void refresh(Object item) {
        teamFileMeta = (TeamFileMeta) item;

        // Looked up on every refresh rather than in inflate, so these fields are set only once
        // refresh has run.
        marginDivider = view.findViewById(R.id.margin_divider);
        fullDivider = view.findViewById(R.id.full_divider);

        fileName.setText(teamFileMeta.getName());
        if (isLastItem()) {
            marginDivider.setVisibility(View.GONE);
            fullDivider.setVisibility(View.VISIBLE);
        } else {
            marginDivider.setVisibility(View.VISIBLE);
            fullDivider.setVisibility(View.GONE);
        }
    }
}
