/*
 * Drives the add popup of a cloud-storage folder: create a folder, pick album images, take a
 * photo, or pick one local file. Picks and permission prompts are started on the host activity
 * with fixed request codes, so the activity must pass its onActivityResult and
 * onRequestPermissionsResult calls here for the flow to continue. Each chosen file is checked
 * against the folder listing for a same-named file and may be renamed. It is then turned into a
 * DiskFileUploadRecord, handed to the listener and queued with UploadManager. Folder, disk type
 * and listing come from the latest menu click and are shared by these steps.
 */
package im.yixin.b.qiye.module.cloudstorage;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import im.yixin.app.qiye.common.media.picker.model.PickedMedia;
import im.yixin.app.qiye.common.media.picker.model.PickerContract;
import im.yixin.app.qiye.common.permision.PermissionCallback;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.media.picker.PickerLauncher;
import im.yixin.b.qiye.common.media.picker.activity.PreviewImageFromCameraActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenu;
import im.yixin.b.qiye.common.ui.views.popupmenu.PopupMenuItem;
import im.yixin.b.qiye.module.clouddisk.activity.FilesPickerActivity;
import im.yixin.b.qiye.module.cloudstorage.activity.UpdateFileNameActivity;
import im.yixin.b.qiye.module.cloudstorage.model.DiskFileUploadRecord;
import im.yixin.b.qiye.module.cloudstorage.model.FileItem;
import im.yixin.b.qiye.module.cloudstorage.model.FileMetaData;
import im.yixin.b.qiye.network.http.res.CreateFileResInfo;
import im.yixin.qiye.R;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util2.DateUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.module.session.helper.MediaSendHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 添加文件菜单Helper
 */
public class AddFileMenuHelper {
    private static final String TAG = "AddFileMenuHelper";

    private Activity mActivity;
    /**
     * mDiskType, mDirId and mFileItems are set when a menu item is clicked and read later by the
     * upload path; mFileItems is the listing used for name checks, and null skips the same-name
     * check.
     */
    private int mDiskType;
    private long mDirId;
    private List<FileItem> mFileItems;
    /**
     * Remembers which picker a storage-permission request was for, so a later grant opens the
     * album or the file picker accordingly.
     */
    private boolean mCheckAlbum;

    private OnAddFileListener mOnAddFileListener;

    /**
     * onCreateFolder fires with the result of request 16; onUploadFile fires once an upload record
     * is built, just before it is queued.
     */
    public interface OnAddFileListener {
        void onCreateFolder(CreateFileResInfo fileResInfo);
        void onUploadFile(DiskFileUploadRecord uploadFile);
    }

    public AddFileMenuHelper(Activity activity, OnAddFileListener addFileListener) {
        mActivity = activity;
        mOnAddFileListener = addFileListener;
    }

    /**
     * Menu tags 0 to 3 map to the switch below; the arguments are stored only when an item is
     * picked, so a menu dismissed without a choice leaves the earlier values in place.
     */
    public void showActionMenu(View view, int diskType, long dirId, List<FileItem> fileItems) {
        List<PopupMenuItem> items = new ArrayList<>();
        items.add(new PopupMenuItem(0, AppState.getStringRes(R.string.create_folder)));
        items.add(new PopupMenuItem(1, AppState.getStringRes(R.string.ablum)));
        items.add(new PopupMenuItem(2, AppState.getStringRes(R.string.sns_post_msg_pick_new_image_from_camera)));
        items.add(new PopupMenuItem(3, AppState.getStringRes(R.string.upload_file)));

        new PopupMenu(getContext(), items, new PopupMenu.ItemClickListener() {
            @Override
            public void onItemClick(PopupMenuItem item) {
                mFileItems = fileItems;
                mDiskType = diskType;
                mDirId = dirId;
                switch (item.tag) {
                    case 0:
                        // 16 is the request code that onActivityResult routes to
                        // onCreateFolderSucc.
                        UpdateFileNameActivity.createFolder(getContext(), mDirId, mDiskType, 16);
                        break;
                    case 1:// 共享相册图片
                        // The pick starts now only when no permission request was needed;
                        // otherwise it resumes from onRequestPermissionsResult with code 500 or
                        // 501.
                        if (checkStoragePermission(true)) {
                            selectFile(true);
                        }
                        break;
                    case 2:// 拍摄
                        if (checkCameraPermission()) {
                            selectFileByCamera();
                        }
                        break;
                    case 3:// 上传文件
                        if (checkStoragePermission(false)) {
                            selectFile(false);
                        }
                        break;
                    default:
                        break;
                }
            }
        }).showBelow(view);
    }

