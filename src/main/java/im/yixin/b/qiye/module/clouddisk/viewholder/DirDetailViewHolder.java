package im.yixin.b.qiye.module.clouddisk.viewholder;

import android.view.View;

import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.qiye.R;
import im.yixin.qiye.common.util2.DateUtils;

/**
 * A folder row of a team's cloud disk: the folder icon, its name, how many entries it holds and
 * when it last changed, with the same more menu as a file except download.
 */
public class DirDetailViewHolder extends FileDetailViewHolder {

    @Override
    protected void refresh(Object item) {
        super.refresh(item);
        TeamFileMeta meta = (TeamFileMeta) item;
        fileIcon.setImageResource(R.drawable.file_folder);
        menuDownload.setVisibility(View.GONE);
        fileSize.setText(context.getString(R.string.team_dir_children_count, meta.getChildrenNum()));
        fileModifyTime.setVisibility(View.VISIBLE);
        fileModifyTime.setText(DateUtils.formatSlashDateTime(meta.getLastUpdateTime()));
    }
}
