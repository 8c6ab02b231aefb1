/*
 * Provides static entry points that start PickImageActivity for album picking, camera capture or
 * cropping, and one method that processes the image path it returns. Callers fill a PickerOptions,
 * call one of the pick methods with their own request code, and later pass the returned Intent to
 * handlePickedResult from their onActivityResult. Each launcher maps the options onto
 * PickImageActivity's Intent extras, turning some options off when cropping is on.
 * handlePickedResult rotates the returned file, deletes the camera original and writes the paths
 * into the caller's Intent.
 */
package im.yixin.b.qiye.common.media.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import im.yixin.b.qiye.common.media.picker.activity.PickImageActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.common.bitmap.BitmapRotator;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.qiye.common.storage.FileType;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.module.audiovideo.CallStartChecker;

import java.io.File;
import java.util.ArrayList;

/**
 * Uses PickImageActivity as a proxy to pick images, crop or take photos.
 */
public class PickerLauncher {
    /**
     * Options read by the launchers below; each launcher copies only some of these fields into the
     * activity's extras.
     */
    public static class PickerOptions {
        public int titleResId = R.string.choose;
        public boolean multiSelect = true;
        public int sizeLimit = 9;
        public boolean needCrop = false;
        public int outputX = 720;
        public int outputY = 720;
        /**
         * Evaluated when each PickerOptions is built, so every instance gets its own temp .jpg
         * path; camera output and crop output are both written here.
         */
        public String filePath = StorageManager.getFilePath(StringUtils.uniqueName() + ".jpg", FileType.TYPE_TEMP);
        public boolean selectVideo = false;
        public ArrayList<String> initPhotos;
        public String confirmName;
        public boolean supportOriginal = true;
    }

    public static void pickImage(Context context, int requestCode, PickerOptions pickerOptions) {
        // The context must be an Activity, since the cast fails otherwise and the result has to
        // come back to it. This path always turns support_original off and passes initPhotos.
        PickImageActivity.startWithPickerOptions((Activity) context, requestCode,
                PickImageActivity.FROM_LOCAL, pickerOptions);
    }

    public static void pickImageWithOptions(Context context, int requestCode, PickerOptions pickerOptions) {
        // Cropping works on a single image, so the crop branch forces single selection with a
        // limit of 1 and original off, and only that branch passes outputX/outputY. The non-crop
        // branch sends 0×0.
        if (!pickerOptions.needCrop) {
            PickImageActivity.startWithOptions((Activity) context, requestCode,
                    PickImageActivity.FROM_LOCAL, pickerOptions.filePath, pickerOptions.multiSelect,
                    pickerOptions.sizeLimit, pickerOptions.supportOriginal, false, 0, 0, pickerOptions.confirmName, pickerOptions.selectVideo);
        } else {
            PickImageActivity.startWithOptions((Activity) context, requestCode,
                    PickImageActivity.FROM_LOCAL, pickerOptions.filePath, false, 1,
                    false, true, pickerOptions.outputX, pickerOptions.outputY, pickerOptions.confirmName, pickerOptions.selectVideo);
        }
    }

    public static void pickImageWithoutCrop(Context context, int requestCode, PickerOptions pickerOptions) {
        // Like the non-crop branch above, except that "original" is always off whatever
        // supportOriginal says.
        PickImageActivity.startWithOptions((Activity) context, requestCode, PickImageActivity.FROM_LOCAL,
                pickerOptions.filePath, pickerOptions.multiSelect, pickerOptions.sizeLimit, false, false, 0, 0,
                pickerOptions.confirmName, pickerOptions.selectVideo);
    }

    public static void pickFromCamera(Context context, int requestCode, PickerOptions pickerOptions) {
        // Returns without launching anything when CallStartChecker.checkCanStart(true) reports
        // false.
        if (!CallStartChecker.checkCanStart(true)) {
            return;
        }
        if (!pickerOptions.needCrop) {
            // The camera returns one photo, so sizeLimit is fixed at 1 in both branches.
            PickImageActivity.startWithOptions((Activity) context, requestCode, PickImageActivity.FROM_CAMERA,
                    pickerOptions.filePath, pickerOptions.multiSelect, 1, false, false, 0, 0, pickerOptions.confirmName, pickerOptions.selectVideo);
        } else {
            PickImageActivity.startWithOptions((Activity) context, requestCode, PickImageActivity.FROM_CAMERA,
                    pickerOptions.filePath, false, 1, false, true, pickerOptions.outputX, pickerOptions.outputY, pickerOptions.confirmName, pickerOptions.selectVideo);
        }
    }

    /**
     * Reads "file_path" from the picker result, stores it as OrigImageFilePath, rotates it as JPEG
     * and stores the rotated file's absolute path as ImageFilePath in localIntent. Returns false
     * after a toast when the path is empty or rotation returns null.
     */
    public static boolean handlePickedResult(Intent localIntent, Intent callback, Context context) {
        // 文件拾取
        String filePath = callback.getStringExtra("file_path");
        if (TextUtils.isEmpty(filePath)) {
            ToastUtils.showToast(context, context.getString(R.string.picker_image_error));
            return false;
        }

        File originalFile = new File(filePath);

        localIntent.putExtra("OrigImageFilePath", filePath);

        android.content.Context localContext = context;

        File resultFile;

        String mimeType = "image/jpeg";

        resultFile = BitmapRotator.rotate(originalFile, mimeType);

        // Camera results carry from_local=false, so their capture file is removed. Crop results
        // set no from_local and default to true, so the cropped file is kept.
        boolean shouldDeleteOriginal = !callback.getExtras().getBoolean("from_local", true);

        // The delete runs only after rotate has read the original file.
        if (shouldDeleteOriginal) {
            FileUtils.deleteFile(filePath);
        }

        if (resultFile == null) {
            ToastUtils.showToast(localContext, localContext.getString(R.string.picker_image_error));
            return false;
        }

        // Lets the media scanner index the rotated file before its path is handed back.
        BitmapRotator.scanFile(localContext, resultFile);

        localIntent.putExtra("ImageFilePath", resultFile.getAbsolutePath());

        return true;
    }
}
