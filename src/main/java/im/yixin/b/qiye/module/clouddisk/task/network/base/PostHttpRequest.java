package im.yixin.b.qiye.module.clouddisk.task.network.base;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

/**
 * A request sent as POST with the body the subclass builds; calls under one tag can be dropped
 * together.
 */
public abstract class PostHttpRequest<T> extends BaseHttpsRequest<T> {

    /** The arguments the request url was built from. */
    protected Object[] mArgs;

    private String mRequestTag;

    public PostHttpRequest(String requestUrl) {
        this(requestUrl, true);
    }

    public PostHttpRequest(String requestUrl, boolean needAuth) {
        super(requestUrl, needAuth);
    }

    public PostHttpRequest(String requestUrl, Object[] args, boolean needAuth) {
        super(requestUrl, needAuth);
        this.mArgs = args;
    }

    /** The body to post; null leaves the request without one. */
    protected abstract RequestBody getRequestBody();

    @Override
    protected void setTag(String tag) {
        this.mRequestTag = tag;
    }

    @Override
    protected void switchHttpMethod(Request.Builder rBuilder) {
        if (mRequestTag != null) {
            rBuilder.tag(mRequestTag);
        }
        rBuilder.post(getRequestBody());
    }
}
