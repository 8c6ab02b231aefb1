/*
 * Reads the clipboard's web URLs, decides whether each may be offered as a tip, and fetches and
 * caches each page's title, description and icon. Detection state (last URL, restored URL,
 * detection count) lives in the single instance and is persisted to preferences, while parse
 * results and per-URL show counts are kept only in memory in detectedMap. getUrlTitle answers from
 * that cache or goes through startUrlTitleParseTask, which keeps at most one task in flight,
 * tracked by detectingTask and detectingListener. A wrapper listener caches every task's result
 * but forwards only the current task's result.
 */
package im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect.task.UrlTask;
import im.yixin.b.qiye.module.teamsns.protocol.clipboarddetect.task.UrlTitleParseTask;
import im.yixin.b.qiye.module.teamsns.util.WebLinkUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 剪切板检测管理器
 */
public class ClipBoardDetectManager {

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ClipBoardDetectManager singleton;

    // 剪切板已检测到的链接数
    private int detectedUrlCount;
    /**
     * Last distinct URL seen in the clipboard; persisted so that after a restart the same URL is
     * not counted as new again.
     */
    private String lastClipUrl;
    /**
     * URL restored from preferences at construction; while it is set, a toShow lookup of that same
     * URL returns null, and it becomes "" once any clipboard URL gets past that check.
     */
    private String restoreUrl;
    /**
     * Per-URL parse results and show counts, filled by the wrapper listener in
     * startUrlTitleParseTask.
     */
    private Map<String, UrlInfo> detectedMap = new HashMap<String, UrlInfo>();

    public String getLastClipUrl() {
        return lastClipUrl;
    }

    /**
     * Listener and task of the single parse in flight; both are null when none runs and they are
     * cleared together.
     */
    private UrlTask.UrlParseListener detectingListener;
    private UrlTask detectingTask;
    private Handler mainHandler;

    /**
     * Milliseconds after a listener-backed parse starts before the current task is cancelled.
     */
    private static final int PARSE_TIMEOUT = 3000;

    // 网址显示阈值
    private static final int SHOW_TIP_THRESHOLD_AT_START = 2;
    /**
     * A URL may be returned for display SHOW_TIP_THRESHOLD_AT_START times while detectedUrlCount
     * is at most AT_START_COUNT, and SHOW_TIP_THRESHOLD_NORMAL times after that.
     */
    private static final int SHOW_TIP_THRESHOLD_NORMAL = 1;
    private static final int AT_START_COUNT = 3;

    /**
     * lastClipUrl starts equal to the restored URL so that URL is not counted as a new detection.
     */
    private ClipBoardDetectManager() {
        restoreUrl = FNPreferences.CLIP_DETECT_LAST_URL.getString("");
        lastClipUrl = restoreUrl;
        detectedUrlCount = FNPreferences.DETECTED_URL_COUNT.getInt(0);
        // Main-thread handler used to post parse timeouts.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static ClipBoardDetectManager getInstance() {
        if (singleton == null) {
            synchronized (ClipBoardDetectManager.class) {
                if (singleton == null) {
                    singleton = new ClipBoardDetectManager();
                }
            }
        }

        return singleton;
    }

    /**
     * 从剪贴板中获取url
     *
     * @return 如果剪贴板中有url，则返回，否则返回空
     */
    public String hasUrlInClipboard(boolean toShow) {
        // Walks the primary clip item by item and looks only at the first web URL in each item's
        // text; items without text are skipped.
        ClipboardManager cmb = (ClipboardManager) AppState.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        if (!cmb.hasPrimaryClip()) {
            return null;
        }

        ClipData clipData = cmb.getPrimaryClip();

        for (int i = 0; i < clipData.getItemCount(); i++) {
            ClipData.Item item = clipData.getItemAt(i);
            if (item.getText() == null) {
                continue;
            }
            String text = item.getText().toString();
            List<WebLinkUtil.LinkSpec> urlList = WebLinkUtil.extractWebUrls(text, false);
            if (urlList != null && urlList.size() > 0) {
                String url = WebLinkUtil.makeUrl(urlList.get(0).url);

                if (toShow && url.equals(restoreUrl)) {
                    return null;
                }

                restoreUrl = "";

                // A new URL is persisted, raises the persisted detection count and resets the show
                // count of any cached entry for it, so a URL that comes back after another one can
                // be shown again.
                boolean isSameAsLast = url.equals(lastClipUrl);
                if (!isSameAsLast) {
                    lastClipUrl = url;
                    FNPreferences.CLIP_DETECT_LAST_URL.put(lastClipUrl);

                    detectedUrlCount++;
                    FNPreferences.DETECTED_URL_COUNT.put(detectedUrlCount);

                    // lastClipUrl already equals url here, so this looks up the new URL's own
                    // entry.
                    UrlInfo lastTip = detectedMap.get(lastClipUrl);
                    if (lastTip != null) {
                        lastTip.count = 0;
                    }
                }

                // Example: for the first three distinct URLs the threshold is 2, so each can be
                // returned twice for display; from the fourth one on it is 1.
                int countThreshold = (detectedUrlCount <= AT_START_COUNT) ? SHOW_TIP_THRESHOLD_AT_START : SHOW_TIP_THRESHOLD_NORMAL;

                // A fresh UrlInfo is not put into the map, so incShowCount changes nothing for
                // this URL until a parse result has been cached for it.
                UrlInfo tip = detectedMap.get(url);
                if (tip == null) {
                    tip = new UrlInfo();
                }

                // With toShow false the URL is returned whatever its count; once the threshold is
                // reached the loop moves on to the next clip item.
                if ((!toShow) || (tip.count < countThreshold)) {

                    return url;
                }
            }
        }
        return null;
    }

