/*
 * Acts as an invisible proxy between a caller and the album picker, the system camera and
 * CropImageActivity, returning a single file result to the caller. The static start methods pack
 * options into Intent extras. onResume runs the pick flow once, and onActivityResult sends each
 * sub-result to the local, camera or crop handler. The chosen or cropped path goes back as
 * "file_path", with "from_local" marking whether it came from the album;
 * PickerLauncher.handlePickedResult reads both. The static cameraLaunched flag is shared by all
 * instances and is raised while the camera is open.
 */
package im.yixin.b.qiye.common.media.picker.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;

import im.yixin.app.qiye.common.media.picker.model.CropParams;
import im.yixin.app.qiye.common.media.picker.model.PickedMedia;
import im.yixin.app.qiye.common.media.picker.model.PickerContract;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.media.picker.PickerLauncher;
import im.yixin.qiye.R;
import im.yixin.qiye.common.bitmap.ImageCache;
import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.util2.ToastUtils;

import java.util.List;

public class PickImageActivity extends TActionBarActivity {
    /**
     * FROM_LOCAL matches the default and the value tested in startPickFlow; any other "from" value
     * opens the camera.
     */
    public final static int FROM_LOCAL = 1;
    public final static int FROM_CAMERA = 2;
    /**
     * Request codes for this activity's own sub-screens, separate from the caller's requestCode.
     */
    private final static int REQUEST_ALBUM = 1;
    private final static int REQUEST_CAMERA = 2;
    private final static int REQUEST_CROP = 3;

    /**
     * Without this flag onResume would relaunch the picker each time a sub-screen returns. It is
     * saved under "state" so a recreated activity does not relaunch it either.
     */
    private boolean pickerShown = false; // 标记是否已经显示，用于记录和恢复状态
    /**
     * Set to true once the camera intent is started; it is cleared one second after a camera
     * result and in onDestroy.
     */
    public static boolean cameraLaunched = false;

    public static void startWithOptions(Activity activity, int requestCode, int from, String filePath,
                                        boolean multiSelect, int sizeLimit, boolean supportOriginal, boolean needCrop,
                                        int outputX, int outputY, String confirmName, boolean selectVideo) {
        startWithCropMode(activity, requestCode, from, filePath,
                multiSelect, sizeLimit, supportOriginal, needCrop, outputX, outputY, CropParams.CropMode.Normal, confirmName, selectVideo);
    }

