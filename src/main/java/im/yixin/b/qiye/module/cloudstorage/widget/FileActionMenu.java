/*
 * Bottom-sheet menu of actions for one file or folder, with a header showing the entry's icon,
 * name and age. show stores the metadata and items and then shows the dialog. That way both are in
 * place when BottomSheetDialog.onCreate calls createHeaderView and fills the list on first
 * creation.
 */
package im.yixin.b.qiye.module.cloudstorage.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.b.qiye.module.cloudstorage.CloudStorageHelper;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.qiye.R;

import java.util.List;

/**
 * 文件操作菜单
 */

public class FileActionMenu extends BottomSheetDialog {

    public FileActionMenu(@NonNull Context context) {
        super(context);
    }

    private TextView mTvFileName;
    private TextView mTvDesc;
    private ImageView mIvFileType;
    private FileMetaData fileMetaData;

    @Override
    protected View createHeaderView() {
        View view = View.inflate(mContext, R.layout.dialog_clouddisk_file_actions_header, null);
        mIvFileType = (ImageView)view.findViewById(R.id.iv_file_type);
        mTvFileName = (TextView)view.findViewById(R.id.tv_file_name);
        mTvDesc = (TextView)view.findViewById(R.id.tv_desc);
        // With no metadata, the header is still inflated, but its views keep the layout's
        // defaults.
        if (fileMetaData != null) {
            if (fileMetaData.isDirectory()) {
                // Folders get a fixed icon chosen by isCorpDiskFile; files get an icon derived
                // from their download URL and suffix.
                mIvFileType.setImageResource((fileMetaData.isCorpDiskFile() ? R.drawable.ic_type_corp_dir : R.drawable.ic_type_dir));
            } else {
                CloudStorageHelper.showFileIcon(mIvFileType, fileMetaData.getDownloadUrl(), fileMetaData.getSuffix());
            }
            mTvFileName.setText(fileMetaData.getName());
            if (fileMetaData.isDirectory()) {
                mTvDesc.setText(String.format("%s", DateUtils.formatRelativeTimeAgo(fileMetaData.getCreateTime())));
            } else {
                // Files add the precise size after the relative time, separated by a comma and two
                // spaces; folders show the time alone.
                mTvDesc.setText(String.format("%s,  %s", DateUtils.formatRelativeTimeAgo(fileMetaData.getCreateTime()), FileUtil.formatFileSizePrecise(fileMetaData.getSize())));
            }
        }
        return view;
    }

    public void show(FileMetaData data, List<Item> items) {
        fileMetaData = data;
        setItems(items);
        show();
    }
}
