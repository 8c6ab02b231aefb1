/*
 * Decodes QR codes from image file paths on one background thread and turns decoded text into the
 * matching server request or dialog. A single lazily made instance owns the thread, a main-thread
 * handler and a per-path result cache. Decode results therefore reach callbacks on the main
 * thread, and a repeated path is answered from the cache at once. handleScanResult chooses the
 * action from the text: a sign-in link, a qrcodeType parameter for join, protocol or login, or a
 * plain URL. Whenever it starts nothing it releases scanLocked so scanning can continue.
 */
package im.yixin.qiye.module.barcode;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.URLUtil;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.qiye.common.util.NetworkUtils2;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class QrCodeDecoder {

    /**
     * The single decode thread runs decodes one after another in posting order at background
     * priority.
     */
    private HandlerThread decodeThread = new HandlerThread("QrCode", Process.THREAD_PRIORITY_BACKGROUND);
    private Handler decodeHandler;
    private Handler mainHandler;

    /**
     * Maps each image path to its decoded text, with "" for a failed decode; it is written on the
     * decode thread and read on the caller's thread.
     */
    private Map<String, String> resultCache;

    private QrCodeDecoder() {
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
        resultCache = new ConcurrentHashMap<>();
    }

    /**
     * The holder is initialised on the first getInstance call, so the thread starts only when the
     * decoder is first used.
     */
    static class SingletonHolder {
        public static final QrCodeDecoder instance = new QrCodeDecoder();
    }

    public static QrCodeDecoder getInstance() {
        return SingletonHolder.instance;
    }

    public interface DecodeCallback {
        void onDecoded(boolean hasCache, String result);
    }

    public void decode(final String content, final DecodeCallback callback) {
        // An empty or null path returns without ever calling the callback.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        // A cache hit calls back on the caller's thread with hasCache true, and a cached failure
        // comes back as "" rather than null; without a callback the cache is skipped and the image
        // is decoded again.
        if (resultCache.containsKey(content) && callback != null) {
            callback.onDecoded(true, resultCache.get(content));
            return;
        }

        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the decode thread and gives null when no code is found.
                final String result = cn.bingoogolapple.qrcode.zxing.QRCodeDecoder.syncDecodeQRCode(content);

                // ConcurrentHashMap rejects null values, so a failed decode is stored as "".
                resultCache.put(content, result != null ? result : "");

                if (callback != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A fresh result is passed on as it is, so it may be null.
                            callback.onDecoded(false, result);
                        }
                    });
                }
            }
        });
    }

    /**
     * Empties the cache and drops any queued decodes and callbacks still posted on this decoder's
     * two handlers.
     */
    public void clearCache() {
        resultCache.clear();
        decodeHandler.removeCallbacksAndMessages(null);
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Overload for callers that hold no scan lock.
     */
    public static void handleScanResult(Context context, String result, boolean showHint) {
        handleScanResult(context, result, showHint, null);
    }

    public static void handleScanResult(final Context context, final String content, boolean showHint, final AtomicBoolean scanLocked) {
        // Set to true only when a request or dialog has been started, which then becomes
        // responsible for releasing the lock.
        boolean handled = false;
        if (TextUtils.isEmpty(content)) {
            if (showHint) {
                ToastUtils.showToast(context, AppState.getStringRes(R.string.auto_gen_stringid180));
            }
        } else if (content.contains(BarcodeParser.ELEARNING_SIGN_PREFIX)) {
            // A sign-in link must carry courseScheduleCode; for example
            // "...?courseScheduleCode=ABC" sends ABC to the sign-in request.
            String courseScheduleCode = Uri.parse(content).getQueryParameter("courseScheduleCode");
            if (TextUtils.isEmpty(courseScheduleCode)) {
                ToastUtils.showToast(context, AppState.getStringRes(R.string.auto_gen_stringid180));
            } else {
                // When offline a network toast is shown and handled stays false, so the lock is
                // released below.
                if (NetworkUtils2.isNetworkAvailable(context)) {
                    handled = true;
                    LoadingDialog.show(context);
                    FNHttpClient.elearningSign(courseScheduleCode);
                } else {
                    ToastUtils.showToast(context, R.string.net_broken2);
                }
            }
        } else {
            Map<String, String> params = BarcodeParser.parseParams(Uri.parse(content));
            // A null map and a missing qrcodeType both fall through to the plain URL check.
            if (params != null && params.containsKey("qrcodeType")) {
                String qrcodeType = params.get("qrcodeType");
                if ("join".equals(qrcodeType)) {//从扫码加群进入
                    handled = true;
                    // 扫码加群
                    LoadingDialog.show(context);
                    FNHttpClient.enterGroupForSign(content);
                } else if ("protocol".equals(qrcodeType)) {
                    handled = true;
                    // Unlike join, no loading dialog is shown before this request.
                    FNHttpClient.exportInfoScanQRCode(params.get("verifyCode"));
                } else { // 扫码登录
                    // 二维码类型映射为 validQR 所需的类型值，-1 表示不支持
                    int type;
                    // For example, "pclogin" maps to 0 and the whole text is sent to validQR,
                    // while an unknown type such as "scan" maps to -1, sends nothing and leaves
                    // handled false.
                    switch (qrcodeType) {
                        case "login":
                            type = 1;
                            break;
                        case "pclogin":
                            type = 0;
                            break;
                        case "mlogin":
                            type = 3;
                            break;
                        case "maclogin":
                            type = 4;
                            break;
                        default:
                            type = -1;
                            break;
                    }
                    if (type != -1) {
                        handled = true;
                        FNHttpClient.validQR(content, type);
                    }
                }
            } else {
                // Text that is neither a parameterised code nor a valid URL gets no toast; only
                // the lock is released.
                if (URLUtil.isValidUrl(content)) {
                    handled = true;
                    // Both dialog buttons release the lock, so scanning pauses until the user
                    // answers.
                    ConfirmDialog.create(context, context.getString(R.string.request_open_link),
                            content, true, new ConfirmDialog.ConfirmListener() {

                                @Override
                                public void doOkAction() {
                                    CommonWebView.start(context, content);
                                    if (scanLocked != null) {
                                        scanLocked.set(false);
                                    }
                                }

                                @Override
                                public void doCancelAction() {
                                    if (scanLocked != null) {
                                        scanLocked.set(false);
                                    }
                                }

                            }).show();
                }
            }
        }
        // Reached by every branch that started no request or dialog, including empty text and
        // missing sign-in codes.
        if (!handled) {
            if (scanLocked != null) {
                scanLocked.set(false);
            }
        }
    }
}