    private Activity getContext() {
        return mActivity;
    }


    /**
     * 调用系统的拍照获取图片
     */
    private void selectFileByCamera() {
        PickerLauncher.PickerOptions pickerOptions = new PickerLauncher.PickerOptions();
        pickerOptions.titleResId = R.string.op_select_image;
        pickerOptions.multiSelect = false;
        pickerOptions.needCrop = false;
        pickerOptions.confirmName = AppState.getStringRes(R.string.confirm2);
        // Request code 1; the photo comes back through onActivityResult case 1.
        PickerLauncher.pickFromCamera(getContext(), 1, pickerOptions);
    }

    private boolean checkCameraPermission() {
        // A true return from requestPermission is treated as a request having been started, so
        // false means the camera can be used right away; 501 ties the answer back to
        // onRequestPermissionsResult.
        return !PermissionUtils.requestPermission(getContext(),
                "android.permission.CAMERA", 501);
    }

    /**
     * Album mode opens the multi-select image picker (request 2, sizeLimit 50, originals not
     * offered); file mode opens FilesPickerActivity for a single file with no size cap (request
     * 15).
     */
    private void selectFile(boolean bCheckAlbum) {
        if (bCheckAlbum) {
            PickerLauncher.PickerOptions pickerOptions = new PickerLauncher.PickerOptions();
            pickerOptions.titleResId = R.string.op_select_image;
            pickerOptions.multiSelect = true;
            pickerOptions.needCrop = false;
            pickerOptions.confirmName = AppState.getStringRes(R.string.confirm);
            pickerOptions.sizeLimit = 50;
            pickerOptions.supportOriginal = false;
            PickerLauncher.pickImageWithOptions(getContext(), 2, pickerOptions);
        } else {
            Intent intent = new Intent();
            intent.setClass(getContext(), FilesPickerActivity.class);
            intent.putExtra("fileMaxSize", Long.MAX_VALUE);
            intent.putExtra("fileMaxCount", 1);
            getContext().startActivityForResult(intent, 15);
        }
    }

    private boolean checkStoragePermission(boolean bCheckAlbum) {
        // Stored before the request so the grant callback knows which picker to open.
        mCheckAlbum = bCheckAlbum;
        return !PermissionUtils.requestPermission(getContext(),
                "android.permission.WRITE_EXTERNAL_STORAGE",
                500);
    }


    private void startPreviewPhoto(Intent data) {
        Intent intent = new Intent();
        // Copies the camera result into the new intent; if that fails nothing is previewed. The
        // preview answer returns as request 14.
        if (!PickerLauncher.handlePickedResult(intent, data, getContext())) {
            return;
        }
        intent.setClass(getContext(), PreviewImageFromCameraActivity.class);
        intent.putExtra("preview_image_btn_text", getContext().getString(R.string.confirm2));
        getContext().startActivityForResult(intent, 14);
    }