    /**
     * Sends only "from" and "file_path", so cropping, multi-select and the other options use the
     * defaults read later (need-crop false, output size 0).
     */
    public static void startWithPath(Activity activity, int requestCode, int from, String filePath) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("file_path", filePath);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWithCropMode(Activity activity, int requestCode, int from, String filePath,
                                         boolean multiSelect, int sizeLimit, boolean supportOriginal, boolean needCrop,
                                         int outputX, int outputY, CropParams.CropMode cropMode, String confirmName, boolean selectVideo) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("file_path", filePath);
        intent.putExtra("muti_select_mode", multiSelect);
        intent.putExtra("muti_select_size_limit", sizeLimit);
        intent.putExtra("support_original", supportOriginal);
        intent.putExtra("need-crop", needCrop);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("EXTRA_CROP_MODE", cropMode);
        intent.putExtra("confirm_name", confirmName);
        intent.putExtra("select_video", selectVideo);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startWithPickerOptions(Activity activity, int requestCode, int from,
                                              PickerLauncher.PickerOptions options) {
        Intent intent = new Intent(activity, PickImageActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("file_path", options.filePath);
        intent.putExtra("muti_select_mode", options.multiSelect);
        intent.putExtra("muti_select_size_limit", options.sizeLimit);
        // This entry point always sends support_original=false and no crop mode or select_video;
        // it adds init_photo instead.
        intent.putExtra("support_original", false);
        intent.putExtra("need-crop", options.needCrop);
        intent.putExtra("outputX", options.outputX);
        intent.putExtra("outputY", options.outputY);
        intent.putExtra("confirm_name", options.confirmName);
        intent.putExtra("init_photo", options.initPhotos);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nim_pick_image_activity);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!pickerShown) {
            startPickFlow();
            pickerShown = true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("state", pickerShown);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            pickerShown = savedInstanceState.getBoolean("state");
        }
    }

    private void startPickFlow() {
        // A missing "from" extra defaults to 1, the album.
        int from = getIntent().getIntExtra("from", 1);
        if (from == 1) {
            startAlbumPicker();
        } else {
            startCameraCapture();
        }
    }

    private void startAlbumPicker() {
        // The whole launch Intent is forwarded, so the album screen sees every option extra set by
        // the start methods.
        PickerAlbumActivity.start(this, getIntent(), REQUEST_ALBUM);
    }

    private void startCameraCapture() {
        String path = getIntent().getStringExtra("file_path");
        // The camera writes to this path through EXTRA_OUTPUT, so without one the activity
        // finishes with no result set, which gives the caller RESULT_CANCELED.
        if (TextUtils.isEmpty(path)) {
            ToastUtils.showToast(this, AppState.getStringRes(R.string.auto_gen_stringid109));
            finish();
            return;
        }

        try {
            Intent getImageByCamera = new Intent("android.media.action.IMAGE_CAPTURE");
            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, FileUtil.getFileUri(path));
            startActivityForResult(getImageByCamera, REQUEST_CAMERA);
            // Set only after startActivityForResult has returned without throwing.
            cameraLaunched = true;
        } catch (Exception e) {
            Logger.e("PickImageActivity", "open camera error:" + e.getMessage());
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared ImageCache and the camera flag when this proxy closes.
        ImageCache.clearCache();
        cameraLaunched = false;
    }

    @Override
    protected void onActivityResult(int requestCode,
                                    int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as the user backing out of the album, camera or crop, is passed
        // through unchanged and the proxy closes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_ALBUM:
                    handleLocalPick(data);
                    break;
                case REQUEST_CAMERA:
                    // 一秒后清除拍照标记
                    new Handler().postDelayed(() -> clearCameraFlag(), 1000);
                    handleCameraResult(data);
                    break;
                case REQUEST_CROP:
                    finishWithPath();
                    break;
            }
        } else {
            setResult(resultCode);
            finish();
        }
    }

    private static void clearCameraFlag(){
        cameraLaunched = false;
    }

    private void handleLocalPick(Intent data) {
        boolean needCrop = getIntent().getBooleanExtra("need-crop", false);
        CropParams.CropMode cropMode = (CropParams.CropMode) getIntent().getSerializableExtra("EXTRA_CROP_MODE");
        // In Sticker mode the album flow can report that cropping is already done, and the result
        // is then read straight from file_path.
        if (needCrop && cropMode == CropParams.CropMode.Sticker && data.getBooleanExtra("EXTRA_CROP_COMPLETE", false)) {
            finishWithPath();
            return;
        }

        try {
            // Only the first picked item is used for cropping. Without crop the whole album result
            // Intent is forwarded, marked from_local=true so handlePickedResult keeps the file. An
            // empty list or null data sets no result and the activity stays open.
            List<PickedMedia> pickedImages = PickerContract.getCachedImages(data);
            if (pickedImages != null && pickedImages.size() >= 1) {
                String cachedPath = pickedImages.get(0).getAbsolutePath();
                if (needCrop) {
                    startCrop(cachedPath);
                } else {
                    if (data != null) {
                        Intent localIntent = new Intent(data);
                        localIntent.putExtra("from_local", true);
                        setResult(RESULT_OK, localIntent);
                        finish();
                    }
                }
            }
        } catch (Exception e) {
            Logger.e("PickImageActivity", "onPickedLocal error:" + e.getMessage());
            ToastUtils.showToast(this, R.string.picker_image_error);
            finish();
        }
    }

    private void handleCameraResult(Intent data) {
        try {
            String path = resolveCameraPath(data);
            if (TextUtils.isEmpty(path)) {
                Logger.e("PickImageActivity", "onPickedCamera: photoPath is null");
                ToastUtils.showToast(this, R.string.picker_image_error);
                finish();
                return;
            }

            if (getIntent().getBooleanExtra("need-crop", false)) {
                startCrop(path);
                return;
            } else {
                Intent intent = new Intent();
                // from_local=false tells handlePickedResult to delete this capture file after
                // rotating it.
                intent.putExtra("from_local", false);
                intent.putExtra("file_path", path);
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (Exception e) {
            ToastUtils.showToast(this, R.string.picker_image_error);
            finish();
        }
    }

    /**
     * Prefers a content Uri returned by the camera app and otherwise falls back to the
     * EXTRA_OUTPUT path from the launch Intent. A Uri whose cursor query returns null falls back
     * to the Uri's own path.
     */
    private String resolveCameraPath(Intent data) {
        String photoPath = getIntent().getStringExtra("file_path");

        if (data != null && data.getData() != null) {
            Uri originUri = data.getData(); //获得图片的uri
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(originUri, proj, null, null, null);
            if (cursor == null) {
                return originUri.getPath();
            }
            String origin = originUri.toString();
            // Document-provider Uris hold the image id after the last ':' once decoded; for
            // example "…document/image%3A42" decodes to "…image:42", which gives id "42". That id
            // is then looked up in the external images table.
            if (origin.contains("content://com.android.providers.media.documents/document/image")) {
                String id = Uri.decode(originUri.toString());
                String imageId = id.substring(id.lastIndexOf(":") + 1);
                Cursor imageCursor = null;
                String imagePath;
                try {
                    imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                      null, " _id = ?", new String[]{imageId}, null);
                    imageCursor.moveToFirst();
                    imagePath = imageCursor.getString(imageCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                } finally {
                    if (imageCursor != null && !imageCursor.isClosed()) {
                        imageCursor.close();
                    }
                    // The outer cursor is unused in this branch but is still closed here.
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
                return imagePath;
            }
            String photoPathTmp;
            try {
                //将光标移至开头 ，这个很重要，不小心很容易引起越界
                cursor.moveToFirst();
                // 最后根据索引值获取图片路径
                photoPathTmp = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            } finally {
                if (!cursor.isClosed()) {
                    cursor.close();
                }
            }
            return photoPathTmp;
        }
        return photoPath;
    }

    private void startCrop(String srcImagePath) {
        Intent intent = getIntent();
        // Missing output sizes default to 0×0. The crop destination is the same file_path, so
        // finishWithPath later returns that path.
        int outputX = intent.getIntExtra("outputX", 0);
        int outputY = intent.getIntExtra("outputY", 0);
        String cropPath = intent.getStringExtra("file_path");
        CropParams.CropMode cropMode = (CropParams.CropMode) intent.getSerializableExtra("EXTRA_CROP_MODE");

        CropParams params = new CropParams();
        // When no crop mode was sent, CropParams keeps its own default mode.
        if (cropMode != null) {
            params.setCropMode(cropMode);
        }
        params.setDstPath(cropPath);
        params.setSrcPath(srcImagePath);
        params.setCropWidth(outputX);
        params.setCropHeight(outputY);

        CropImageActivity.start(this, params, REQUEST_CROP);
    }

    private void finishWithPath() {
        // Returns the file_path destination that the crop wrote to, with no from_local extra.
        String croppedPath = getIntent().getStringExtra("file_path");
        Intent intent = new Intent();
        intent.putExtra("file_path", croppedPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onReceiveRemote(Remote remote) {
    }
}
