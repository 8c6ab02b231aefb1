/*
 * Base for background tasks that fill in a URL's title, description, icon URL and icon bytes, then
 * report them once to a listener on the main thread. Subclasses write the public fields in
 * doInBackground. Both normal completion and cancellation deliver whatever has been filled so far.
 */
package im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect.task;

import android.os.AsyncTask;

import com.squareup.okhttp.Call;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import im.yixin.b.qiye.common.net.okhttp.OkHttpUtil;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;

public abstract class UrlTask extends AsyncTask<String, String, Void>{

    public interface UrlParseListener {
        void onUrlStartParse(String urlString);
        void onUrlParsed(String urlString, String title, String desc, String iconUrl, byte[] iconData);
    }

    /**
     * Read by the manager to tell whether a running task is for the same URL.
     */
    public String urlString;

    /**
     * Defaults reported when parsing finds nothing; iconData stays null unless an icon is decoded.
     */
    public String title = "";
    public String desc = "";
    public String iconUrl = "";

    public byte[] iconData = null;

    public UrlParseListener listener;

    public UrlTask(String urlString, UrlParseListener listener) {
        this.urlString = urlString;
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (listener != null) {
            listener.onUrlParsed(this.urlString, this.title, this.desc, this.iconUrl, this.iconData);
        }
    }

    /**
     * 取消后也回调已解析的结果
     */
    @Override
    protected void onCancelled(Void aVoid) {
        super.onCancelled(aVoid);
        if (listener != null) {
            listener.onUrlParsed(this.urlString, this.title, this.desc, this.iconUrl, this.iconData);
        }
    }


    /**
     * Makes a blocking request on the calling thread and writes the body to localPath only on HTTP
     * 200; returns false for any other status or on IOException. iconUrl is set to httpUrl even
     * when the download fails.
     */
    protected boolean downloadFile(String httpUrl, String localPath) {
        iconUrl = httpUrl;
        Request request = new Request.Builder().url(httpUrl).get().build();
        Call call = OkHttpUtil.CLIENT.newCall(request);

        try {
            Response response = call.execute();
            try {
                if (response.code() == 200) {
                    BufferedSink bufferedSink = Okio.buffer(Okio.sink(new File(localPath)));
                    try {
                        bufferedSink.writeAll(response.body().source());
                    } finally {
                        bufferedSink.close();
                    }
                    return true;
                }
            } finally {
                response.body().close();
            }

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }


}