    /**
     * Codes 500 and 501 match the storage and camera requests; on grant the interrupted pick is
     * restarted, on denial nothing happens.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (500 == requestCode) {
            PermissionUtils.handlePermissionResult(
                    getContext(), requestCode, permissions, grantResults, new PermissionCallback() {

                        @Override
                        public void onPermissionAllowed() {
                            selectFile(mCheckAlbum);
                        }

                        @Override
                        public void onPermissionDenied() {
                        }
                    }
            );
        } else if (501 == requestCode) {
            PermissionUtils.handlePermissionResult(
                    getContext(), requestCode, permissions, grantResults, new PermissionCallback() {
                        @Override
                        public void onPermissionAllowed() {
                            selectFileByCamera();
                        }

                        @Override
                        public void onPermissionDenied() {
                        }
                    }
            );
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2:// 从相册选择照片
                List<PickedMedia> images = PickerContract.getCachedImages(data);
                if(images == null){
                    ToastUtils.showToast(getContext(), R.string.get_image_error);
                    return;
                }
                if (images.size() == 0) {
                    Logger.e(TAG, "onActivityResult: select image erroe");
                    return;
                }
                // One timestamp is taken for the whole batch and a 1-based index is appended, so
                // names differ within a batch. Example: three images picked together become
                // IMG_<time>1, IMG_<time>2 and IMG_<time>3, each keeping its source extension.
                long now = DateUtils.nowMillis();
                for (int i = 0; i < images.size(); i++) {
                    String path = images.get(i).getAbsolutePath();
                    File file = new File(path);
                    String extension = FileUtil.getFileExtension(file.getName());
                    String newName = "IMG_" + DateUtils.formatCompactDateTime(now) + (i + 1) + "."
                            + extension;
                    uploadFileWithCheck(file, newName);
                }
                break;
            case 1:// 拍摄照片
                if (data == null) {
                    ToastUtils.showToast(getContext(), R.string.picker_image_error);
                    return;
                }
                // A result flagged from_local is not previewed; otherwise the shot goes to the
                // preview screen before uploading.
                if (!data.getBooleanExtra("from_local", false)) {
                    startPreviewPhoto(data);
                }
                break;
            case 14:
                // From the preview, send scales the image and uploads each resulting file named
                // with index 0; retake reopens the camera. The video callback does nothing here.
                if (data.getBooleanExtra("RESULT_SEND", false)) {
                    MediaSendHelper.sendScaledImages(data, new MediaSendHelper.SendCallback() {
                        @Override
                        public void sendImage(File file, boolean original, String newFileNamePrefix) {
                            String extension = FileUtil.getFileExtension(file.getName());
                            String newName = "IMG_" + DateUtils.formatCompactDateTime(DateUtils.nowMillis()) + 0
                                    + "." + extension;
                            uploadFileWithCheck(file, newName);
                        }

                        @Override
                        public void sendVideo(File videoFile, PickedMedia video, String videoName) {

                        }
                    });
                } else if (data.getBooleanExtra("RESULT_RETAKE", false)) {// 重新拍照
                    selectFileByCamera();
                }
                break;
            case 15:
                // 选择本地文件
                List<String> selectedFiles = data.getStringArrayListExtra("file_uris");
                // Only a list of exactly one path is uploaded, matching fileMaxCount 1 in the
                // picker request; the file keeps its own name.
                if (selectedFiles.size() == 1) {
                    File file = new File(selectedFiles.get(0));
                    uploadFileWithCheck(file, file.getName());
                } else {
                    Logger.e(TAG, "onActivityResult: select file error");
                }
                break;
            case 16:
                onCreateFolderSucc(data);
                break;
            default:
                break;

        }
    }

    private void onCreateFolderSucc(Intent data) {
        // Reads the created folder from the "file" extra; a missing value is logged and the
        // listener is not called.
        CreateFileResInfo fileResInfo = (CreateFileResInfo) data.getSerializableExtra("file");
        if (fileResInfo == null) {
            Logger.e(TAG, "onCreateFolderSucc: file data is null");
            return;
        }

        if(mOnAddFileListener != null){
            mOnAddFileListener.onCreateFolder(fileResInfo);
        }
    }


    /**
     * 上传文件前检查文件是否存在相同文件名大文件
     *
     * @param uploadFile 上传文件
     */
    private void uploadFileWithCheck(final File uploadFile, final String newFileName) {
        // Compares names case-insensitively with listed entries that are not uploads in progress
        // and are non-directory FileMetaData, so a folder of the same name does not trigger the
        // prompt. Example: an existing "Report.PDF" matches a new "report.pdf".
        boolean isExit = false;
        if (mFileItems != null) {
            for (FileItem item : mFileItems) {
                String fileNameItem = item.getFileName();

                if (item.isUpload()) {
                    continue;
                }
                fileNameItem = fileNameItem.toLowerCase();
                FileMetaData fileMetaData = null;
                if (item instanceof FileMetaData) {
                    fileMetaData = (FileMetaData) item;
                }

                if (TextUtils.equals(fileNameItem, newFileName.toLowerCase())
                        && fileMetaData != null && !fileMetaData.isDirectory()) {
                    isExit = true;
                    break;
                }
            }
        }

        // On a match the user chooses. The OK action uploads under the same name with isNewFile
        // false, replacing the file; the cancel action uploads as a new file under a generated
        // name. With no match the file uploads directly as new.
        if (isExit) {
            ConfirmDialog.create(getContext(), "", AppState.getFormattedString(R.string.upload_same_file_tips, newFileName), AppState
                    .getStringRes
                            (R.string.replace), AppState.getStringRes(R.string.upload_as_newfile), false,
                    new ConfirmDialog.ConfirmListener() {
                        @Override
                        public void doCancelAction() {
                            uploadFile(uploadFile, generateNewFileName(newFileName), true);
                        }

                        @Override
                        public void doOkAction() {
                            uploadFile(uploadFile, newFileName, false);
                        }
                    }).show();
        } else {
            uploadFile(uploadFile, newFileName, true);
        }
    }

