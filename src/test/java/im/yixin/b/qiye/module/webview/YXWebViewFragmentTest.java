package im.yixin.b.qiye.module.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.network.http.req.ValidateJsReqInfo;
import im.yixin.b.qiye.network.http.trans.ValidateJsTrans;
import im.yixin.qiye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class YXWebViewFragmentTest {

    private HeldRequests requests;
    private CommonWebView activity;
    private YXWebViewFragment fragment;
    private WebView webView;

    @Before
    public void setUp() {
        requests = new HeldRequests();
        YXWebViewFragment.Option option = new YXWebViewFragment.Option();
        option.type = YXWebViewFragment.STYLE_APP;
        option.url = "https://apps.workapp.example/leave";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommonWebView.class);
        intent.putExtra(YXWebViewFragment.EXTRA_PARAM, option);
        activity = Robolectric.buildActivity(CommonWebView.class, intent).setup().get();
        HeldRequests.idle(100);
        fragment = (YXWebViewFragment) activity.getSupportFragmentManager().getFragments().get(0);
        webView = (WebView) fragment.getWebView();
    }

    @After
    public void tearDown() {
        requests.close();
    }

    /** What the page's bridge script does: a json-rpc 2.0 call, encoded, in a prompt. */
    private void pageCalls(int id, String method, JSONObject params) {
        JSONObject call = new JSONObject();
        call.put("jsonrpc", "2.0");
        call.put("id", id);
        call.put("method", method);
        call.put("params", params);
        String prompt = JsApi.FN_JSBRIDGE + Base64.encodeToString(
                call.toJSONString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertTrue(shadowOf(webView).getWebChromeClient()
                .onJsPrompt(webView, option().url, prompt, "", promptResult()));
        HeldRequests.idle(50);
    }

    /** The WebView's own answer holder; its receiver takes the page's confirm. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static JsPromptResult promptResult() {
        try {
            Class receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
            Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(),
                    new Class[]{receiverType}, (proxy, method, args) -> null);
            return ReflectionHelpers.callConstructor(JsPromptResult.class,
                    new ReflectionHelpers.ClassParameter(receiverType, receiver));
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private YXWebViewFragment.Option option() {
        return (YXWebViewFragment.Option) activity.getIntent().getSerializableExtra(YXWebViewFragment.EXTRA_PARAM);
    }

    private JSONObject lastReply() {
        String js = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "javascript:window.jsonRPC.onMessage(";
        assertTrue(js, js.startsWith(prefix));
        return JSONObject.parseObject(js.substring(prefix.length(), js.length() - 1));
    }

    private void signIn(String verdict) {
        JSONObject p = new JSONObject();
        p.put("nonce", "n1");
        p.put("timestamp", "1700000000");
        p.put("appKey", "leave-app");
        p.put("signature", "sig");
        pageCalls(3, "init", p);
        ValidateJsTrans trans = requests.last(ValidateJsTrans.class);
        assertNotNull(trans);
        ValidateJsReqInfo req = (ValidateJsReqInfo) trans.getReqData();
        assertEquals("leave-app", req.getAppKey());
        assertEquals("n1", req.getNonce());
        assertEquals("sig", req.getSignature());
        HeldRequests.reply(trans, 200, verdict);
    }

    @Test
    public void signedPageSetsTheTitleThroughTheBridge() {
        signIn("1");
        assertEquals(3, lastReply().getIntValue("id"));
        assertEquals(200, lastReply().getJSONObject("result").getIntValue("code"));

        JSONObject p = new JSONObject();
        p.put("title", "Leave request");
        pageCalls(4, "setTitle", p);

        assertEquals("Leave request", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertEquals(4, lastReply().getIntValue("id"));
        assertEquals(200, lastReply().getJSONObject("result").getIntValue("code"));
    }

    @Test
    public void getLocationAnswersWithTheDeviceFix() {
        System.setProperty("qiye.location", "30.2741,120.1551,1 Office Road");
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            signIn("1");
            pageCalls(8, "getLocation", new JSONObject());
            HeldRequests.idle(100);
            JSONObject reply = lastReply();
            assertEquals(8, reply.getIntValue("id"));
            JSONObject result = reply.getJSONObject("result");
            assertEquals(200, result.getIntValue("code"));
            assertEquals(30.2741, result.getJSONObject("data").getDoubleValue("latitude"), 0.00001);
            assertEquals(120.1551, result.getJSONObject("data").getDoubleValue("longitude"), 0.00001);
            assertEquals("1 Office Road", result.getJSONObject("data").getString("address"));
        } finally {
            System.clearProperty("qiye.location");
        }
    }

    @Test
    public void refusedPageGetsNoPermissionAndItsCallsAreIgnored() {
        signIn("0");
        assertEquals(403, lastReply().getJSONObject("result").getIntValue("code"));

        JSONObject p = new JSONObject();
        p.put("title", "Leave request");
        pageCalls(5, "setTitle", p);
        assertTrue(!"Leave request".equals(((TextView) activity.findViewById(R.id.title)).getText().toString()));
    }

    @Test
    public void unknownMethodIsAnsweredWithNoMethod() {
        signIn("1");
        pageCalls(6, "noSuchCall", new JSONObject());
        assertEquals(6, lastReply().getIntValue("id"));
        assertEquals(404, lastReply().getJSONObject("result").getIntValue("code"));

    }
}
