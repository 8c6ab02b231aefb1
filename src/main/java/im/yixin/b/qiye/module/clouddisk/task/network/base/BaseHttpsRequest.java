/*
 * Issues one OkHttp request for a URL and turns the response into a typed result, either
 * asynchronously with this object as the Callback or synchronously on the caller's thread. execute
 * may run only once: it marks the request running and registers it with RequestManager. It then
 * posts onPreExcutue to the main-thread handler and sends the request. onResponse or onFailure
 * record the outcome, and finish posts onPostExecute, which picks onCancelled, onSucceed or
 * onFailed. syncExecute skips the status, the registry and the main-thread callbacks. Subclasses
 * set the HTTP method and extra headers and parse the body in handleResponse.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.base;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util.Logger;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.clouddisk.exceptions.NetworkNotAvailableException;
import im.yixin.b.qiye.module.clouddisk.exceptions.ServerException;
import im.yixin.b.qiye.module.clouddisk.task.IManageableTask;
import im.yixin.b.qiye.module.clouddisk.task.RequestManager;
import im.yixin.b.qiye.module.clouddisk.util.IOUtils;
import im.yixin.b.qiye.module.clouddisk.util.L;
import im.yixin.b.qiye.module.clouddisk.util.network.HttpsExecuter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.zip.GZIPInputStream;

/**
 * Common HttpClient for loading data
 */
public abstract class BaseHttpsRequest<T> implements Callback, IManageableTask {
    private static final String TAG = BaseHttpsRequest.class.getSimpleName();

    private static final int REQ_STATUS_INIT = 0;   // 请求状态: 初始状态
    private static final int REQ_STATUS_ASYNC_RUNNING = 1;  // 请求状态: 异步执行中
    private static final int REQ_STATUS_FINISHED = 2;   // 请求状态: 执行完成

    private static final int MESSAGE_PRE_ASYNC_EXEC = 1;
    private static final int MESSAGE_POST_ASYNC_EXEC = 2;
    private static final int MESSAGE_POST_PROGRESS = 3;

    /** 请求状态变量 */
    private int mRequestStatus = REQ_STATUS_INIT;
    /** 请求成功/失败 */
    private boolean mSucceed = true;
    /** 请求异常对象 */
    private Exception mException = null;
    /** 请求是否需要取消 */
    protected boolean mCancelled = false;
    /** 请求是否需要认证 */
    protected boolean mNeedAuth = true;
    protected T mResult;
    protected String mCookie = null;
    private String mTag = null;
    protected RequestManager mManager = RequestManager.getInstance();
    protected String mRequestUrl = null;
    protected int mStatusCode = -1;

