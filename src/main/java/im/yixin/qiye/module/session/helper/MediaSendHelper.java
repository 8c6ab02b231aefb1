/*
 * Turns media picked by the user into files ready to send and passes each one to a SendCallback.
 * sendPickedMedia reads the picker Intent, rejects empty or oversized selections, and asks for
 * confirmation on non-Wi-Fi networks when the batch exceeds 10 MiB. Each item then goes through a
 * CompressSendTask, whose background step either compresses a still image or copies the source
 * into an MD5-named storage file. Its main-thread step picks sendVideo or sendImage.
 * sendScaledImages handles an already-scaled list from the Intent, and sendSingleImage sends one
 * image straight through IMMessageHelper.
 */
package im.yixin.qiye.module.session.helper;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import im.yixin.app.qiye.common.media.picker.model.PickedMedia;
import im.yixin.app.qiye.common.media.picker.model.PickerContract;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.R;
import im.yixin.qiye.common.bitmap.BitmapRotator;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.qiye.common.storage.FileType;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.qiye.common.util.CollectionUtils;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MediaSendHelper {
    /**
     * Receives each prepared file. displayName is the original source file's name, not the name of
     * the prepared file.
     */
    public interface SendCallback {

        void sendImage(File file, boolean isOriginal, String displayName);

        void sendVideo(File file, PickedMedia media, String displayName);

    }

    /**
     * Expects "scaled_image_list" and "orig_image_list" to be parallel lists of equal length, with
     * index i of each naming the same picture. A missing scaled list throws.
     */
    public static void sendScaledImages(Intent data, SendCallback callback) {
        ArrayList<String> scaledImageList = data.getStringArrayListExtra("scaled_image_list");
        ArrayList<String> origImageList = data.getStringArrayListExtra("orig_image_list");
        boolean isOriginal = data.getBooleanExtra("is_original", false);
        for (int i = 0; i < scaledImageList.size(); i++) {
            final String path = scaledImageList.get(i);
            File file = new File(path);
            final String origPath = origImageList.get(i);
            final String origImgName = FileUtil.getFileName(origPath);

            // For originals, the source is copied to an MD5-based name in image storage. The
            // thumbnail made for the scaled file is moved to the same base name so it can be found
            // next to the copy. For example, source "x.png" with hash H becomes H.png in both
            // image and thumbnail storage.
            if(isOriginal) {
                String md5 = HashUtils.getFileMd5(origPath);
                String ext = FileUtil.getFileExtension(origPath);
                String imgName = md5 + "." + ext;
                String newPath = StorageManager.getFilePath(imgName, FileType.TYPE_IMAGE);
                FileUtils.copyFile(origPath, newPath);
                String thumPath = StorageManager.getExistingPath(FileUtil.getFileName(path), FileType.TYPE_THUMB_IMAGE);
                String newThumPath = StorageManager.getFilePath(imgName, FileType.TYPE_THUMB_IMAGE);
                FileUtils.moveFile(thumPath, newThumPath);
                if(callback != null){
                    callback.sendImage(new File(newPath), true, origImgName);
                }
            }
            else {
                if(callback != null){
                    callback.sendImage(file, isOriginal, origImgName);
                }
            }
        }

    }

    public static void sendPickedMedia(final Context context, Intent data,
                                       final SendCallback callback) {
        final boolean isOriginal = data.getBooleanExtra("is_original", false);
        List<PickedMedia> mediaSelectedList = PickerContract.getCachedImages(data);
        if (mediaSelectedList == null) {
            ToastUtils.showToast(context, context.getString(R.string.picker_image_error));
            return;
        }

        // Copied into a separate list, which is what the dialog listener later sends, so the list
        // passed to it is fixed here.
        final List<PickedMedia> mediaList = new ArrayList<>(mediaSelectedList);

        if (!isWithinSizeLimit(mediaList)) {
            ToastUtils.showToast(context, context.getString(R.string.picker_image_too_large_error));
            return;
        }

        // Wi-Fi sends at once. On other networks, batches up to 10 MiB also go straight through,
        // and only larger ones ask first. For example, three 4 MiB images total 12 MiB and show
        // the dialog, and cancelling sends nothing.
        if (NetworkUtils2.isWifiConnected(context)) {
            // wifi：直接发
            sendMediaList(context, isOriginal, mediaList, callback);
        } else {
            // 2/3/4G：弹窗提示
            long size = totalMediaSize(mediaList);

            if (size <= 10 * 1024 * 1024) {
                sendMediaList(context, isOriginal, mediaList, callback);
            } else {
                ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void doOkAction() {
                        sendMediaList(context, isOriginal, mediaList, callback);
                    }

                    @Override
                    public void doCancelAction() {
                    }
                };

                ConfirmDialog.createOkCancelDialog(context, null,
                        AppState.getStringRes(R.string.auto_gen_stringid276),
                        AppState.getStringRes(R.string.send),
                        AppState.getStringRes(R.string.cancel), false, listener).show();
            }
        }
    }

    /**
     * Sums PickedMedia.getSize() over the list; null gives 0.
     */
    public static long totalMediaSize(List<PickedMedia> mediaList) {
        long size = 0;

        if (mediaList == null) {
            return size;
        }

        for (PickedMedia picKedMedia : mediaList) {
            size += picKedMedia.getSize();
        }

        return size;
    }

    /**
     * Starts one CompressSendTask per item. The wrapper callback checks the outer callback for
     * null, so a null callback just discards results.
     */
    protected static void sendMediaList(Context context, final boolean isOriginal,
                                        List<PickedMedia> mediaList, final SendCallback callback) {
        for (PickedMedia media : mediaList) {
            // 启动压缩发送线程
            CompressSendTask task = new CompressSendTask(context,
                    isOriginal, media, new SendCallback() {
                @Override
                public void sendImage(File file, boolean isOriginal, String displayName) {
                    if (callback != null) {
                        callback.sendImage(file, isOriginal, displayName);
                    }
                }

                @Override
                public void sendVideo(File file, PickedMedia media, String displayName) {
                    if (callback != null) {
                        callback.sendVideo(file, media, displayName);
                    }
                }
            });
            task.execute();
        }
    }

    /**
     * An empty or null selection counts as failing the limit, so sendPickedMedia shows the
     * too-large toast for it too. Only non-video items are checked against 100 MiB (104857600
     * bytes); videos of any size pass.
     */
    private static boolean isWithinSizeLimit(List<PickedMedia> mediaList) {
        if(CollectionUtils.isEmpty(mediaList)) {
            return false;
        }

        for(PickedMedia media : mediaList) {
            if(!media.isVideo() && media.getSize() > 100 * 1024 * 1024) {
                // images larger than 100M are rejected
                return false;
            }
        }

        return true;
    }

    /**
     * Runs the task with skipCompress set, so the source is copied rather than compressed. The
     * copy is then sent as an image message with the heads-up flag false. An empty source path
     * shows an error toast and sends nothing.
     */
    public static void sendSingleImage(final Context context, String source, final String sessionId, final SessionTypeEnum sessionType) {
        if(TextUtils.isEmpty(source)) {
            ToastUtils.showToast(context, context.getString(R.string.picker_image_error));
            return;
        }
        PickedMedia media = new PickedMedia();
        media.setAbsolutePath(source);
        media.setFilePath(source);
        CompressSendTask task = new CompressSendTask(context, false, true, media, new SendCallback() {
            @Override
            public void sendImage(File file, boolean isOriginal, String displayName) {
                IMMessage message = IMMessageHelper.createNamedImageMessage(sessionId, sessionType, file, file.getName());
                Map<String, Object> extensionMap = FileUtil.getRemoteExtensionWithTime(message);
                // orImageSize and the time-stamped extension are attached only when the task
                // reports isOriginal.
                if(isOriginal){
                    extensionMap.put("orImageSize", file.length());//原图大小 处理图片大小时单独处理
                    message.setRemoteExtension(extensionMap);
                }
                IMMessageHelper.sendMessage2(message, false);
            }

            @Override
            public void sendVideo(File file, PickedMedia media, String displayName) {

            }
        });
        task.execute();
    }

    /**
     * Runs the file preparation on a background thread, then delivers the result to the callback
     * on the main thread. skipCompress stays false unless the five-argument constructor sets it.
     */
    public static class CompressSendTask extends AsyncTask<Void, Void, File> {

        private Context context;
        private boolean isOriginal;
        private PickedMedia media;
        private SendCallback callback;
        private boolean skipCompress = false;

        public CompressSendTask(Context context, boolean isOriginal, PickedMedia media,
                                SendCallback callback) {
            this.context = context;
            this.isOriginal = isOriginal;
            this.media = media;
            this.callback = callback;
        }

        public CompressSendTask(Context context, boolean isOriginal, boolean skipCompress, PickedMedia media,
                                SendCallback callback) {
            this.context = context;
            this.isOriginal = isOriginal;
            this.media = media;
            this.callback = callback;
            this.skipCompress = skipCompress;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected File doInBackground(Void... params) {
            return compressInBackground(params);
        }

        /**
         * Compression runs only for non-original still images that are not GIFs and when
         * skipCompress is off. Everything else, including videos, is copied under an MD5-based
         * name into image storage. It returns null for an empty source path or a failed
         * compression.
         */
        protected File compressInBackground(Void... params) {

            String filePath = media.getAbsolutePath();
            if (TextUtils.isEmpty(filePath)) {
                return null;
            }

            File origFile = new File(filePath);
            File file = null;

            if (!isOriginal && !skipCompress && !FileUtil.isGifImage(filePath) && !media.isVideo()) {
                file = BitmapRotator.compressImage(origFile, FileUtil.getFileExtension(origFile.getName()));
                if (file == null) {
                    // This method runs off the main thread, so the toast is posted to the main
                    // looper. Returning null afterwards makes onCompressed do nothing.
                    Handler handler = new Handler(context.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(context, context.getString(R.string.picker_image_error));
                        }
                    });
                    return null;
                }

                // 图片生成缩略图
                BitmapRotator.createThumbnail(context, file);
            } else {
                String ext = FileUtil.getFileExtension(origFile.getName());
                String md5 = HashUtils.getFileMd5(filePath);
                // The MD5 name keeps the source's extension when it has one. For example, hash H
                // with extension "jpg" gives "H.jpg", and with no extension just "H".
                String imgName = md5;
                if (!TextUtils.isEmpty(ext)) {
                    // 有后缀时保留原始后缀
                    imgName = md5 + "." + ext;
                }
                String newPath = StorageManager.getFilePath(imgName, FileType.TYPE_IMAGE);
                FileUtils.copyFile(filePath, newPath);
                file = new File(newPath);
            }

            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            onCompressed(file);
        }

        /**
         * Called from onPostExecute, so it runs on the main thread. A null file, from an empty
         * path or failed compression, or a null callback ends here with nothing sent.
         */
        protected void onCompressed(File file) {
            super.onPostExecute(file);

            if (file == null || callback == null) {
                return;
            }

            String showMd5 = FileUtil.getFileNameWithoutExtension(FileUtil.getFileName(file.getAbsolutePath()));
            final String displayName = FileUtil.getFileName(media.getAbsolutePath());

            if (callback != null) {
                // The media type decides the callback: videos go to sendVideo with the
                // PickedMedia, everything else to sendImage with this task's isOriginal flag.
                if (media.isVideo()) {
                    callback.sendVideo(file, media, displayName);
                } else {
                    callback.sendImage(file, isOriginal, displayName);
                }
            }
        }
    }
}
