/*
 * Renders one DiskFileUploadRecord as an upload row whose look and click handlers depend on its
 * status. refresh resets both listeners, then hands off to one handler per status. Each handler
 * sets visibility, text, alpha and listeners anew, because the holder is reused for other records.
 * Cancel taps remove the record from the adapter's list and from UploadManager; a tap on a failed
 * row replaces it with a reset copy and queues that copy as a new task.
 */
package im.yixin.b.qiye.module.cloudstorage.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.download.ImageDownloader;

import im.yixin.b.qiye.common.ui.adapter.BaseViewHolder;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.Logger;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.cloudstorage.CloudStorageHelper;
import im.yixin.b.qiye.module.cloudstorage.UploadManager;
import im.yixin.b.qiye.module.cloudstorage.model.DiskFileUploadRecord;
import im.yixin.b.qiye.module.cloudstorage.model.FileItem;
import im.yixin.qiye.R;

import java.util.List;

public class FileUploadViewHolder extends BaseViewHolder {

    private ImageView mIvFileType;
    private TextView mTvFileName;
    private TextView mTvDownloadSpeed;
    private TextView mTvFileDesc;
    private ProgressBar mPbDownload;
    private ImageView mBtnAction;

    private View mContentView;

    @Override
    protected void inflate() {
        mIvFileType = (ImageView) findView(R.id.iv_file_type);
        mTvFileName = (TextView) findView(R.id.tv_file_name);
        mTvDownloadSpeed = (TextView) findView(R.id.tv_download_speed);
        mTvFileDesc = (TextView) findView(R.id.tv_desc);
        mPbDownload = (ProgressBar) findView(R.id.pb_download);
        mBtnAction = (ImageView) findView(R.id.btn_action);

        mContentView = findView(R.id.item_content);
    }

    @Override
    public void refresh(Object o) {
        final DiskFileUploadRecord fileUploadRecord = (DiskFileUploadRecord) o;

        // The icon is drawn from the local file, wrapped as a file-scheme URI for Universal Image
        // Loader, with the extension taken from the local path.
        CloudStorageHelper.showFileIcon(mIvFileType, ImageDownloader.Scheme.FILE.wrap(fileUploadRecord.getLocalPath()), FileUtil.getFileExtension(fileUploadRecord.getLocalPath()));

        // 清空监听器
        mBtnAction.setOnClickListener(null);
        // Only the failed state sets a row click again, so without this a reused row would keep a
        // retry handler from an earlier binding.
        view.setOnClickListener(null);

        mTvFileName.setText(fileUploadRecord.getFileName());

        // No branch handles STATUS_SUCC or other values, so those leave the views as the last
        // binding set them.
        switch (fileUploadRecord.getStatus()) {
            case DiskFileUploadRecord.STATUS_READY:
                onUploadReady(fileUploadRecord);
                break;
            case DiskFileUploadRecord.STATUS_RUNNING:
                onUploadRunning(fileUploadRecord);
                break;
            case DiskFileUploadRecord.STATUS_FAILED:
                onUploadFailed(fileUploadRecord);
                break;
        }
    }

    private void onUploadReady(final DiskFileUploadRecord fileUploadRecord) {
        mTvDownloadSpeed.setVisibility(View.GONE);
        mPbDownload.setVisibility(View.GONE);

        mBtnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row leaves the list before UploadManager is told to drop the task.
                adapter.getItems().remove(fileUploadRecord);
                adapter.notifyDataSetChanged();

                UploadManager.getInstance().removeTask(fileUploadRecord);
            }
        });

        mTvFileDesc.setVisibility(View.VISIBLE);
        mTvFileDesc.setTextColor(context.getResources().getColor(R.color.gray9));
        mTvFileDesc.setText(AppState.getStringRes(R.string.auto_gen_stringid519));

        // Icon and content are dimmed to 0.3 while waiting; the running and failed states restore
        // 1.0, which a reused view needs.
        mIvFileType.setAlpha(0.3f);
        mContentView.setAlpha(0.3f);
    }

    private void onUploadRunning(final DiskFileUploadRecord fileUploadRecord) {
        mTvDownloadSpeed.setVisibility(View.VISIBLE);
        mTvDownloadSpeed.setText(String.format("%s/%s", FileUtil.formatFileSizePrecise(fileUploadRecord.getUpload()),
                FileUtil.formatFileSizePrecise(fileUploadRecord.getTotal())));

        mPbDownload.setVisibility(View.VISIBLE);
        // Percent done is upload * 100 / total as a double, truncated to int; 512 of 2048 bytes
        // gives 25.
        int progress = (int) ((double) (fileUploadRecord.getUpload() * 100L) / fileUploadRecord.getTotal());
        Logger.debug("UploadManager", "onUploadRunning: progress=" + progress);
        mPbDownload.setProgress(progress);

        mBtnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                adapter.getItems().remove(fileUploadRecord);
                adapter.notifyDataSetChanged();

                UploadManager.getInstance().removeTask(fileUploadRecord);
            }
        });

        mTvFileDesc.setVisibility(View.GONE);
        mIvFileType.setAlpha(1.0f);
        mContentView.setAlpha(1.0f);
    }

    private void onUploadFailed(final DiskFileUploadRecord fileUploadRecord) {
        mTvDownloadSpeed.setVisibility(View.GONE);
        mPbDownload.setVisibility(View.GONE);

        mBtnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by the holder's position, so that position must still match this record
                // when tapped.
                adapter.getItems().remove(position);
                adapter.notifyDataSetChanged();

                UploadManager.getInstance().removeTask(fileUploadRecord);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                List items = adapter.getItems();
                // Removing the failed record first keeps it out of the index search below.
                items.remove(position);

                // The copy keeps paths, directory and name; resetRecordStatus then resets its
                // status fields, leaving the old object unchanged.
                DiskFileUploadRecord newRecord = new DiskFileUploadRecord(fileUploadRecord);
                CloudStorageHelper.resetRecordStatus(newRecord);

                // The copy goes just before the first non-upload item, so it stays with the other
                // uploads; with [uploadA, fileX, fileY] the index is 1. If every item is an
                // upload, index stays 0 and the copy goes to the front.
                int index = 0;
                for (int i = 0; i < items.size(); i++) {
                    FileItem obj = (FileItem) items.get(i);
                    if (!obj.isUpload()) {
                        index = i;
                        break;
                    }
                }
                items.add(index, newRecord);
                adapter.notifyDataSetChanged();

                UploadManager.getInstance().addTask(newRecord);
            }
        });


        mTvFileDesc.setVisibility(View.VISIBLE);
        mTvFileDesc.setTextColor(context.getResources().getColor(R.color.title_primary_red));
        // The failure reason is formatted into a resource string and shown in red.
        mTvFileDesc.setText(AppState.getFormattedString(R.string.auto_gen_stringid189, fileUploadRecord.getFailReason()));

        mIvFileType.setAlpha(1.0f);
        mContentView.setAlpha(1.0f);
    }

    @Override
    protected int getResId() {
        return R.layout.list_item_disk_file_upload;
    }
}
