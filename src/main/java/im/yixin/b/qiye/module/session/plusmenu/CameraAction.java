/*
 * Camera entry of the plus menu: a click shows an action sheet offering photo or video. The photo
 * path builds picker options, checks camera and write-storage permissions, and launches the camera
 * picker. Its result under 12 either sends picked media directly or rotates the photo and opens a
 * preview, whose result under 6 sends it. The video path checks camera, audio and storage
 * permissions, then starts a lazily created capture helper whose result under 13 is handed back to
 * it. Permission grants resume through onRequestPermissionsResult using the stored request code
 * and options.
 */
package im.yixin.b.qiye.module.session.plusmenu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.b.qiye.common.media.picker.PickerLauncher;
import im.yixin.b.qiye.common.media.picker.activity.PreviewImageFromCameraActivity;
import im.yixin.app.qiye.common.media.picker.model.PickedMedia;
import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.bitmap.BitmapRotator;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.audiovideo.CallStartChecker;
import im.yixin.qiye.module.session.helper.IMMessageHelper;
import im.yixin.qiye.module.session.helper.MediaSendHelper;
import im.yixin.qiye.module.session.helper.VideoCaptureHelper;
import im.yixin.qiye.R;

import java.io.File;

/**
 * 拍照（现即录像）
 */

public class CameraAction extends SessionAction {

    public static final String JPG = ".jpg";
    public static final String MIME_JPEG = "image/jpeg";
    /**
     * Used for both outputX and outputY, so a crop would be 720 by 720.
     */
    private static final int PORTRAIT_IMAGE_WIDTH = 720;
    /**
     * Becomes the picker's sizeLimit.
     */
    private static final int PICK_IMAGE_COUNT = 9;

    /**
     * Created on first use by videoHelper(); go through that method rather than reading this
     * field.
     */
    protected VideoCaptureHelper videoMessageHelper;
    /**
     * Left at its default false here, so takePhoto opens the picker in single-select mode.
     */
    private boolean multiSelect;
    /**
     * Saved by showSelector so the permission callback can relaunch the camera with the same
     * options after a grant.
     */
    protected PickerLauncher.PickerOptions mOption;
    protected int mRequestCode;
    private boolean crop = false;

    public CameraAction() {
        super(R.drawable.action_input_add_camera, R.string.input_panel_take);
    }

