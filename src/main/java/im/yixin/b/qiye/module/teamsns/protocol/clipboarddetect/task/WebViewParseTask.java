/*
 * Builds a link preview for urlString by filling title, desc and imageUrl from the page, then
 * turns the image into iconData. onPreExecute loads the page in a new WebView; the first time
 * progress reaches 100 it reads window.shareData, or, if that is empty, injects the script from
 * JsApi.loadParseJS and calls three getters whose callbacks fill desc, title and imageUrl.
 * doInBackground blocks on parseCondition until signal() clears isParsing. It then resolves the
 * image address against the page URL, downloads it to a file named by its hash and decodes it. The
 * WebView is destroyed when the task finishes or is cancelled.
 */
package im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect.task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import im.yixin.app.qiye.common.media.picker.cache.BitmapTransform;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.Logger;
import im.yixin.qiye.common.storage.FileType;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.b.qiye.common.util.hash.HashUtils;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.module.webview.JsApi;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONTokener;

/**
 * 通过WebView解析链接的标题、描述和图片
 */
public class WebViewParseTask extends UrlTask{
    private static final String TAG = WebViewParseTask.class.getName();

    private WebView webView;
    /**
     * Set by the first progress report of 100, so later reports of 100 do not run the extraction
     * again.
     */
    private boolean loadCompleted = false;
    /**
     * These three flags are set by the getter callbacks; signalIfNeed releases the background step
     * only when all three are true, in whatever order the callbacks arrive.
     */
    private boolean titleDidLoad = false;
    private boolean descDidLoad = false;
    private boolean imageDidLoad = false;
    /**
     * True from onPreExecute until signal(); doInBackground waits while it is true, so the fields
     * filled by page callbacks are read only after extraction ends.
     */
    private AtomicBoolean isParsing = new AtomicBoolean(false);
    private ReentrantLock parseLock = new ReentrantLock();
    final Condition parseCondition = parseLock.newCondition();
    /**
     * Starts empty; handleShareData can set it to null when shareData has no tImgUrl, and
     * doInBackground then stops without downloading.
     */
    private String imageUrl = "";

