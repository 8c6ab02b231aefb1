/*
 * Downloads one email attachment with an asynchronous OkHttp call, adding the attachment's cookie
 * when there is one, and reports TaskState events to a TaskListener. The body goes to attachment
 * path + "_temp" and is renamed to the attachment path when the download succeeds. Progress is
 * reported each time the percentage rises by more than 2 points. Every event is posted to the main
 * thread. There, a COMPLETE event first adds the local path to the message's stored attachment URL
 * list, and then the listener is called. The running and cancelled flags, the counters and call
 * are written from the calling thread, OkHttp's callback thread and the cancel executor.
 */
package im.yixin.qiye.common.download;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.yixin.b.qiye.common.task.executor.TaskExecutor;
import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.b.qiye.model.dao.table.EmailTableHelper;
import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDownloadProcessor implements DownloadProcessor<EmailAttachment> {

    /**
     * Bound to the main looper; dispatchEvent runs every listener call and database update through
     * it.
     */
    private Handler handler;

    /**
     * 下载附件信息
     */
    private DownloadSource source;

    /**
     * 任务监听器
     */
    private TaskListener listener;

    /**
     * 是否运行中(在同一时刻下载只能运行一个)
     */
    private boolean running;

    /**
     * 是否已经取消任务
     */
    private boolean cancelled;

    /**
     * 已经下载完成的百分比
     */
    private int downloadedPercent;

    /**
     * 已下载的字节数
     */
    private long bytesDone;

    /**
     * Set by start and cleared by cancel, which uses it to stop the request.
     */
    private Call call;

    public FileDownloadProcessor(DownloadSource source) {
        this.source = source;
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void start() {
        // A start during a running download is ignored. Otherwise the counters and the cancelled
        // flag are reset, so a finished or cancelled download can start again from zero.
        if (running) return;
        downloadedPercent = 0;
        bytesDone = 0;
        cancelled = false;

        running = true;

        dispatchEvent(TaskState.TASK_START);

        final EmailAttachment attachment = source.getAttachment();

        Request.Builder rb = new Request.Builder();
        addCookie(rb, attachment);

        Request request = rb.url(attachment.getUrl()).build();
        call = OkHttpUtil.CLIENT.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A transport failure clears running and reports TASK_FAILED with the IOException
                // as its argument.
                running = false;
                dispatchEvent(TaskState.TASK_FAILED, e);
            }

            @Override
            public void onResponse(Response response) {
                byte[] buffer = new byte[1024 * 4];
                String tmpPath = attachment.getPath() + "_temp";
                InputStream is = null;
                FileOutputStream os = null;
                try {
                    // For a non-success status the body is closed and TASK_FAILED is sent with no
                    // argument; the finally block still clears running.
                    if (!response.isSuccessful()) {
                        closeQuietly(response.body());
                        dispatchEvent(TaskState.TASK_FAILED);
                        return;
                    }
                    is = response.body().byteStream();
                    File tmpFile = new File(tmpPath);
                    os = new FileOutputStream(tmpFile);

                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        // 先将文件以 .temp 结尾下载下来，成功后在重命名为本文件
                        if (cancelled) {
                            closeQuietly(is);
                            closeQuietly(os);
                            return;
                        }
                        os.write(buffer, 0, len);
                        bytesDone += len;

                        // Percent is based on the attachment size, and a size of 0 counts as 100.
                        // For example, with a size of 1,000,000 and 40,000 bytes done, the percent
                        // is 4 and 4 - 0 > 2, so a RUNNING event with (40000, 1000000) is sent.
                        // The next event needs at least 7.
                        int percent = attachment.getSize() == 0 ? 100 : (int) (bytesDone * 100 / attachment.getSize());
                        if (percent - downloadedPercent > 2) {
                            downloadedPercent = percent;
                            dispatchEvent(TaskState.TASK_RUNNING, bytesDone, attachment.getSize());
                        }
                    }

                    os.flush();
                    closeQuietly(is);
                    closeQuietly(os);
                    File targetFile = new File(attachment.getPath());
                    // The rename moves the finished file into place. If it fails, TASK_FAILED is
                    // sent with no argument.
                    if (tmpFile.renameTo(targetFile)) {
                        dispatchEvent(TaskState.TASK_COMPLETE);
                    } else {
                        dispatchEvent(TaskState.TASK_FAILED);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A read or write error reports TASK_FAILED with the exception as its
                    // argument.
                    dispatchEvent(TaskState.TASK_FAILED, e);
                } finally {
                    closeQuietly(is);
                    closeQuietly(os);
                    // Runs for every way out of onResponse, including the early returns for a bad
                    // status and for cancellation.
                    running = false;
                }
            }
        });
    }

    @Override
    public void cancel() {
        // Runs on the cancel executor. The flag stops the read loop at the next chunk, and
        // call.cancel stops the request. No event is sent from here.
        TaskExecutor.getInstance().getCancelExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FileDownloadProcessor.this.cancelled = true;
                if (FileDownloadProcessor.this.call != null) {
                    FileDownloadProcessor.this.call.cancel();
                }
                FileDownloadProcessor.this.call = null;
            }
        });
    }

    @Override
    public void refresh() {
        // Sends the current byte count again as a RUNNING event, but only while a download is in
        // progress.
        if (running) {
            dispatchEvent(TaskState.TASK_RUNNING, bytesDone, source.getAttachment().getSize());
        }
    }

    /**
     * 设置任务监听
     * @param listener 任务监听器
     */
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    /**
     * Varargs are evaluated when dispatchEvent is called. The posted event therefore carries the
     * bytesDone value from that moment, even though it runs later on the main thread.
     */
    private void dispatchEvent(final TaskState state, final Object... arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == TaskState.TASK_COMPLETE) {
                    // 更新数据库
                    EmailAttachment attachment = source.getAttachment();
                    // 本地路径
                    String url = EmailTableHelper.getAttachUrl(attachment.getMid());
                    // The stored value is a comma-separated list of paths for the message. For
                    // example, "/d/a.pdf" plus the path "/d/b.pdf" gives "/d/a.pdf,/d/b.pdf". If
                    // there is no stored value, the path is stored on its own.
                    if (url != null) {
                        if (!url.contains(attachment.getPath())) { // 需要判断url是否已经包含path，避免多张图片重复添加
                            url += "," + attachment.getPath();
                        }
                    } else {
                        url = attachment.getPath();
                    }
                    EmailTableHelper.updateAttachUrl(attachment.getMid(), url);
                }
                if (listener != null) {
                    listener.onEvent(state, arg);
                }
            }
        });
    }

    /**
     * Close errors are logged and then ignored, so cleanup never throws.
     */
    private void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ex) {
            Logger.e("FileDownloadProcessor", "filedownloadprocessor::closeIO::error::" + ex.getMessage());
        }
    }

    /**
     * The Cookie header is added only when the cookie is neither null nor empty.
     */
    private void addCookie(Request.Builder rb, EmailAttachment a) {
        if (!StringUtils.isEmpty(a.getCookie())) {
            rb.addHeader("Cookie", a.getCookie());
        }
    }
}
