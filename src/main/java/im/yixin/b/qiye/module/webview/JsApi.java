/*
 * Bridges a WebView page and native code through JSON-RPC 2.0 messages carried in prompt text.
 * hijackJsPrompt accepts text starting with FN_JSBRIDGE, decodes the rest with ByteCodec and
 * parses it as JSON. For jsonrpc "2.0" it hands id, method and params to the registered Handler as
 * a MsgWhat.JSCall message holding a JSMessage, because dispatch claims nothing itself. Replies
 * and events return through callJS, which runs script in the registered WebView; onCallback wraps
 * a result with the request id. registerJsApi must be called first, and after destroy both the
 * Handler and WebView paths do nothing.
 */
package im.yixin.b.qiye.module.webview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.util.text.ByteCodec;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.qiye.common.util.NetworkUtils2;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class JsApi {
    public static final String FN_JSBRIDGE = "fnjsbridge://dispatch/";
    private static final String INIT_JS_NAME = "js/WebViewJsonRPC.js";     // json-rpc init javascript
    private static final String PARSE_JS_NAME = "js/YXOO.js";

    /**
     * Shared by all instances and loaded from assets once, unless loading produced an empty
     * string, in which case prepareInitJs reads the asset again on the next call.
     */
    private static String initJS;

    private Handler handler;
    private WebView webView;

    /**
     * Returns a new object on every call; instances share nothing except initJS.
     */
    public static JsApi getInstance(    ) {
        return new JsApi();
    }

    private JsApi() {
    }

    public void registerJsApi(Handler handler, WebView webView) {
        this.handler = handler;
        this.webView = webView;
    }

    public void destroy() {
        handler = null;
        webView = null;
    }

    /**
     * 自定义URL拦截，当前不拦截任何URL
     */
    public boolean hijackUrlLoading(final String url) {
        
        return false;
    }

    /**
     * 拦截 fnjsbridge 开头的 prompt 内容并执行JS接口调用
     */
    public boolean hijackJsPrompt(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }

        // The return value reports whether the prompt text was a bridge call; other text is not
        // touched.
        boolean got = url.startsWith(FN_JSBRIDGE);
        if (got) {
            call(url);
        }
        return got;
    }

    /**
     * 解码 scheme 之后的内容，按 json-rpc 2.0 解析并分发
     */
    private void call(String url) {

        final String msg = url.substring(FN_JSBRIDGE.length());
        // The decoded bytes are turned into a String with the platform default charset.
        final String cip = new String(ByteCodec.decode(msg));
        JSONObject jsonObject;
        try {
            jsonObject = JSONObject.parseObject(cip);

            String method = jsonObject.getString("method");
            String params = jsonObject.getString("params");

            // A message whose jsonrpc value is missing or not "2.0" is not dispatched, yet
            // invokeFinish still runs for it.
            if ("2.0".equals(jsonObject.getString("jsonrpc"))) {
                // message id
                int id = -1;
                // Without an id the JSMessage carries -1.
                if (jsonObject.containsKey("id")) {
                    id = jsonObject.getIntValue("id");
                }

                call(id, method, params);
            }

            // finished
            callJS("window.jsonRPC.invokeFinish()");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void call(int id, String method, String params) {
        if (dispatch(id, method, params)) {
            return;
        }

        // When handler is null the obtained message is never sent.
        final Message message = Message.obtain();
        message.what = MsgWhat.JSCall;
        message.obj = new JSMessage(id, method, params);

        if (handler != null) {
            handler.sendMessage(message);
        }
    }

    private boolean dispatch(int id, String method, String params) {
        

        return false;
    }

    /**
     * 将结果回传给JS
     * <p/>
     * {"jsonrpc": "2.0", "result": {}, "id": 3}
     * {"jsonrpc": "2.0", "result": [], "id": 3}
     */
    public void onCallback(JSONObject jsonObject, int id) {
        JSONObject retJson = new JSONObject();
        retJson.put("jsonrpc", "2.0");
        retJson.put("id", id);

        retJson.put("result", jsonObject);

        // The JSON text goes straight into the script as an object literal, so it needs no
        // quoting, unlike the string arguments escaped below.
        final String s1 = "window.jsonRPC.onMessage(" + retJson.toJSONString() + ")";
        callJS(s1);
    }

    public void onCallback(JSONArray jsonArray, int id) {
        JSONObject retJson = new JSONObject();
        retJson.put("jsonrpc", "2.0");
        retJson.put("id", id);

        retJson.put("result", jsonArray);

        final String s1 = "window.jsonRPC.onMessage(" + retJson.toJSONString() + ")";
        callJS(s1);
    }

    /**
     * 加载初始化JS，只在首次调用时读取
     */
    public static void prepareInitJs(Context context) {
        if (TextUtils.isEmpty(initJS)) {
            initJS = loadInitJS(context);
        }
    }

    /**
     * The init script is run before ready(), in that order, on the same WebView.
     */
    public void loadReady(Context context, int code) {
        prepareInitJs(context);

        callJS(initJS);
        callJS("window.jsonRPC.ready()");
    }

    public void keyBack(int keyCode) {
        final JSONObject js = new JSONObject();
        js.put("keyCode", keyCode);
        // Key code 4 produces window.jsonRPC.keybordBack({"keyCode":4}).
        callJS("window.jsonRPC.keybordBack(" + js.toString() + ")");
    }

    public void trigger2(final String jsonStr) {
        callJS("window.jsonRPC.nativeEvent.Trigger2('" + escapeJs(jsonStr) + "')");
    }

    public void trigger3(final String status) {
        callJS( "window.jsonRPC.nativeEvent.Trigger3('" + escapeJs(status) + "')" );
    }

    public void getWebInfo(final String content) {
        callJS( "window.jsonRPC.getWebInfo('" + escapeJs(content) + "')" );
    }

    public void parseWebInfo(final String url) {
        callJS( "window.jsonRPC.parseWebInfo('" + escapeJs(url) + "')" );
    }

    public void parseWebInfoEx(final String url) {
        callJS( "window.jsonRPC.parseWebInfoEx('" + escapeJs(url) + "')" );
    }

    // 转义后才能放入单引号包裹的JS字符串中
    private static String escapeJs(String s) {
        if (s == null) {
            return null;
        }
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private void getNetworkType(String params, int id) {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("network_type", NetworkUtils2.getNetworkType());
        onCallback(jsonObject, id);
    }

    private void callJS(final String js) {
        if (webView != null) {
            if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.KITKAT)) {
                // Uses evaluateJavascript from KITKAT on and loadUrl below it; in both cases the
                // script's result is ignored.
                webView.evaluateJavascript("javascript:" + js, new ValueCallback<String>() { // 结果无需处理
                    @Override
                    public void onReceiveValue(String s) {
                    }
                });
            } else {
                webView.loadUrl("javascript:" + js);
            }
        }
    }

    /**
     * These tools are used to load js from assets.
     */
    public static String loadInitJS(Context context) {
        String content = "";
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    context.getResources().getAssets().open(INIT_JS_NAME)));

            String line;
            for (; (line = in.readLine()) != null; ) {
                content += line + "\n";
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Reads PARSE_JS_NAME the same way, but the result is not cached, so every call reads the
     * asset again.
     */
    public static String loadParseJS(Context context) {
        String content = "";
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    context.getResources().getAssets().open(PARSE_JS_NAME)));

            String line;
            for (; (line = in.readLine()) != null; ) {
                content += line + "\n";
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * JSCall is the what value of each message call sends to the Handler.
     */
    public interface MsgWhat {
        int JSCall = 0;
    }

}