    public WebViewParseTask(String urlString, UrlParseListener listener) {
        super(urlString, listener);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isParsing.set(true);
        Logger.debug(TAG, "loadUrl:" + SystemClock.elapsedRealtime());
        webView = new WebView(AppState.getContext());
        webView.loadUrl(urlString);
        // Images are not rendered because only the image address is needed; the file itself is
        // fetched later by downloadFile.
        webView.getSettings().setLoadsImagesAutomatically(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // A plain WebViewClient keeps redirects and navigation inside this WebView instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress == 100 && !loadCompleted) {
                    Logger.debug(TAG, "onProgressChanged 100 " + SystemClock.elapsedRealtime());
                    loadCompleted = true;
                    if (webView == null) {
                        return;
                    }
                    // evaluateJavascript delivers its result as JSON text, so an undefined or null
                    // shareData arrives as the string "null".
                    webView.evaluateJavascript("window.shareData", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            Logger.debug(TAG, "evaluateJavascript onReceiveValue:" + value + " " + SystemClock.elapsedRealtime());
                            if (!StringUtils.isEmpty(value) && !"null".equals(value)) {
                                handleShareData(value);
                            } else if (webView != null) {
                                String js = JsApi.loadParseJS(AppState.getContext());
                                webView.evaluateJavascript("javascript:" + js, null);
                                webView.evaluateJavascript("javascript:window.YXOO.util.getDesc()", new ValueCallback<String>() {
                                    @Override public void onReceiveValue(String s) {
                                        try {
                                            // The result is a JSON literal, so a quoted string
                                            // result is unwrapped to its plain text and JSON null
                                            // becomes the empty string; on a parse error s keeps
                                            // the raw text.
                                            Object v = new JSONTokener(s).nextValue();
                                            s = org.json.JSONObject.NULL.equals(v) ? "" : v.toString();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Logger.debug(TAG, "onReceiveValue YXOO getDesc:" + s);
                                        descDidLoad = true;
                                        // Empty results are stored as empty strings before
                                        // normalizing, so desc is not left null on this path.
                                        desc = StringUtils.isEmpty(s) ? "" : s;
                                        desc = StringUtils.normalize(desc);
                                        signalIfNeed();
                                    }
                                });
                                webView.evaluateJavascript("javascript:window.YXOO.util.getTitle()", new ValueCallback<String>() {
                                    @Override public void onReceiveValue(String s) {
                                        try {
                                            Object v = new JSONTokener(s).nextValue();
                                            s = org.json.JSONObject.NULL.equals(v) ? "" : v.toString();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Logger.debug(TAG, "onReceiveValue YXOO getTitle:" + s);
                                        titleDidLoad = true;
                                        title = StringUtils.isEmpty(s) ? "" : s;
                                        title = StringUtils.normalize(title);
                                        signalIfNeed();
                                    }
                                });
                                webView.evaluateJavascript("javascript:window.YXOO.util.getImgSrc()", new ValueCallback<String>() {
                                    @Override public void onReceiveValue(String s) {
                                        try {
                                            Object v = new JSONTokener(s).nextValue();
                                            s = org.json.JSONObject.NULL.equals(v) ? "" : v.toString();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Logger.debug(TAG, "onReceiveValue YXOO getImgSrc:" + s);
                                        imageDidLoad = true;
                                        imageUrl = StringUtils.isEmpty(s) ? "" : s;
                                        imageUrl = StringUtils.normalize(imageUrl);
                                        signalIfNeed();
                                    }
                                });
                                // Returns so signal() is not called here; the background step is
                                // released by signalIfNeed after the third getter replies.
                                return;
                            }
                            // Reached after handleShareData, releasing doInBackground with
                            // whatever fields shareData set.
                            signal();
                        }
                    });
                }
            }
        });
    }

    /**
     * Clears isParsing before taking the lock, so a waiter checking the flag under the lock either
     * sees false and skips await, or is already waiting and receives this signal.
     */
    private void signal() {
        isParsing.set(false);
        parseLock.lock();
        try {
            parseCondition.signal();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parseLock.unlock();
        }
    }

    /**
     * Replaces each backslash-u escape with the character given by its four following characters
     * read as hex, keeping the text up to the next backslash; for example backslash-u-0041
     * followed by bc becomes Abc. Four characters that are not hex make Integer.parseInt throw
     * NumberFormatException.
     */
    public static String decodeUnicode(String s) {
        String regex = "\\\\u([\\S]{4})([^\\\\]*)";
        StringBuffer sb = new StringBuffer();
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(s);
        while (m.find()) {
            Character ch = (char) Integer.parseInt(m.group(1), 16);
            m.appendReplacement(sb, Matcher.quoteReplacement(new Character(ch).toString() + m.group(2)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Called from each getter callback; only the last of the three to arrive triggers signal().
     */
    private void signalIfNeed() {
        if (titleDidLoad && descDidLoad && imageDidLoad) {
            signal();
        }
    }

    @Override
    protected Void doInBackground(String... strings) {

        // The flag is read once without the lock to skip locking when extraction has already
        // ended; the loop under the lock re-checks it against spurious wakeups. The wait has no
        // timeout, so it ends only on signal() or an interrupt, after which the code continues
        // with the fields as they are.
        if (isParsing.get()) {
            parseLock.lock();
            try {
                while (isParsing.get()) {
                    parseCondition.await();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                parseLock.unlock();
            }
        }

        URL oracle = null;
        try {
            oracle = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Stops without an icon when the page URL does not parse or no image address was set.
        if (oracle == null || imageUrl == null) {
            return null;
        }
        // The extension is taken from imageUrl as given, before any resolution below.
        String extension = FileUtil.getFileExtension(imageUrl);
        // Root-relative addresses are resolved against the page URL: a page at path /a/b.html with
        // imageUrl /img/x.png gives the page's scheme and host with path /img/x.png. An address
        // starting with // also lacks :// and so gets the page's scheme.
        if(imageUrl.indexOf("://") < 0 && imageUrl.startsWith("/")){
            try {
                imageUrl = new URL(oracle, imageUrl).toString();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        // Hashing the final address gives a stable file name, so the same image address always
        // maps to the same storage path.
        String filename = HashUtils.hash(imageUrl);
        if (!TextUtils.isEmpty(extension)) {
            filename += "." + extension;
        }
        String existPath = StorageManager.getFilePath(filename, FileType.TYPE_IMAGE);
        // Only when downloadFile returns true is the stored file looked up again and decoded into
        // iconData.
        boolean hasFile = downloadFile(imageUrl, existPath);
        if (hasFile) {
            existPath = StorageManager.getExistingPath(filename, FileType.TYPE_IMAGE);
            if (!StringUtils.isEmpty(existPath)) {
                Bitmap bitmap = BitmapFactory.decodeFile(existPath);
                iconData = BitmapTransform.toByteArray(bitmap, true);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        onTaskEnd();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        onTaskEnd();
    }

    /**
     * Runs on both completion and cancellation so the WebView is always released; the null check
     * makes a second call harmless.
     */
    private void onTaskEnd() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Reads tTitle, tContent and tImgUrl from the shareData JSON; a missing key yields null, and
     * on a parse error the fields keep their earlier values and the raw text is logged.
     */
    private void handleShareData(String shareStr) {
        try {
            JSONObject shareData = JSON.parseObject(shareStr);
            title = shareData.getString("tTitle");
            desc = shareData.getString("tContent");
            imageUrl = shareData.getString("tImgUrl");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "handleShareData:" + shareStr);
        }
    }
}
