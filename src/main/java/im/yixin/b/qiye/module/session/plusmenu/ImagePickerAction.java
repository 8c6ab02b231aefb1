/*
 * Abstract base for plus-menu actions that pick images or videos. A click builds picker options,
 * with videos allowed, and stores them with the request code. It then hands both to the subclass's
 * openPicker, which decides how and when the picker opens. Results under 4 either send picked
 * media straight away or rotate a captured photo and open a preview. The preview's result under 6
 * either sends scaled images or restarts capture under 4 with a new temp path.
 */
package im.yixin.b.qiye.module.session.plusmenu;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.media.picker.PickerLauncher;
import im.yixin.b.qiye.common.media.picker.activity.PickImageActivity;
import im.yixin.b.qiye.common.media.picker.activity.PreviewImageFromCameraActivity;
import im.yixin.app.qiye.common.media.picker.model.PickedMedia;
import im.yixin.qiye.common.bitmap.BitmapRotator;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.storage.FileType;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.qiye.module.session.helper.MediaSendHelper;
import im.yixin.qiye.R;

import java.io.File;

/**
 * 选图动作基类：打开选图器并发送选中的图片或视频
 */

public abstract class ImagePickerAction extends SessionAction {

    /**
     * 10 * 1024 * 1024 = 10485760 bytes.
     */
    public static final int IMAGE_MAX_SIZE = 10 * 1024 * 1024;
    /**
     * Declared long; 100 * 1024 * 1024 = 104857600 bytes, which still fits in int arithmetic
     * before widening.
     */
    public static final long HUGE_IMAGE_SIZE = 100 * 1024 * 1024;
    private static final int PORTRAIT_IMAGE_WIDTH = 720;
    public static final String JPG = ".jpg";
    private static final int PICK_IMAGE_COUNT = 9;
    public static final String MIME_JPEG = "image/jpeg";

    /**
     * Protected so subclasses such as AlbumAction can relaunch the picker after a permission grant
     * with the same options.
     */
    protected PickerLauncher.PickerOptions mOption;
    protected int mRequestCode;

    private boolean crop = false;
    private boolean multiSelect;

    /**
     * multi is fixed for the action's lifetime and reused on every click.
     */
    protected ImagePickerAction(int iconResId, int titleId, boolean multi) {
        super(iconResId, titleId);
        multiSelect = multi;
    }

    @Override
    public void onClick() {
        super.onClick();
        // 4 is the value onActivityResult matches for picker results.
        int requestCode = makeRequestCode(4);
        showSelector(getTitleId(), requestCode, multiSelect);
    }

    private void showSelector(int titleRes, int requestCode, boolean multiSelect) {
        PickerLauncher.PickerOptions options = new PickerLauncher.PickerOptions();
        options.titleResId = titleRes;
        options.multiSelect = multiSelect;
        options.sizeLimit = PICK_IMAGE_COUNT;
        options.needCrop = crop;
        options.outputX = PORTRAIT_IMAGE_WIDTH;
        options.outputY = PORTRAIT_IMAGE_WIDTH;
        // With videos allowed, picked videos reach the sendVideo callbacks below.
        options.selectVideo = true;
        options.confirmName = getActivity().getString(R.string.send);
        mRequestCode = requestCode;
        mOption = options;
        // openPicker gets the same object just stored in mOption, so a deferred relaunch uses
        // identical settings.
        openPicker(getActivity(), requestCode, mOption);
    }

