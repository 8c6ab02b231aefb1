/*
 * Downloads one installer file over HTTP with OkHttp, writes it to the default storage directory,
 * checks its MD5 and reports start, progress, success or failure to a DownFileListener. One task
 * is shared through a static field, and getInstance hands it out. download() queues the request,
 * and onResponse streams the body to disk on OkHttp's callback thread. Every ending path clears
 * isRunning and the static field, so the next getInstance builds a fresh task.
 */
package im.yixin.b.qiye.module.upgrade.download;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.b.qiye.common.util.hash.HashUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownFileTask {

    /**
     * Shared instance, reset to null whenever a download ends so a later call can start over with
     * other parameters.
     */
    public static DownFileTask mDownFileTask;

    /**
     * Arguments are used only when no task is held; otherwise the existing task keeps its original
     * url, size and MD5.
     */
    public static DownFileTask getInstance(String url, long fileSize, String md5) {
        if (mDownFileTask == null) {
            mDownFileTask = new DownFileTask(url, fileSize, md5);
        }
        return mDownFileTask;
    }

    private DownFileTask(String url, long fileSize, String md5) {
        this.mUrl = url;
        this.mFileSize = fileSize;
        this.md5 = md5;
    }

    private String mUrl;
    private long mFileSize;
    private DownFileListener mDownFileListener;
    private String md5;

    /**
     * Written from the callback thread and read by callers, hence volatile; it blocks a second
     * concurrent download.
     */
    private volatile boolean isRunning;
    private int mProcess;

    public void setmDownFileListener(DownFileListener mDownFileListener) {
        this.mDownFileListener = mDownFileListener;
    }
    /**
     * Returns at once while a download runs; otherwise it reports the start synchronously and
     * queues the request, so the outcome arrives later on another thread.
     */
    public void download(){
        if (isRunning){
            return ;
        }
        mProcess = 0;
        // Set before the request is queued so a repeated call in between is rejected; the listener
        // is not null-checked here, so setmDownFileListener must come first.
        isRunning = true;
        mDownFileListener.onStartDownload();
        Request request = new Request.Builder().url(mUrl).build();
        OkHttpUtil.CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                isRunning = false;
                mDownFileTask = null;
                mDownFileListener.onError(new DownException(DownException.DownErrorCode.IO));
            }

            @Override
            public void onResponse(Response response) {
                byte[] bytes = new byte[4096];
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                // Without a storage directory nothing is written and the Directory error is
                // reported.
                String filepath = StorageDirs.getDefaultDir();
                if (filepath == null){
                    if (mDownFileListener!=null){
                        isRunning = false;
                        mDownFileTask = null;
                        mDownFileListener.onError(new DownException(DownException.DownErrorCode.Directory));
                    }
                    return;
                }
                long downSize = 0L;
                File file = null;
                try {
                    inputStream = response.body().byteStream();
                    // Fixed file name, so each download overwrites the previous file.
                    file = new File(filepath, "YixinWork.apk");
                    fileOutputStream = new FileOutputStream(file);
                    while (true){
                        int len;
                        if ( (len = inputStream.read(bytes))==-1){
                            break;
                        }
                        fileOutputStream.write(bytes,0,len);
                        downSize += len;
                        // Percent of the expected size, e.g. 3,000,000 of 10,000,000 bytes gives
                        // 30; mFileSize must be non-zero, as long division by zero throws
                        // ArithmeticException, which the IOException handler does not catch.
                        int process = (int) (100*downSize/mFileSize);
                        // Reports only when the percentage has risen by at least 2: from 0, a
                        // value of 1 is skipped and 2 is sent, after which the next report needs
                        // 4.
                        if (process-mProcess>1 && mDownFileListener!=null){
                            mProcess = process;
                            mDownFileListener.onDownloading(mProcess, getMB(downSize), getMB(mFileSize));
                        }
                    }
                    fileOutputStream.flush();
                    boolean check = HashUtils.checkMd5(md5, file.getAbsolutePath());
                    if (check){
                        if (mDownFileListener!=null){
                            mDownFileTask = null;
                            isRunning = false;
                            mDownFileListener.onDownloaded();
                        }
                    }else {
                        if (mDownFileListener!=null){
                            mDownFileTask = null;
                            isRunning = false;
                            mDownFileListener.onError(new DownException(DownException.DownErrorCode.MD5));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (mDownFileListener!=null){
                        isRunning = false;
                        mDownFileTask = null;
                        mDownFileListener.onError(new DownException(DownException.DownErrorCode.IO));
                    }
                } finally {
                    // Runs after the listener callbacks above, closing both streams and resetting
                    // the shared state even when no listener was set.
                    closeIO(inputStream);
                    closeIO(fileOutputStream);
                    isRunning = false;
                    mDownFileTask = null;
                }
            }
        });
    }

    private void closeIO(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Logger.error("downfiletask::closeio::error" + e.getMessage());
        }
    }

    public boolean isRunning(){
        return isRunning;
    }

    /**
     * Bytes to mebibytes, e.g. 3,145,728 bytes gives 3.0.
     */
    private static float getMB(float s){
        return s/1024f/1024f;
    }
}
