/*
 * Drives the web view fragment end to end against a LiveServer: a logged-in user opens the Leave
 * app from the work panel, and its page loads with a ticket the server issued. Bridge traffic is
 * simulated the way the page sends it: a JSON-RPC 2.0 request, Base64-encoded after
 * JsApi.FN_JSBRIDGE, handed to the WebChromeClient's onJsPrompt. The app's reply is read back from
 * the last evaluated "javascript:window.jsonRPC.onMessage(...)" string. Two tests run the page's
 * own script in a Rhino engine with a stub window and document, while the others post the page's
 * signed init parameters straight to the bridge. The public static pageCalls and answer are reused
 * by the mail test.
 */
package im.yixin.b.qiye.module.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.selector.activity.SelectorPreViewActivity;
import im.yixin.b.qiye.module.work.AppHelper;
import im.yixin.b.qiye.module.work.model.AppItem;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;
import im.yixin.qiye.server.QiyeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class YXWebViewFragmentTest {

    /**
     * A new server for each test, stopped in tearDown; activity and webView are set in setUp.
     */
    private LiveServer live;
    private CommonWebView activity;
    private WebView webView;

    /** Logs in, opens the work panel's Leave app the way a tap on it does, and waits for its ticket. */
    @Before
    public void setUp() {
        live = new LiveServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, live.login("lee@corp.example")).setup().get();
        // Both conditions must hold before the tap: the app list must hold "leave", and the
        // server's base URL must be recognised by FNUrlUtil, or the click would not start
        // CommonWebView.
        LiveServer.await(() -> AppHelper.getAppItem(AppState.getPassword(), "leave") != null
                && FNUrlUtil.isFnWebAPP(live.server.baseUrl()));
        AppItem leave = AppHelper.getAppItem(AppState.getPassword(), "leave");
        AppHelper.onAppItemClick(leave, main);
        // nextStarted returns the intent the click started, so the web view activity is built
        // exactly as the app asked for it.
        activity = Robolectric.buildActivity(CommonWebView.class, LiveServer.nextStarted(CommonWebView.class)).setup().get();
        YXWebViewFragment fragment = (YXWebViewFragment) activity.getSupportFragmentManager().getFragments().get(0);
        webView = (WebView) fragment.getWebView();
        // the page is loaded with the ticket the server issued for it
        LiveServer.await(() -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).contains("?st="));
    }

    @After
    public void tearDown() {
        live.stop();
    }

    /** What the WebView fetches: the page at its address. */
    private String page() {
        // Fetches the last loaded URL, ticket included, so the test sees the same HTML the server
        // signed for this page.
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            return new String(QiyeServer.readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** What the page's bridge script does: a json-rpc 2.0 call, encoded, in a prompt. */
    public static void pageCalls(WebView webView, int id, String method, JSONObject params) {
        JSONObject call = new JSONObject();
        call.put("jsonrpc", "2.0");
        call.put("id", id);
        call.put("method", method);
        call.put("params", params);
        // NO_WRAP keeps the encoded call free of line breaks, so the whole prompt is one string
        // after the prefix.
        prompt(webView, JsApi.FN_JSBRIDGE + Base64.encodeToString(
                call.toJSONString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    /** A prompt of the page, which the app takes as a bridge call. */
    private static void prompt(WebView webView, String prompt) {
        // onJsPrompt must return true, meaning the app took the prompt as a bridge call; idle(50)
        // then lets the held requests that the call queued run.
        assertTrue(shadowOf(webView).getWebChromeClient()
                .onJsPrompt(webView, shadowOf(webView).getLastLoadedUrl(), prompt, "", promptResult()));
        HeldRequests.idle(50);
    }

    /** The WebView's own answer holder; its receiver takes the page's confirm. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static JsPromptResult promptResult() {
        try {
            // JsResult's ResultReceiver is a nested interface reached by name, so it is loaded
            // reflectively; the proxy answers null for every method, which turns the page's
            // confirm into a no-op.
            Class receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
            Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(),
                    new Class[]{receiverType}, (proxy, method, args) -> null);
            return ReflectionHelpers.callConstructor(JsPromptResult.class,
                    new ReflectionHelpers.ClassParameter(receiverType, receiver));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's answer to the page's call id (its result), waited for. */
    public static JSONObject answer(WebView webView, int id) {
        String prefix = "javascript:window.jsonRPC.onMessage(";
        // A one-element array lets the waiting lambda hand the parsed reply out.
        JSONObject[] reply = new JSONObject[1];
        LiveServer.await(() -> {
            String js = String.valueOf(shadowOf(webView).getLastEvaluatedJavascript());
            // Strips the prefix and the closing ")": "javascript:window.jsonRPC.onMessage({...})"
            // becomes "{...}"; any other script gives null and the wait goes on.
            reply[0] = js.startsWith(prefix) ? JSONObject.parseObject(js.substring(prefix.length(), js.length() - 1)) : null;
            return reply[0] != null && reply[0].getIntValue("id") == id;
        });
        // Only the reply's "result" member is returned to the caller.
        return reply[0].getJSONObject("result");
    }

    /**
     * What the page's script does first: hands the init parameters its server signed (in the page) to the
     * bridge, which has the server check them; returns the bridge's answer to the page.
     */
    private JSONObject signIn(boolean tampered) {
        String html = page();
        String open = "<script id=\"init\" type=\"application/json\">";
        // The JSON runs from the end of the init tag to the first "</script>" after it.
        JSONObject p = JSONObject.parseObject(html.substring(html.indexOf(open) + open.length(),
                html.indexOf("</script>", html.indexOf(open))));
        assertEquals("leave-app", p.getString("appKey"));
        if (tampered) {
            // Appending "x" to the nonce changes the signed parameters, so the server's check of
            // them should fail.
            p.put("nonce", p.getString("nonce") + "x");
        }
        pageCalls(webView, 3, "init", p);
        return answer(webView, 3);
    }

    /**
     * What the WebView does with the page, run here in a JS engine: the page's script, then (once loaded) the
     * bridge script the app hands it and the app's ready(); its prompts go to the app, whose answers are run in it.
     */
    private Scriptable loadPage(Context cx) {
        String html = page();
        Scriptable window = cx.initStandardObjects();
        // The page's prompt goes down the same path as pageCalls; "" stands for the prompt's
        // return value.
        ScriptableObject.putProperty(window, "prompt", new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                prompt(webView, Context.toString(args[0]));
                return "";
            }
        });
        ScriptableObject.putProperty(window, "btoa", new BaseFunction() {
            @Override
            public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
                // Encodes each character as its ISO-8859-1 byte, as a browser's btoa treats
                // strings.
                return Base64.encodeToString(Context.toString(args[0]).getBytes(StandardCharsets.ISO_8859_1), Base64.NO_WRAP);
            }
        });
        String init = "<script id=\"init\" type=\"application/json\">";
        int at = html.indexOf(init) + init.length();
        // Stubs only what the page's script uses: window as the global scope, getElementById over
        // the "who" and "init" elements, one listener per event type, and CustomEvent carrying its
        // detail. The init text is embedded as a JSON-quoted copy of the page's init block.
        cx.evaluateString(window, "var window = this, listeners = {}, elements = {who: {}, init: {textContent: "
                + JSONObject.toJSONString(html.substring(at, html.indexOf("</script>", at))) + "}};"
                + "var document = {getElementById: function (id) { return elements[id]; },"
                + " addEventListener: function (type, f) { listeners[type] = f; },"
                + " dispatchEvent: function (e) { if (listeners[e.type]) listeners[e.type](e); }};"
                + "function CustomEvent(type, init) { this.type = type; this.detail = init.detail; }", "page", 1, null);
        // The first plain "<script>" tag holds the page's own script, as opposed to the typed init
        // block.
        at = html.indexOf("<script>") + "<script>".length();
        cx.evaluateString(window, html.substring(at, html.indexOf("</script>", at)), "page", 1, null);

        // Full progress makes the app hand the page its bridge script. "javascript:" parses as a
        // statement label in JavaScript, so the prefixed string still runs as a script.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        String bridge = ReflectionHelpers.getStaticField(JsApi.class, "initJS");
        cx.evaluateString(window, "javascript:" + bridge, "app", 1, null);
        // Checks that the app's last step after injecting the bridge was ready(); that call is
        // then run in the page.
        assertEquals("javascript:window.jsonRPC.ready()", shadowOf(webView).getLastEvaluatedJavascript());
        cx.evaluateString(window, shadowOf(webView).getLastEvaluatedJavascript(), "app", 1, null);
        return window;
    }

    /** The app's answer to the page's call id, run in the page. */
    private void answerInPage(Context cx, Scriptable window, int id) {
        // Waits until the last evaluated script is the reply to this id, so the matching reply is
        // the one run in the page.
        answer(webView, id);
        cx.evaluateString(window, shadowOf(webView).getLastEvaluatedJavascript(), "app", 1, null);
    }

    @Test
    public void signedPageShowsItsUserAndSetsTheTitleThroughTheBridge() {
        Context cx = Context.enter();
        try {
            // Level -1 makes Rhino interpret scripts instead of compiling them to classes.
            cx.setOptimizationLevel(-1);
            Scriptable window = loadPage(cx);
            // Ids 1 and 2 are the calls the page's script makes on its own: init, then the user's
            // info.
            answerInPage(cx, window, 1);        // init: signed in, the page asks for the user's info
            answerInPage(cx, window, 2);
            assertEquals("Lee Ming", cx.evaluateString(window, "elements.who.textContent", "test", 1, null));

            // This is the page's third call, so it is answered under id 3.
            cx.evaluateString(window, "var titled; jsonRPC.call('setTitle', {title: 'Leave request'},"
                    + " function (r) { titled = r.code; })", "test", 1, null);
            // The title changes before the reply is run, and the callback below then sees code
            // 200.
            assertEquals("Leave request", ((TextView) activity.findViewById(R.id.title)).getText().toString());
            answerInPage(cx, window, 3);
            assertEquals(200, ((Number) cx.evaluateString(window, "titled", "test", 1, null)).intValue());
        } finally {
            Context.exit();
        }
    }

    @Test
    public void forwardWithChosenPeopleOpensTheirPreviewAndDoneAnswersThePageWithThem() {
        Context cx = Context.enter();
        try {
            cx.setOptimizationLevel(-1);
            Scriptable window = loadPage(cx);
            answerInPage(cx, window, 1);
            answerInPage(cx, window, 2);
            // Asks the app to forward to two chosen people; the app answers by starting the
            // selection preview.
            cx.evaluateString(window, "var sent; jsonRPC.call('selectTransmitMember', {selectedIds: ['10002', '10003'],"
                    + " disableEncrypt: true}, function (r) { sent = r; })", "test", 1, null);
            Intent opened = LiveServer.nextStarted(SelectorPreViewActivity.class);
            SelectorPreViewActivity preview = Robolectric.buildActivity(SelectorPreViewActivity.class, opened).setup().get();
            View list = preview.findViewById(R.id.contact_listview_preview);
            LiveServer.assertShownOnce(list, "Wang Fang");
            LiveServer.assertShownOnce(list, "Zhao Min");

            LiveServer.tap(preview.getSupportActionBar().getCustomView()); // Done
            assertTrue(preview.isFinishing());
            // The preview's result is passed to the web view activity by hand, which lets the
            // page's pending call, id 3, be answered.
            shadowOf(activity).receiveResult(opened, shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
            answerInPage(cx, window, 3);
            // Only openid and name are compared, in the order the ids were sent.
            assertEquals("[{\"openid\":\"10002\",\"name\":\"Wang Fang\"},{\"openid\":\"10003\",\"name\":\"Zhao Min\"}]",
                    cx.evaluateString(window, "JSON.stringify(sent.data.map(function (c) {"
                            + " return {openid: c.openid, name: c.name}; }))", "test", 1, null));
        } finally {
            Context.exit();
        }
    }

    @Test
    public void getLocationAnswersWithTheDeviceFix() {
        // The location to report is read from this property as "latitude,longitude,address"; it is
        // cleared in finally so later tests don't see it.
        System.setProperty("qiye.location", "30.2741,120.1551,1 Office Road");
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            assertEquals(200, signIn(false).getIntValue("code"));
            pageCalls(webView, 8, "getLocation", new JSONObject());
            // Gives the location lookup time before the reply is awaited.
            HeldRequests.idle(100);
            JSONObject result = answer(webView, 8);
            assertEquals(200, result.getIntValue("code"));
            assertEquals(30.2741, result.getJSONObject("data").getDoubleValue("latitude"), 0.00001);
            assertEquals(120.1551, result.getJSONObject("data").getDoubleValue("longitude"), 0.00001);
            assertEquals("1 Office Road", result.getJSONObject("data").getString("address"));
        } finally {
            System.clearProperty("qiye.location");
        }
    }

    @Test
    public void pageWithAForgedSignatureGetsNoPermissionAndItsCallsAreIgnored() {
        // The tampered nonce is rejected with 403.
        assertEquals(403, signIn(true).getIntValue("code"));

        JSONObject p = new JSONObject();
        p.put("title", "Leave request");
        pageCalls(webView, 5, "setTitle", p);
        // After the rejection, setTitle leaves the title bar unchanged.
        assertTrue(!"Leave request".equals(((TextView) activity.findViewById(R.id.title)).getText().toString()));
    }

    @Test
    public void unknownMethodIsAnsweredWithNoMethod() {
        assertEquals(200, signIn(false).getIntValue("code"));
        pageCalls(webView, 6, "noSuchCall", new JSONObject());
        // A method the bridge doesn't know gets code 404 in the result.
        assertEquals(404, answer(webView, 6).getIntValue("code"));

    }
}
