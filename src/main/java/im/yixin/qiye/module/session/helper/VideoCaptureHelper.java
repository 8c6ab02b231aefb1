/*
 * Records a video through CaptureVideoActivity and keeps the result under its MD5 name.
 * startCapture stores the duration and launches capture into a new temp .mp4 path. The caller must
 * then pass the activity result to onActivityResult, which reads the file at that temp path,
 * copies it into video storage as <md5>.mp4, and reports the copy and the hash to the listener.
 */
package im.yixin.qiye.module.session.helper;

import android.app.Activity;
import android.content.Intent;

import im.yixin.b.qiye.module.session.activity.CaptureVideoActivity;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.qiye.common.storage.FileType;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;

import java.io.File;

/**
 * 视频录制帮助类
 */
public class VideoCaptureHelper {

    private Activity activity;

    private OnVideoCapturedListener listener;

    private File file; // 录像文件
    private String path; // 录像文件路径
    private int duration;

    public VideoCaptureHelper(Activity activity, OnVideoCapturedListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void startCapture(int duration) {
        this.duration = duration;
        launchCapture();
    }

    protected void launchCapture() {
        // 判断空间
        if (!StorageManager.hasEnoughSpace(FileType.TYPE_VIDEO)) {
            return;
        }

        // 录像并保存至本地
        path = StorageManager.getFilePath(StringUtils.generateName() + ".mp4",
                FileType.TYPE_TEMP);
        file = new File(path);

        CaptureVideoActivity.start(activity, path, duration);
    }

    public void onActivityResult(Intent intent) {
        if (file != null && file.exists()) {
            // An empty recording is deleted and nothing is reported.
            if (file.length() <= 0) {
                file.delete();
                return;
            }

            String filePath = file.getPath();

            String md5 = HashUtils.getFileMd5(filePath);
            String copyTo = StorageManager.getFilePath(md5 + ".mp4", FileType.TYPE_VIDEO);
            // The listener is called only when copyFile does not return -1.
            if (FileUtils.copyFile(filePath, copyTo) != -1) {
                if (listener != null) {
                    listener.onCaptured(new File(copyTo), md5);
                }
            }
        }
    }

    public interface OnVideoCapturedListener {

        void onCaptured(File file, String fileName);
    }

}
