/*
 * Extends PostHttpRequest with a body that streams a file. The file, MIME type and start offset
 * come from overridable hooks, and bytes sent are reported to mListener. A null or missing file
 * cancels the request and yields no body. The longer constructors build the URL with
 * NetworkUtils.constructRequestUrl from an extension prefix ("api/" by default), a function, a
 * type and arguments, and also keep the arguments in mArgs.
 */
package im.yixin.b.qiye.module.clouddisk.task.network.base;

import com.squareup.okhttp.RequestBody;

import im.yixin.qiye.common.util.Logger;
import im.yixin.b.qiye.module.clouddisk.task.network.UploadListener;
import im.yixin.b.qiye.module.clouddisk.util.network.NetworkUtils;

import java.io.File;

/**
 * File request.
 */
public abstract class FilePostHttpRequest<T> extends PostHttpRequest<T> {
    private static final String TAG = FilePostHttpRequest.class.getSimpleName();

    /** File transfer progress listener */
    protected UploadListener mListener;

    public FilePostHttpRequest(String requestUrl) {
        this(requestUrl, true);
    }

    public FilePostHttpRequest(String requestUrl, boolean needAuth) {
        super(requestUrl, needAuth);
    }

    public FilePostHttpRequest(String function, Object[] args, boolean needAuth) {
        this(function, needAuth);
        this.mArgs = args;
    }

    public FilePostHttpRequest(String function, String type, Object[] args) {
        this(function, type, args, true);
    }

    public FilePostHttpRequest(String function, String type, Object[] args, boolean needAuth) {
        this("api/", function, type, args, needAuth);
    }

    public FilePostHttpRequest(String extension, String function, String type, Object[] args, boolean needAuth) {
        this(NetworkUtils.constructRequestUrl(extension + function, type, args), args, needAuth);
    }

    @Override
    protected RequestBody getRequestBody() {
        File targetFile = getTargetFile();
        if (targetFile != null) {
            // An existing path is required; by default onTargetFileNoExist logs the problem and
            // cancels.
            if (!targetFile.exists()) {
                onTargetFileNoExist();
                return null;
            }
            return new FileRequestBody(targetFile, getMimeType(), getStartPoint(), mListener);
        } else {
            // With no target file, the request is cancelled instead of posting an empty body.
            cancel();
            return null;
        }
    }

    protected void onTargetFileNoExist() {
        Logger.error(TAG, "Target file not exixt.");
        cancel();
    }

    protected long getStartPoint() {
        // Zero sends the whole file; a subclass returning an offset starts the upload from that
        // byte.
        return 0;
    }

    protected File getTargetFile() {
        return null;
    }

    protected String getMimeType() {
        return "application/octet-stream";
    }

    @Override
    protected void onSucceed(T t) {

    }

    @Override
    protected void onFailed(Exception e) {

    }

}
