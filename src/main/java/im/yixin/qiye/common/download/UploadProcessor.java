/*
 * Uploads one email attachment file as the body of an asynchronous OkHttp POST. Headers come from
 * the attachment's JSON header string and its cookie. A 200 response whose JSON "code" is "S_OK"
 * gives TASK_COMPLETE with the raw body. Other outcomes give TASK_FAILED with a string tag: "3"
 * for a transport failure, "2" for a non-200 status, and "1" plus the body for a reply that is
 * rejected or cannot be parsed. A read error gives TASK_FAILED with no argument. Every event is
 * posted to the main thread, where running is cleared before the listener runs.
 */
package im.yixin.qiye.common.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;
import im.yixin.b.qiye.module.work.email.attachment.EmailAttachment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Iterator;
import java.util.Set;

public class UploadProcessor implements DownloadProcessor<EmailAttachment> {

    private Handler handler;

    /**
     * 上传附件信息
     */
    private UploadSource source;

    /**
     * 任务监听器
     */
    private TaskListener listener;

    /**
     * 是否运行中
     */
    private boolean running;

    private Call call;

    public UploadProcessor(UploadSource source) {
        handler = new Handler(Looper.getMainLooper());
        this.source = source;
    }

    @Override
    public void start() {
        final EmailAttachment attachment = source.getAttachment();
        // The running flag stops a second upload from starting while one is in flight. It is
        // cleared only when an event reaches the main thread.
        if (running) return;
        running = true;

        File file = new File(attachment.getPath());
        MediaType mediaType = MediaType.parse(attachment.getContentType());
        // The file itself is the request body; its media type is parsed from the attachment's
        // content type.
        RequestBody body = RequestBody.create(mediaType, file);

        String url = attachment.getUrl() + "&size=" + attachment.getSize() + "&name=" + Uri.encode(attachment.getDisplayName());
        Request.Builder builder = new Request.Builder();
        addHeaders(builder, attachment);

        Request request = builder.url(url).post(body).build();

        call = OkHttpUtil.CLIENT.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Tag "3" marks a transport failure, where no response was received.
                dispatchEvent(TaskState.TASK_FAILED, "3");
            }

            @Override
            public void onResponse(Response response) {
                try {
                    if (response.code() == 200) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(response.body().byteStream()));
                        String line;
                        StringBuffer output = new StringBuffer();
                        // Lines are joined without their line breaks, which does not change how
                        // the JSON parses.
                        while ((line = reader.readLine()) != null) {
                            output.append(line);
                        }
                        reader.close();
                        String result = output.toString();
                        JSONObject json = null;
                        try {
                            // A parse error is caught and leaves json null, so the reply is
                            // reported as failed with tag "1".
                            json = JSON.parseObject(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (json != null && "S_OK".equals(json.getString("code"))) {
                            dispatchEvent(TaskState.TASK_COMPLETE, result);
                        } else {
                            dispatchEvent(TaskState.TASK_FAILED, "1", result);
                        }
                    } else {
                        dispatchEvent(TaskState.TASK_FAILED, "2");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    dispatchEvent(TaskState.TASK_FAILED);
                } finally {
                    try {
                        // The response body is closed after every outcome of onResponse.
                        response.body().close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void addHeaders(Request.Builder builder, EmailAttachment mAttachment) {
        String headers = mAttachment.getHeaders();
        if (headers != null) {
            JSONObject json = JSON.parseObject(headers);
            Set keys = json.keySet();
            Iterator it = keys.iterator();
            while (it.hasNext()) {
                String key = (String) it.next();
                builder.addHeader(key, json.getString(key));
            }
        }

        // Unlike the download processor's cookie check, this adds the Cookie header whenever the
        // cookie is non-null, even when it is empty.
        if (mAttachment.getCookie() != null) {
            builder.addHeader("Cookie", mAttachment.getCookie());
        }
    }

    @Override
    public void cancel() {
        // Only stops and clears the call; no event is posted from here.
        if (call != null) {
            call.cancel();
        }
        call = null;
    }

    private void dispatchEvent(final TaskState state, final Object... arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // running is cleared on the main thread before the listener runs, so a listener
                // can call start again straight away.
                running = false;
                if (listener != null) {
                    listener.onEvent(state, arg);
                }
            }
        });
    }

    /**
     * 设置任务监听
     * @param listener 任务监听器
     */
    public void setListener(TaskListener listener) {
        this.listener = listener;
    }

    @Override
    public void refresh() {
    }
}