    /**
     * This handler is static, so every request shares it; each message carries its request in a
     * RequestMessage, so the callbacks run on the main looper.
     */
    private static Handler sHandler = new Handler(AppState.getContext().getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            RequestMessage message = (RequestMessage) msg.obj;
            switch (msg.what) {
                case MESSAGE_PRE_ASYNC_EXEC:
                    message.request.onPreExcutue();
                    break;
                case MESSAGE_POST_ASYNC_EXEC:
                    message.request.onPostExecute(message.request.mResult);
                    break;
                case MESSAGE_POST_PROGRESS:
                    message.request.onProgressUpdate(message.progress);
                    break;
            }
        }
    };

    private static class RequestMessage {

        final BaseHttpsRequest request;
        /**
         * Used only by MESSAGE_POST_PROGRESS; the pre and post messages pass 0 and 100.
         */
        final int progress;

        public RequestMessage(BaseHttpsRequest request, int progress) {
            this.request = request;
            this.progress = progress;
        }

    }

    public BaseHttpsRequest(String requestUrl) {
        this(requestUrl, true);
    }

    public BaseHttpsRequest(String requestUrl, boolean needAuth) {
        this.mRequestUrl = requestUrl;
        this.mNeedAuth = needAuth;
    }

    /************************************************
     * 执行请求
     ************************************************/
    public synchronized void execute() {
        // A second call throws IllegalStateException, even after the first run has finished.
        if (this.mRequestStatus != REQ_STATUS_INIT) {
            throw new IllegalStateException("The request could only be executed once.");
        }
        this.mRequestStatus = REQ_STATUS_ASYNC_RUNNING;
        mManager.manageTask(this);
        try {
            preExecute();
            innerRun(true);
        } catch (Exception e) {
            mException = e;
            failed();
            finish();
            e.printStackTrace();
        } finally {
            mManager.removeTask(this);
        }
    }

    public T syncExecute() {
        T result = null;
        try {
            // A sync run leaves mRequestStatus at init, so innerRun's missing-token branch does
            // not call finish and nothing is posted to the main thread.
            result = innerRun(false);
        } catch (Exception e) {
            mException = e;
            failed();
            e.printStackTrace();
        }
        return result;
    }

    private T innerRun(boolean async) throws Exception {
        if (!NetworkUtils2.isNetworkAvailable(AppState.getContext())) {
            throw new NetworkNotAvailableException("Network not available", this.mRequestUrl);
        }

        /** Token失效的缘故 */
        if (mNeedAuth && TextUtils.isEmpty(AppState.getToken())) {
            // The request is skipped; mSucceed stays true and mException null, so an async run
            // reports onSucceed(null).
            mResult = null;
            if (this.mRequestStatus == REQ_STATUS_ASYNC_RUNNING) {
                finish();
            }
            return null;
        }
        try {
            doRequest(async);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        return mResult;
    }

    /************************************************
     * 执行回调
     ************************************************/
    @Override
    public void onFailure(Request request, IOException exception) {
        mException = exception;
        failed();
        finish();
    }

    @Override
    public void onResponse(final Response response) throws IOException {
        try {
            // Extraction errors are recorded rather than thrown, so finish still posts the
            // outcome.
            extractResult(response);
        } catch (Exception e) {
            e.printStackTrace();
            mException = e;
            failed();
        }
        finish();
    }

    /************************************************
     * 状态监控
     ************************************************/
    public void cancel() {
        // Only sets the flag; executeHttpRequest, checkResponse and publishProgress check it, and
        // onPostExecute then reports onCancelled.
        this.mCancelled = true;
    }

    private void failed() {
        mResult = null;
        mSucceed = false;
    }

    private void finish() {
        // Guards against posting onPostExecute a second time if finish is reached again.
        if (this.mRequestStatus != REQ_STATUS_FINISHED) {
            postExecute();
        }
        this.mRequestStatus = REQ_STATUS_FINISHED;
    }

    protected void publishProgress(int progress) {
        if (!mCancelled) {
            sHandler.obtainMessage(MESSAGE_POST_PROGRESS, new RequestMessage(this, progress)).sendToTarget();
        }
    }

    private void preExecute() {
        sHandler.obtainMessage(MESSAGE_PRE_ASYNC_EXEC, new RequestMessage(this, 0)).sendToTarget();
    }

    private void postExecute() {
        sHandler.obtainMessage(MESSAGE_POST_ASYNC_EXEC, new RequestMessage(this, 100)).sendToTarget();
    }

    protected void onPreExcutue() {
    }

    protected void onProgressUpdate(int progress) {
    }

    protected void onPostExecute(T t) {
        // Cancellation wins over both outcomes; success also needs no recorded exception.
        if (mCancelled) {
            onCancelled();
        } else if (mSucceed && mException == null) {
            onSucceed(t);
        } else {
            onFailed(mException);
        }
    }

    private void extractResult(Response response) throws Exception {
        RequestResult responseResult = checkResponse(response);
        // A null RequestResult means the request was cancelled before the body was read.
        if (responseResult == null) {
            mResult = null;
        } else {
            if (responseResult.e == null) {
                mResult = responseResult.result;
            } else {
                // A plain Exception or a ServerException with error 207 is dropped and leaves
                // mResult as it was; any other ServerException is thrown to the caller's failure
                // handling.
                ServerException exception = null;
                if (responseResult.e instanceof ServerException) {
                    exception = (ServerException)responseResult.e;
                }
                /** exception value as 207 is not error --> mResult == null */
                if (exception != null && exception.getError() != 207) {
                    throw exception;
                }
            }
        }
    }

    private class RequestResult {
        T result = null;
        Exception e = null;
    }

    protected void onCancelled() {

    }

    protected void appendRequestHeader(Request.Builder rBuilder) {

    }

    protected boolean needGzip() {
        return true;
    }

    protected abstract void setTag(String tag);

    protected abstract void switchHttpMethod(Request.Builder rBuilder);

    protected abstract void onSucceed(T result);

    protected abstract void onFailed(Exception e);

    /**
     * The default string parser returns null; subclasses override it to build T from the decoded
     * body.
     */
    protected T handleResponse(String response) throws Exception {
        return null;
    }

    private Request createRequest(String url) {
        L.d(this, "request url:" + url);
        Request.Builder rBuilder = new Request.Builder();
        rBuilder.url(url);
        if (this.mNeedAuth) {
            addLoginCookie(rBuilder);
        }
        if (needGzip()) {
            rBuilder.header("Accept-Encoding", "gzip");
        }
        rBuilder.header("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.3");
        // The subclass sets the method and body first, then appendRequestHeader adds its headers
        // before the request is built.
        switchHttpMethod(rBuilder);
        appendRequestHeader(rBuilder);
        return rBuilder.build();
    }

    protected T handleResponse(Response response) throws Exception {
        InputStream inputStream = getResponseAsInputStream(response);
        T result;
        try {
            result = handleResponse(inputStream);
        } finally {
            // The stream is closed even when parsing throws.
            inputStream.close();
        }
        return result;
    }

    protected T handleResponse(InputStream inputStream) throws Exception {
        byte[] b = IOUtils.toByteArray(inputStream);
        // The body is decoded as UTF-8 whatever charset the response declares.
        String responseStr = new String(b, "utf-8");
        Logger.debug(TAG, "HttpRequest Get response->" + responseStr);
        return handleResponse(responseStr);
    }

    private RequestResult checkResponse(Response response) throws Exception {
        RequestResult requestResult = new RequestResult();
        this.mStatusCode = response.code();
        if (!mCancelled) {

            // Any 2xx status counts as success; for example, 204 is parsed as a result while 404
            // goes to extractException.
            if (mStatusCode >= HttpURLConnection.HTTP_OK
                    && mStatusCode < HttpURLConnection.HTTP_MULT_CHOICE) {

                Logger.info(TAG, "HttpRequest success");
                requestResult.result = handleResponse(response);
            } else {
                requestResult.e = extractException(response);
            }
            return requestResult;
        } else {
            return null;
        }
    }

    private Exception extractException(Response response) throws IOException {
        InputStream extractStream = getResponseAsInputStream(response);
        String errorInfo;
        try {
            errorInfo = IOUtils.toString(extractStream);
        } finally {
            extractStream.close();
        }

        L.i(this, "errorInfo: " + errorInfo);

        // If the text is not a parseable ServerException, this plain Exception carrying the raw
        // body is returned.
        Exception exception = new Exception(errorInfo);
        try {
            exception = ServerException.fromJsonString(errorInfo);
        } catch (Exception e) {
            e.printStackTrace();
            L.e(this, "extractException() failed, error: " + e.toString());
        }
        return exception;
    }

    protected InputStream getResponseAsInputStream(Response response) throws IOException {
        InputStream originInputStream = response.body().byteStream();
        String encoding = response.header("Content-Encoding");
        // Only a gzip Content-Encoding, in any letter case, is unwrapped; a missing header or any
        // other value returns the raw stream.
        if (encoding == null || !"gzip".equalsIgnoreCase(encoding)) {
            return originInputStream;
        } else {
            return new GZIPInputStream(originInputStream);
        }
    }

    private void doRequest(boolean async) throws Exception {
        Response response = executeHttpRequest(async);
        // Async responses are handled later in onResponse, so extraction happens here only for
        // sync runs.
        if (!async && response != null) {
            extractResult(response);
        }
    }

    private Response executeHttpRequest(boolean async) throws IOException {
        Request request = createRequest(mRequestUrl);
        // A cancelled request is never sent, and the null return makes doRequest skip extraction.
        if (mCancelled) {
            return null;
        }
        Logger.info(TAG, "HttpRequest url: " + mRequestUrl);
        if (async) {
            HttpsExecuter.asyncExecute(request, this);
            return null;
        }
        return HttpsExecuter.syncExecut(request);
    }

    /* Stop task */
    @Override
    public boolean stop() {
        /** 取消请求 */
        cancel();
        HttpsExecuter.cancel(mTag);

        return true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }

    public boolean isSucceed() {
        return mSucceed;
    }

    public Exception getException() {
        return mException;
    }

    private void addLoginCookie(Request.Builder builder) {
        // An explicit mCookie takes precedence over the app token as the Cookie header.
        builder.header("Cookie", mCookie == null ? AppState.getToken() : mCookie);
    }
}