    protected void openPicker(Context context, int requestCode, PickerLauncher.PickerOptions options) {
        // When CallStartChecker.checkCanStart(true) returns false, nothing is requested or opened.
        if (!CallStartChecker.checkCanStart(true)) {
            return;
        }
        // Camera is checked against the passed context and storage against getActivity(); if
        // either is denied, both are requested together.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ||
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
            if (context instanceof Activity) {
                // Request code 1013 is the value onRequestPermissionsResult matches to resume
                // camera picking. With a non-Activity context nothing is requested and no picker
                // opens.
                ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1013);
            }
            return;
        } else {
            PickerLauncher.pickFromCamera(getActivity(), requestCode, options);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1013) {
            // Indexes 0 and 1 follow the order of the request array: camera, then write storage.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                PickerLauncher.pickFromCamera(getActivity(), mRequestCode, mOption);
            } else {
                // On denial the result is handed to PermissionUtils with a dialog title, and the
                // photo flow is not resumed.
                PermissionUtils.checkPermissionResults(getActivity(), permissions, grantResults, AppState.getStringRes(R.string.permission_dialog_title), null);
            }
        } else if (requestCode == 1026) {
            // Under 1026 the three results are in request order: camera, record audio, write
            // storage.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                    grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                doRecordVideo();
            } else {
                PermissionUtils.checkPermissionResults(getActivity(), permissions, grantResults, AppState.getStringRes(R.string.permission_dialog_title), null);
            }
        }
    }

    @Override
    public void onClick() {
        super.onClick();
        //调用摄像头
        if (getActivity() == null) {
            return;
        }
        if (!CallStartChecker.checkCanStart(true)) {
            return;
        }

        ActionSheetDialog dialog = new ActionSheetDialog(getActivity());
        // Photo is added first and video second, so that is the order in the sheet.
        dialog.addItem(AppState.getStringRes(R.string.auto_gen_stringid768), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                takePhoto();
            }
        });
        dialog.addItem(AppState.getStringRes(R.string.auto_gen_stringid769), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                recordVideo();
            }
        });
        dialog.show();
        // Logged as soon as the sheet is shown, whichever item the user later picks, or none.
        Analytics.sendEvent("Plus menu-photograph", null);
    }

    protected void takePhoto() {
        // 12 is the value onActivityResult switches on to route the picker result.
        int requestCode = makeRequestCode(12);
        showSelector(getTitleId(), requestCode, multiSelect);
    }

    protected void recordVideo() {
        // Every check is "not denied", so all three must be granted. If any one is denied, all
        // three are requested again under 1026.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_DENIED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_DENIED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
            doRecordVideo();
        } else {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1026);
        }
    }

    protected void doRecordVideo() {
        // 13 routes the capture result back to the same helper in onActivityResult.
        int requestCode = makeRequestCode(13);
        videoHelper().startCapture(requestCode);
    }

    private void showSelector(int titleRes, int requestCode, boolean multiSelect) {
        PickerLauncher.PickerOptions options = new PickerLauncher.PickerOptions();
        options.titleResId = titleRes;
        options.multiSelect = multiSelect;
        options.sizeLimit = PICK_IMAGE_COUNT;
        options.needCrop = crop;
        options.outputX = PORTRAIT_IMAGE_WIDTH;
        options.outputY = PORTRAIT_IMAGE_WIDTH;
        // Unlike ImagePickerAction, videos are excluded here, so the picker returns images only.
        options.selectVideo = false;
        options.confirmName = getActivity().getString(R.string.send);
        // Stored before openPicker because openPicker may return early for permissions, and the
        // callback needs these values.
        mRequestCode = requestCode;
        mOption = options;
        openPicker(getActivity(), requestCode, options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not consulted by any case.
        switch (requestCode) {
            case 12:
                onPickImageActivityResult(requestCode, data);
                break;
            case 6:
                onPreviewImageActivityResult(requestCode, data);
                break;
            case 13:
                // Only the result data is passed; the helper's listener builds and sends the
                // message.
                videoHelper().onActivityResult(data);
                break;
        }
    }

    private void onPickImageActivityResult(int requestCode, Intent data) {
        // With no result data there is nothing to send, so only an error toast is shown.
        if (data == null) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.picker_image_error));
            return;
        }
        // Media chosen inside the picker is sent as-is. Otherwise a captured photo path is rotated
        // and shown in a preview before sending.
        if (data.getBooleanExtra("from_local", false)) {
            sendImageAfterSelfImagePicker(data);
        } else {
            Intent intent = new Intent();

            //判断有没有得到图片路径
            if (!handleImagePath(intent, data)) return;

            intent.setClass(getActivity(), PreviewImageFromCameraActivity.class);
            // The preview's result comes back under 6 to onPreviewImageActivityResult.
            getActivity().startActivityForResult(intent, makeRequestCode(6));
        }
    }

    private boolean handleImagePath(Intent intent, Intent data) {
        // A non-empty path here also proves the extras bundle exists, so the getExtras() call
        // below has a bundle to read.
        String path = data.getStringExtra("file_path");
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.picker_image_error));
            return false;
        }
        File imageOriginFile = new File(path);
        // The preview receives both the untouched original path and, below, the rotated file's
        // path.
        intent.putExtra("OrigImageFilePath", path);

        // Rotation runs before the album save, and a null result aborts only after any save has
        // happened.
        File rotateFile = BitmapRotator.rotateImage(imageOriginFile, MIME_JPEG);
        //从本地选择的不保存到相册
        if (!data.getExtras().getBoolean("from_local", true))
            savePicture(path);

        if (rotateFile == null) {
            ToastUtils.showToast(getActivity(), getActivity().getString(R.string.picker_image_error));
            return false;
        }
        BitmapRotator.updateMediaStore(getActivity(), rotateFile);//更新媒体库
        intent.putExtra("ImageFilePath", rotateFile.getAbsolutePath());
        return true;
    }

    public void savePicture(String path) {
        // Saving is skipped silently, with no prompt, when write-storage permission is not
        // granted.
        if (ActivityCompat.checkSelfPermission(AppState.getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED)
            return;
        FileUtil.saveImage(getActivity(), path);
    }

    private void sendImageAfterPreviewPhotoActivityResult(Intent data) {
        // Sends the images listed in the preview's result through the shared callbacks.
        MediaSendHelper.sendScaledImages(data, new MediaSendHelper.SendCallback() {
            @Override
            public void sendImage(File file, boolean original, String displayName) {
                onPickedImage(file, original, displayName);
            }

            @Override
            public void sendVideo(File file, PickedMedia media, String displayName) {
                // A video callback without media info is dropped instead of being sent with
                // unknown dimensions.
                if (media != null) {
                    onPickedVideo(file, displayName, media.getWidth(), media.getHeight(), media.getVideoDuration());
                }
            }
        });
    }

    private void sendImageAfterSelfImagePicker(Intent data) {
        // Sends media picked inside the picker; each file arrives in one of the two callbacks.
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
        // Only a true RESULT_SEND leads to sending; any other preview result does nothing here.
        boolean isSend = data.getBooleanExtra("RESULT_SEND", false);
        if (isSend) {//直接发送
            sendImageAfterPreviewPhotoActivityResult(data);
        }
    }

    protected void onPickedVideo(File file, String displayName, int width, int height, long time) {
        // Missing or deleted files are ignored. Rotation is always sent as 0 from this path.
        if (file != null && file.exists()) {
            IMMessage message = IMMessageHelper.createVideoMessage(getAccount(), getSessionType(), file, time, width, height, displayName, 0);
            sendMessage(message);
        }
    }

    /**
     * 发送图片消息
     */
    protected void onPickedImage(File file, boolean original, String displayName) {
        if (file != null && file.exists()) {
            // An empty display name falls back to the file name, e.g. "" with file a.jpg sends the
            // name "a.jpg".
            String imageName = TextUtils.isEmpty(displayName) ? file.getName() : displayName;
            sendMessage(IMMessageHelper.createMediaMessageWithSize(getAccount(), getSessionType(), file, imageName, original));
        }
    }

    private void initVideoMessageHelper() {
        videoMessageHelper = new VideoCaptureHelper(getActivity(), new VideoCaptureHelper.OnVideoCapturedListener() {
            @Override
            public void onCaptured(File file, String displayName) {
                // Duration, width and height are read from the captured file itself, and rotation
                // is passed as 0.
                IMMessageHelper.MediaInfo info = IMMessageHelper.readMediaInfo(file);
                IMMessage message = IMMessageHelper.createVideoMessage(getAccount(), getSessionType(),
                        file, info.duration, info.width, info.height, displayName, 0);
                sendMessage(message);
            }

        });
    }

    private MediaPlayer getVideoMediaPlayer(File file) {
        try {
            return MediaPlayer.create(getActivity(), Uri.fromFile(file));
        } catch (Exception e) {
            e.printStackTrace();
            // Returns null when MediaPlayer.create throws, after printing the stack trace.
            return null;
        }
    }

    private VideoCaptureHelper videoHelper() {
        // Lazy creation ties the helper to the Activity present at first use.
        if (videoMessageHelper == null) {
            initVideoMessageHelper();
        }
        return videoMessageHelper;
    }
}
