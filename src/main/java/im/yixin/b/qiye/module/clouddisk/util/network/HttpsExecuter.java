package im.yixin.b.qiye.module.clouddisk.util.network;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The one http client the cloud disk's requests go through: run now, run in the background with a
 * callback, or drop the calls under a tag.
 */
public class HttpsExecuter {

    private static final OkHttpClient sClient = new OkHttpClient();

    static {
        sClient.setConnectTimeout(30, TimeUnit.SECONDS);
        sClient.setReadTimeout(60, TimeUnit.SECONDS);
        sClient.setWriteTimeout(60, TimeUnit.SECONDS);
    }

    public static Response syncExecut(Request request) throws IOException {
        return sClient.newCall(request).execute();
    }

    public static void asyncExecute(Request request, Callback callback) {
        sClient.newCall(request).enqueue(callback);
    }

    public static void cancel(Object tag) {
        if (tag != null) {
            sClient.cancel(tag);
        }
    }
}
