/*
 * Binds a folder message: shows one of two icons by message direction, then the folder's name and
 * formatted size from its FolderAttachment. The icon toggle runs before the attachment checks, so
 * it applies even when the attachment is missing, of another type, or carries no folder data, in
 * which case the text views keep their earlier content.
 */
package im.yixin.b.qiye.module.session.message;

import android.view.View;
import android.widget.TextView;

import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.module.session.attachment.FolderAttachment;
import im.yixin.b.qiye.module.session.model.FolderModel;
import im.yixin.qiye.R;

/**
 * 文件夹消息 ViewHolder
 */
public final class FolderMessageHolder extends MessageItemBase {
    /**
     * Replaced on every bind whose attachment is a FolderAttachment, and may become null when that
     * attachment has no folder data.
     */
    private FolderModel data;

    private TextView tvFileName;

    private TextView tvFolderSize;

    private View left;

    private View right;

    @Override
    protected void initBodyViews() {
        tvFileName = (TextView) view.findViewById(R.id.folder_name);
        tvFolderSize = (TextView) view.findViewById(R.id.folder_size);
        left = view.findViewById(R.id.icon_left);
        right = view.findViewById(R.id.icon);
    }

    @Override
    protected void bindBody() {
        // Incoming messages show the left icon and outgoing ones the right icon; both views are
        // set each time because the holder is reused.
        if (isIncoming()) {
            left.setVisibility(View.VISIBLE);
            right.setVisibility(View.GONE);
        } else {
            left.setVisibility(View.GONE);
            right.setVisibility(View.VISIBLE);
        }
        if (this.message.getAttachment() == null || !(this.message.getAttachment() instanceof FolderAttachment)) {
            return;
        }
        this.data = ((FolderAttachment) this.message.getAttachment()).getFolderData();
        if (this.data == null) {
            return;
        }
        tvFileName.setText(data.getName());
        // The raw size is passed through FileUtil.formatFileSize for display.
        tvFolderSize.setText(FileUtil.formatFileSize(data.getSize()));
    }


    /**
     * Tapping the folder content does nothing.
     */
    @Override
    protected void onContentClick() {

    }

    @Override
    protected int getBodyLayoutRes() {
        return R.layout.nim_message_item_folder;
    }

    @Override
    protected int getRightBackgroundRes() {
        return im.yixin.qiye.R.drawable.file_transport_right;
    }
}
