/*
 * Binds a favorited file. After the shared header, it shows an icon chosen from the file name, the
 * name itself and the size as formatted by FileUtil.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.widget.ImageView;
import android.widget.TextView;

import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.module.file.FileIconMapper;
import im.yixin.b.qiye.module.session.model.FileAttachmentBean;
import im.yixin.qiye.R;

/**
 * (收藏夹)收藏 - 文件viewholder
 */
public class FileViewHolder extends BaseViewHolder {

    // 图标
    private ImageView ivFileIcon;

    // 名称
    private TextView ivFileName;

    // 大小
    private TextView ivFileSize;

    @Override
    protected void inflate() {
        super.inflate();
        ivFileIcon = findView(R.id.icon_file);
        ivFileName = findView(R.id.file_name);
        ivFileSize = findView(R.id.file_size);
    }

    @Override
    protected void refresh(Object item) {
        super.refresh(item);

        FileAttachmentBean fileAttachment = getAttach(item);
        fileAttachment.getPath();
        // The icon resource is looked up from the file name by FileIconMapper, so it follows the
        // same name that is shown in the label below.
        ivFileIcon.setImageResource(FileIconMapper.getSessionIcon(fileAttachment.getName()));

        ivFileName.setText(fileAttachment.getName());
        // The size uses FileUtil.formatFileSizePrecise, whereas the folder row formats its size
        // with formatFileSize.
        ivFileSize.setText(FileUtil.formatFileSizePrecise(fileAttachment.getSize()));
    }

    @Override
    protected int getResId() {
        return R.layout.item_file_favor;
    }
}