    /**
     * Implementations open the picker with requestCode now or after permissions; results are only
     * handled when they come back under 4.
     */
    protected abstract void openPicker(Context context, int requestCode, PickerLauncher.PickerOptions options);

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4:
                onPickImageActivityResult(requestCode, data);
                break;
            case 6:
                onPreviewImageActivityResult(requestCode, data);
                break;
        }
    }

    private void onPickImageActivityResult(int requestCode, Intent data) {
        if (data == null) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.picker_image_error));
            return;
        }
        // true means the picker already holds the chosen media, so it is sent directly without
        // preview.
        if (data.getBooleanExtra("from_local", false)) {
            sendImageAfterSelfImagePicker(data);
        } else {
            Intent intent = new Intent();

            //判断有没有得到图片路径
            if (!handleImagePath(intent, data)) return;

            intent.setClass(getActivity(), PreviewImageFromCameraActivity.class);
            // The preview's result returns under 6.
            getActivity().startActivityForResult(intent, makeRequestCode(6));
        }
    }

    private boolean handleImagePath(Intent intent, Intent data) {
        String path = data.getStringExtra("file_path");
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.picker_image_error));
            return false;
        }
        File imageOriginFile = new File(path);
        intent.putExtra("OrigImageFilePath", path);

        File rotateFile = BitmapRotator.rotateImage(imageOriginFile, MIME_JPEG);
        //从本地选择的不保存到相册
        if (!data.getExtras().getBoolean("from_local", true)) {
            savePicture(path);
        }
        // On rotation failure a toast is shown and no preview starts.
        if (rotateFile == null) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.picker_image_error));
            return false;
        }
        BitmapRotator.updateMediaStore(getActivity(), rotateFile);//更新媒体库
        intent.putExtra("ImageFilePath", rotateFile.getAbsolutePath());
        return true;
    }

    public void savePicture(String path) {
        // Without write-storage permission the save is skipped without asking.
        if (ActivityCompat.checkSelfPermission(AppState.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
            return;
        FileUtil.saveImage(getActivity(), path);
    }

    private void sendImageAfterPreviewPhotoActivityResult(Intent data) {
        MediaSendHelper.sendScaledImages(data, new MediaSendHelper.SendCallback() {
            @Override
            public void sendImage(File file, boolean original, String displayName) {
                onPickedImage(file, original, displayName);
            }

            @Override
            public void sendVideo(File file, PickedMedia media, String displayName) {
                // A video whose media info is null is not sent.
                if (media != null) {
                    onPickedVideo(file, displayName, media.getWidth(), media.getHeight(), media.getVideoDuration());
                }
            }
        });
    }

    private void sendImageAfterSelfImagePicker(Intent data) {
        MediaSendHelper.sendPickedMedia(getActivity(), data, new MediaSendHelper.SendCallback() {
            @Override
            public void sendImage(File file, boolean original, String displayName) {
                onPickedImage(file, original, displayName);
            }

            @Override
            public void sendVideo(File file, PickedMedia media, String displayName) {
                if (media != null) {
                    onPickedVideo(file, displayName, media.getWidth(), media.getHeight(), media.getVideoDuration());
                }

            }
        });
    }

    private void onPreviewImageActivityResult(int requestCode, Intent data) {
        // A null preview result is ignored silently, unlike a null pick result, which shows a
        // toast.
        if (data == null) {
            return;
        }
        boolean isSend = data.getBooleanExtra("RESULT_SEND", false);
        if (isSend) {//直接发送
            sendImageAfterPreviewPhotoActivityResult(data);
        } else {//预览页点击重拍
            boolean isRetake = data.getBooleanExtra("RESULT_RETAKE", false);
            if (isRetake) {
                // A new temp file name is built from StringUtils.generateName() plus ".jpg" for
                // the retake.
                String path = StorageManager.getFilePath(StringUtils.generateName() + JPG, FileType.TYPE_TEMP);
                if (requestCode == 6) {
                    // Launching under 4 sends the retaken photo back through
                    // onPickImageActivityResult and so to the preview again.
                    PickImageActivity.startWithPath(getActivity(), makeRequestCode(4),
                            2, path);
                }
            }
        }
    }

    protected void onPickedVideo(File file, String displayName, int width, int height, long time) {
        // Width, height and duration are re-read from the file, along with rotation, instead of
        // taken from the parameters.
        IMMessageHelper.MediaInfo mediaInfo = IMMessageHelper.readMediaInfo(file);
        IMMessage message = IMMessageHelper.createVideoMessage(getAccount(), getSessionType(), file, mediaInfo.duration, mediaInfo.width, mediaInfo.height, displayName, mediaInfo.rotation);
        sendMessage(message);
    }

    /**
     * 发送图片消息
     */
    protected void onPickedImage(File file, boolean original, String displayName) {
        if (file != null && file.exists()) {
            // An empty display name falls back to the file name.
            String imageName = TextUtils.isEmpty(displayName) ? file.getName() : displayName;
            sendMessage(IMMessageHelper.createMediaMessageWithSize(getAccount(), getSessionType(), file, imageName, original));
        }
    }

    public static long getImageOriginSize(IMMessage message) {
        try {
            // Any exception, such as a null extension, a missing key or a value that is not an
            // Integer, yields -1.
            return (int) message.getRemoteExtension().get("orImageSize");
        } catch (Exception e) {
            return -1;
        }
    }

}
