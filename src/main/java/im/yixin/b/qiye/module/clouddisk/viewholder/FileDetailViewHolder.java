/*
 * Renders one cloud-disk file row: icon, name, size, either its update time or an upload status,
 * and an expandable action menu. inflate binds the views that refresh later fills, so it has to
 * run first. refresh wires the more-button and the four menu entries to a
 * FileDetailViewClickListener. That listener both decides which row shows its menu open and
 * receives the chosen action with the row's TeamFileMeta. setMoreMenuState keeps the arrow icon
 * and dividers in step with the menu's visibility.
 */
package im.yixin.b.qiye.module.clouddisk.viewholder;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.b.qiye.module.clouddisk.UploadTeamFileTaskManager;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.b.qiye.module.clouddisk.util.TeamFileUtil;
import im.yixin.qiye.R;

public class FileDetailViewHolder extends BaseViewHolder {

    /**
     * Action codes passed to onMenuInMoreClick so the listener can tell which menu entry was
     * pressed.
     */
    public static final int MENU_DOWNLOAD = 1;
    public static final int MENU_DELETE = 2;
    public static final int MENU_RENAME = 3;
    public static final int MENU_MOVE = 4;

    private UploadTeamFileTaskManager uploadTeamFileTaskManager = UploadTeamFileTaskManager.getInstance();

    protected CheckBox checkBox;
    protected ImageView fileIcon;
    protected TextView fileName;
    protected TextView fileModifyTime;
    protected TextView fileSize;
    protected ImageView btnMore;
    protected LinearLayout moreMenuAreaView;
    protected TextView menuDownload;
    protected TextView menuRemove;
    protected TextView menuRename;
    protected TextView menuMove;
    protected View fullDivider;
    protected View marginDivider;
    /**
     * The item last passed to refresh; the click handlers read this field when clicked, so a
     * reused holder reports whatever file it currently shows.
     */
    protected TeamFileMeta teamFileMeta;

    private FileDetailViewClickListener clickListener;

    @Override
    protected int getResId() {
        return R.layout.view_detail_file_list_item;
    }

    @Override
    protected void inflate() {
        checkBox = (CheckBox) view.findViewById(android.R.id.checkbox);
        fileIcon = (ImageView) view.findViewById(R.id.file_icon);
        fileName = (TextView) view.findViewById(R.id.file_name);
        fileModifyTime = (TextView) view.findViewById(R.id.file_modify_time);
        fileSize = (TextView) view.findViewById(R.id.file_size);
        btnMore = (ImageView) view.findViewById(R.id.btn_more);
        moreMenuAreaView = (LinearLayout) view.findViewById(R.id.more_menu_area);
        menuDownload = (TextView) view.findViewById(R.id.menu_download);
        menuRemove = (TextView) view.findViewById(R.id.menu_remove);
        menuRename = (TextView) view.findViewById(R.id.menu_rename);
        menuMove = (TextView) view.findViewById(R.id.menu_move);
        marginDivider = view.findViewById(R.id.margin_divider);
        fullDivider = view.findViewById(R.id.full_divider);
    }

    @Override
    protected void refresh(Object item) {
        teamFileMeta = (TeamFileMeta) item;
        // The icon is chosen from the file name alone, and the download entry is reset to visible
        // on every refresh.
        fileIcon.setImageDrawable(context.getResources().getDrawable(TeamFileUtil.getFileIconResourceId(teamFileMeta.getName())));
        menuDownload.setVisibility(View.VISIBLE);
        fileName.setText(teamFileMeta.getName());
        fileSize.setText(FileUtil.formatFileSize(teamFileMeta.getSize()));
        // A dirty entry shows upload status text in place of its time: the uploading text when the
        // upload manager reports the file as in progress, otherwise a prompt to tap to continue.
        if (!teamFileMeta.isDirty()) {
            fileModifyTime.setVisibility(View.VISIBLE);
            fileModifyTime.setText(DateUtils.formatSlashDateTime(teamFileMeta.getLastUpdateTime()));
        } else {
            Context context = AppState.getContext();
            fileModifyTime.setText(context.getString(uploadTeamFileTaskManager.isUploading(teamFileMeta) ? R.string.is_uploading : R.string.is_uploading_click_to_continue));
        }

        // The menu is shown open only on the row whose file id equals the listener's selected
        // item; with no listener or no selection the menu area is collapsed.
        if (clickListener == null ||
                clickListener.getMoreMenuItemData() == null) {
            moreMenuAreaView.setVisibility(View.GONE);
        } else {
            TeamFileMeta selectedTeamFileMeta = clickListener.getMoreMenuItemData();
            moreMenuAreaView.setVisibility(teamFileMeta.getFileId() == selectedTeamFileMeta.getFileId() ? View.VISIBLE : View.GONE);
        }
        // Runs after the visibility decision so the arrow and dividers match it.
        setMoreMenuState();

        btnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles locally first, then reports the new expanded state and this row's file
                // to the listener, whose getMoreMenuItemData decides the state on the next
                // refresh; without a listener the toggle is not kept across refreshes.
                moreMenuAreaView.setVisibility(moreMenuAreaView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                setMoreMenuState();//设置更多按钮的显示状态
                if (clickListener == null) {
                    return;
                }
                clickListener.onMoreMenuItemChange(view, isLastItem(), moreMenuAreaView.getVisibility() == View.VISIBLE, teamFileMeta);
            }
        });

        // Each menu entry forwards its action code and the current file; with no listener a press
        // does nothing.
        menuDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onMenuInMoreClick(MENU_DOWNLOAD, teamFileMeta);
                }
            }
        });

        menuRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onMenuInMoreClick(MENU_DELETE, teamFileMeta);
                }
            }
        });

        menuRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onMenuInMoreClick(MENU_RENAME, teamFileMeta);
                }
            }
        });

        menuMove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onMenuInMoreClick(MENU_MOVE, teamFileMeta);
                }
            }
        });
    }

    /**
     * Expanded: up arrow and both dividers hidden. Collapsed: down arrow, with the full-width
     * divider on the last row and the inset divider on every other row. Example: a collapsed last
     * row shows only fullDivider.
     */
    public void setMoreMenuState() {
        if (moreMenuAreaView.getVisibility() == View.VISIBLE) {
            btnMore.setImageResource(R.drawable.menu_more_expand_up);
            marginDivider.setVisibility(View.GONE);
            fullDivider.setVisibility(View.GONE);
        } else {
            btnMore.setImageResource(R.drawable.menu_more_expand_down);
            if (isLastItem()) {
                marginDivider.setVisibility(View.GONE);
                fullDivider.setVisibility(View.VISIBLE);
            } else {
                marginDivider.setVisibility(View.VISIBLE);
                fullDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Selection state lives only in the checkbox widget, so it follows the view rather than the
     * file.
     */
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    public void setChecked(boolean isChecked) {
        checkBox.setChecked(isChecked);
    }

    /**
     * getMoreMenuItemData supplies the file whose menu should be open. onMoreMenuItemChange
     * reports a toggle together with whether this is the last row. onMenuInMoreClick delivers one
     * of the MENU_ codes.
     */
    public interface FileDetailViewClickListener {

        TeamFileMeta getMoreMenuItemData();

        void onMoreMenuItemChange(View v, boolean isLastItem, boolean expanded, TeamFileMeta teamFileMeta);

        void onMenuInMoreClick(int menuId, TeamFileMeta teamFileMeta);
    }

    /**
     * Must be set before refresh for the open-menu state to be restored; click handlers read the
     * field at click time, so a later change still applies to clicks.
     */
    public void setClickListener(FileDetailViewClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
