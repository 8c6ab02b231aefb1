package im.yixin.b.qiye.module.work.email.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.webview.JsApi;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.work.email.Email;
import im.yixin.b.qiye.network.http.res.InlineEmailAuthResInfo;
import im.yixin.b.qiye.network.http.trans.InlineEmailAuthTrans;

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
public class EmailWebViewActivityTest {

    private HeldRequests requests;

    @Before
    public void setUp() {
        AccountPrefs.setAccount("10001");
        AppState.loadSettings();
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());
        requests = new HeldRequests();
    }

    @After
    public void tearDown() {
        requests.close();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static JsPromptResult promptResult() throws ClassNotFoundException {
        Class receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(),
                new Class[]{receiverType}, (proxy, method, args) -> null);
        return ReflectionHelpers.callConstructor(JsPromptResult.class,
                new ReflectionHelpers.ClassParameter(receiverType, receiver));
    }

    @Test
    public void mailDetailPageLoadsOnTheMailDomainAndGetsTheMailThroughTheBridge() throws Exception {
        Email mail = new Email();
        mail.setMid("m-9");
        mail.setFrom("bob@mail.example.com");
        mail.setSubject("Budget");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        EmailWebViewActivity.viewEmail(host, mail);
        Intent open = shadowOf(host).getNextStartedActivity();

        EmailWebViewActivity screen = Robolectric.buildActivity(EmailWebViewActivity.class, open).setup().get();
        HeldRequests.idle(50);
        InlineEmailAuthTrans auth = requests.last(InlineEmailAuthTrans.class);
        if (auth != null) {
            InlineEmailAuthResInfo cookie = new InlineEmailAuthResInfo();
            cookie.setCookie("sid-cookie");
            cookie.setSid("sid-1");
            cookie.setDomain("https://mail.example.com");
            HeldRequests.reply(auth, 200, cookie);
        }
        YXWebViewFragment fragment = (YXWebViewFragment) screen.getSupportFragmentManager().getFragments().get(0);
        WebView webView = (WebView) fragment.getWebView();
        assertEquals("https://mail.example.com/yxworkmail/html/mailDetail.html", shadowOf(webView).getLastLoadedUrl());

        JSONObject call = new JSONObject();
        call.put("jsonrpc", "2.0");
        call.put("id", 2);
        call.put("method", "mailGetId");
        call.put("params", new JSONObject());
        String prompt = JsApi.FN_JSBRIDGE + Base64.encodeToString(
                call.toJSONString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        assertTrue(shadowOf(webView).getWebChromeClient().onJsPrompt(webView, "", prompt, "", promptResult()));
        HeldRequests.idle(50);

        String js = shadowOf(webView).getLastEvaluatedJavascript();
        String prefix = "javascript:window.jsonRPC.onMessage(";
        assertTrue(js, js.startsWith(prefix));
        JSONObject reply = JSONObject.parseObject(js.substring(prefix.length(), js.length() - 1));
        assertEquals(2, reply.getIntValue("id"));
        assertEquals(200, reply.getJSONObject("result").getIntValue("code"));
        assertEquals("m-9", reply.getJSONObject("result").getJSONObject("data").getString("mid"));
    }
}