    /**
     * 获取解析url
     *
     */
    public void getUrlTitle(final String urlString, final String content, final UrlTask.UrlParseListener listener) {
        // The cache is used only when both a non-empty title and an icon are stored; otherwise a
        // parse task is started or reused.
        final UrlInfo info = detectedMap.get(urlString);
        if (null != info && !TextUtils.isEmpty(info.getTitle()) && (null != info.getIcon())) {
            if (listener != null) {
                // Posting keeps the cached answer asynchronous and on the main thread, like the
                // task callbacks.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onUrlParsed(urlString, info.getTitle(), info.getDesc(), info.getIconUrl(), info.getIcon());
                    }
                });
            }
        } else {
            startUrlTitleParseTask(urlString, content, listener);
        }
    }

    /**
     * Parses with no HTML content and no listener, so the result is only cached.
     */
    private void startUrlTitleParseTask(String urlString) {
        startUrlTitleParseTask(urlString, "", null);
    }

    private void startUrlTitleParseTask(final String urlString, String content, final UrlTask.UrlParseListener listener) {

        if (TextUtils.isEmpty(urlString)) {
            return;
        }

        // The start callback fires synchronously and before the same-URL check below, so it also
        // fires when a running task is reused.
        if (listener != null) {
            detectingListener = listener;
            listener.onUrlStartParse(urlString);

            // set timeout
            mainHandler.postDelayed(new Runnable() {
                // Fires after PARSE_TIMEOUT ms and cancels whichever task is current then; a
                // cancelled task still reports its partial fields through onCancelled.
                @Override
                public void run() {
                    if (detectingTask != null) {
                        detectingTask.cancel(true);
                    }
                }
            }, PARSE_TIMEOUT);
        }
        if (detectingTask != null) {
            // Same URL still running: keep that task and, if a listener was given, let it take
            // over instead of starting a second request.
            if (urlString.equals(detectingTask.urlString) && (!detectingTask.isCancelled())) {
                if (listener != null) {
                    // 替换掉listener
                    detectingListener = listener;
                }
                return;
            } else {
                // Stopping clears detectingListener, so the new listener is stored again
                // afterwards.
                stopUrlTitleParseTaskIfNeeded();
                detectingListener = listener;
            }
        }
        // This wrapper caches every result, including partial results from a cancelled task. Only
        // the current task reports to the listener and then clears the current task and listener.
        // It is called on the main thread through the AsyncTask callbacks.
        final UrlTask[] ownTask = new UrlTask[1];
        final UrlTask.UrlParseListener urlParseListener = new UrlTask.UrlParseListener() {

            @Override
            public void onUrlParsed(String urlString, String title, String desc, String iconUrl, byte[] iconData) {
                UrlInfo info = detectedMap.get(urlString);
                if (null == info) {
                    info = new UrlInfo(title, desc, iconUrl, iconData);
                    detectedMap.put(urlString, info);
                } else {
                    info.setHtmlInfo(title, desc, iconUrl, iconData);
                }
                if (detectingTask != ownTask[0]) {
                    return;
                }
                if (detectingListener != null) {
                    detectingListener.onUrlParsed(urlString, title, desc, iconUrl, iconData);
                }
                detectingTask = null;
                detectingListener = null;
            }

            @Override
            public void onUrlStartParse(String urlString) {
                if (detectingListener != null) {
                    detectingListener.onUrlStartParse(urlString);
                }
            }
        };

        // detectingTask is set before execution so the wrapper's identity check matches; the
        // thread pool executor runs the parse in parallel rather than on the serial default
        // executor.
        detectingTask = new UrlTitleParseTask(urlString, content, urlParseListener);
        ownTask[0] = detectingTask;
        detectingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * 如果正在解析url title,则停止解析
     */
    public void stopUrlTitleParseTaskIfNeeded() {
        // The cancelled task's callback still reaches the wrapper and is cached, but it is not
        // forwarded because detectingTask no longer points at it.
        if (detectingTask != null) {
            detectingTask.cancel(true);
            detectingListener = null;
            detectingTask = null;
        }
    }

    public void incShowCount(String url) {
        // Only URLs already cached in detectedMap have a count to raise.
        UrlInfo tip = detectedMap.get(url);
        if (tip != null) {
            tip.count++;
        }
    }

}