    /**
     * 根据设置的文件名查询，直到未被使用的文件名出现为止
     */
    private String generateNewFileName(String fileName) {
        // Appends (1), (2), ... before the extension until isNewName accepts one. Example: "a.txt"
        // with "a(1).txt" taken returns "a(2).txt"; a name without an extension gives "a(1)".
        String ext = FileUtil.getFileExtension(fileName);
        String name = FileUtil.getFileNameWithoutExtension(fileName);
        String s = "";
        for (int i = 1; i < Integer.MAX_VALUE; i++) {
            if (TextUtils.isEmpty(ext)) {
                s = String.format("%s(%d)", name, i);
            } else {
                s = String.format("%s(%d).%s", name, i, ext);
            }

            if (isNewName(s)) {
                break;
            }
        }
        return s;
    }

    /**
     * 检查文件名是否在网盘中存在
     */
    private boolean isNewName(String fileName) {
        // Only reached after a match was found, so mFileItems is non-null here. Unlike the
        // duplicate check, directories count too, so the accepted name differs, ignoring case,
        // from every listed name that is not an upload in progress.
        boolean isNewName = true;
        for (FileItem item : mFileItems) {
            String fileNameItem = item.getFileName();

            if (item.isUpload()) {
                continue;
            }
            if (fileName.equalsIgnoreCase(fileNameItem)) {
                isNewName = false;
                break;
            }
        }
        return isNewName;
    }

    private void uploadFile(File file, String fileName, boolean isNewFile) {
        // The record is reset by CloudStorageHelper before its fields are filled; the listener
        // sees it before UploadManager queues it, and it is queued even when no listener is set.
        DiskFileUploadRecord record = new DiskFileUploadRecord();
        CloudStorageHelper.resetRecordStatus(record);

        record.setLocalPath(file.getPath());
        record.setDirectoryId(mDirId);
        record.setDiskType(mDiskType);
        record.setFileName(fileName);
        record.setNewFile(isNewFile);
        if(mOnAddFileListener != null){
            mOnAddFileListener.onUploadFile(record);
        }
        UploadManager.getInstance().addTask(record);
    }

}
