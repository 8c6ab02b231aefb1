/*
 * Binds a favorited folder message. After the shared header, the attachment is read as a
 * FolderModel and its name and size are shown, with the size formatted by FileUtil.formatFileSize.
 */
package im.yixin.b.qiye.module.favor.viewholder;

import android.view.ViewGroup;
import android.widget.TextView;

import im.yixin.qiye.common.file.FileUtil;
import im.yixin.b.qiye.module.session.model.FolderModel;
import im.yixin.qiye.R;

/**
 * (收藏夹)收藏 - 文件夹消息
 */
public class FolderMsgViewHolder extends BaseViewHolder {

    private ViewGroup mContentContainer;
    private TextView mNameTextView;
    private TextView mSizeTextView;

    @Override
    protected void inflate() {
        super.inflate();
        mContentContainer = findView(R.id.content_container);
        mNameTextView = findView(R.id.folder_name);
        mSizeTextView = findView(R.id.folder_size);
    }

    @Override
    protected void refresh(Object item) {
        super.refresh(item);

        // Failures are printed and name and size are cleared, so no text from the previously bound
        // item remains.
        try {
            // getAttach casts to FolderModel here. An attachment of another type therefore throws
            // inside the try and lands in the catch below, which empties both labels.
            FolderModel folderModel = getAttach(item);
            mNameTextView.setText(folderModel.getName());
            mSizeTextView.setText(FileUtil.formatFileSize(folderModel.getSize()));
        } catch (Exception e) {
            mNameTextView.setText("");
            mSizeTextView.setText("");
            e.printStackTrace();
        }
    }

    @Override
    protected int getResId() {
        return R.layout.item_folder_msg;
    }
}
