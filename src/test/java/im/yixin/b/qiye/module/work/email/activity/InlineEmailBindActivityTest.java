package im.yixin.b.qiye.module.work.email.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.login.session.LoginManager;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.YXWebViewFragmentTest;
import im.yixin.b.qiye.module.work.email.Email;
import im.yixin.b.qiye.module.work.email.EmailProvider;
import im.yixin.b.qiye.module.work.email.fragment.InlineEmailReceiverFragment;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;
import im.yixin.qiye.server.QiyeServer;
import im.yixin.qiye.server.ServerState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InlineEmailBindActivityTest {

    @Test
    public void bindListSendToOneselfAndAColleagueOpenReplyAndDeleteTheMail() throws Exception {
        // a fresh run: an earlier test's session and caches (its mail login among them) go, as a logout clears them
        LoginManager.getInstance().clearSession();
        LoginManager.getInstance().clearCaches();
        LiveServer live = new LiveServer();
        try {
            // Chen's is a business account: the work tab has the company mail entry
            ServerState.User chen = live.user("chen@corp.example");
            ServerState.User lee = live.user("lee@corp.example");
            MainActivity main = Robolectric.buildActivity(MainActivity.class, live.login("chen@corp.example")).setup().get();
            // the login sync's directory, which holds the user's own address
            LiveServer.await(() -> chen.email.equals(ContactsDataCache.getInstance().getEmailByUserId(String.valueOf(chen.uid)))
                    && !ContactTreeCache.getInstance().isNull());
            ((ViewPager) main.findViewById(R.id.main_tab_pager)).setCurrentItem(MainTab.WORK.tabIndex);
            LiveServer.await(() -> main.findViewById(R.id.emailContent) != null);
            // bind (412), then the list opens with the mail login (414) in place
            main.findViewById(R.id.emailContent).performClick();
            InlineEmailBindActivity bind = Robolectric.buildActivity(InlineEmailBindActivity.class,
                    LiveServer.nextStarted(InlineEmailBindActivity.class)).setup().get();
            // the user taps the button's word
            assertTrue(LiveServer.clickText(bind.findViewById(android.R.id.content), bind.getString(R.string.email_bind_btn_text)));
            InlineEmailListActivity list = Robolectric.buildActivity(InlineEmailListActivity.class,
                    LiveServer.nextStarted(InlineEmailListActivity.class)).setup().get();
            LiveServer.await(() -> EmailProvider.getEmaiAuthCookie() != null);
            ListView listView = list.findViewById(R.id.listview);
            assertEquals(0, listView.getAdapter().getCount());

            // write a new mail to oneself and to Lee, and send it (compose id, then send)
            assertTrue(LiveServer.clickText(list.getSupportActionBar().getCustomView(), list.getString(R.string.inline_email_write)));
            SendInlineEmailActivity write = Robolectric.buildActivity(SendInlineEmailActivity.class,
                    LiveServer.nextStarted(SendInlineEmailActivity.class)).setup().get();
            ViewGroup receivers = write.findViewById(R.id.receiver_container).findViewById(R.id.flow_layout);
            EditText receiver = (EditText) receivers.getChildAt(receivers.getChildCount() - 1);
            receiver.setText(chen.email);
            receiver.append(","); // a separator typed ends the address
            receiver.setText(lee.email);
            ((EditText) write.findViewById(R.id.et_theme)).setText("Budget");
            ((EditText) write.findViewById(R.id.et_content)).setText("Numbers for May");
            write.findViewById(R.id.inline_email_send).performClick();

            // the mail notice reaches the list; opening it shows the detail page on the mail domain
            LiveServer.await(() -> listView.getAdapter().getCount() == 1);
            shadowOf(listView).performItemClick(0);
            Intent open = LiveServer.nextStarted(EmailWebViewActivity.class);
            Email mail = (Email) open.getSerializableExtra("extra_email");
            assertEquals("Budget", mail.getSubject());
            assertEquals(chen.email, mail.getFrom());
            EmailWebViewActivity detail = Robolectric.buildActivity(EmailWebViewActivity.class, open).setup().get();
            YXWebViewFragment fragment = (YXWebViewFragment) detail.getSupportFragmentManager().getFragments().get(0);
            WebView webView = (WebView) fragment.getWebView();
            assertEquals(live.server.baseUrl() + "/yxworkmail/html/mailDetail.html", shadowOf(webView).getLastLoadedUrl());

            // the fragment answers the page's request from the app's assets
            String page = live.server.baseUrl() + "/yxworkmail/html/mailDetail.html";
            WebResourceResponse served = shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView, page);
            assertEquals("text/html", served.getMimeType());
            assertArrayEquals(QiyeServer.readAll(detail.getAssets().open("yxworkmail/html/mailDetail.html")),
                    QiyeServer.readAll(served.getData()));
            // only the mail domain's pages are the app's own
            assertNull(shadowOf(webView).getWebViewClient().shouldInterceptRequest(webView,
                    "http://elsewhere.example/yxworkmail/html/mailDetail.html"));

            // what the page's script does: asks the app which mail to show and for a mail session, then reads
            // the body from the mail service with it
            assertEquals(mail.getMid(), pageCalls(webView, 1, "mailGetId", new JSONObject()).getJSONObject("data").getString("mid"));
            JSONObject session = pageCalls(webView, 2, "mailLogin", new JSONObject()).getJSONObject("data");
            JSONObject read;
            try (InputStream in = new URL(live.server.baseUrl() + "/mail4app/s?sid=" + session.getString("sid")
                    + "&func=mbox:readMessage&id=" + mail.getMid()).openStream()) {
                read = JSONObject.parseObject(new String(QiyeServer.readAll(in), StandardCharsets.UTF_8));
            }
            assertEquals("S_OK", read.getString("code"));
            assertEquals(chen.email, read.getJSONObject("var").getString("from"));
            assertEquals("Budget", read.getJSONObject("var").getString("subject"));
            assertEquals("Numbers for May", read.getJSONObject("var").getString("content"));

            // Reply: the editor opens addressed to the sender
            JSONObject reply = new JSONObject();
            reply.put("mid", mail.getMid());
            reply.put("type", "reply");
            reply.put("receivers", Collections.singletonList(mail.getFrom()));
            assertEquals(200, pageCalls(webView, 3, "replyMail", reply).getIntValue("code"));
            SendInlineEmailActivity replying = Robolectric.buildActivity(SendInlineEmailActivity.class,
                    LiveServer.nextStarted(SendInlineEmailActivity.class)).setup().get();
            InlineEmailReceiverFragment to = (InlineEmailReceiverFragment) replying.getSupportFragmentManager().getFragments().get(0);
            assertEquals(Collections.singletonList(chen.email), to.getEmails());

            // Delete, confirmed: the mail leaves the list and the page closes
            JSONObject delete = new JSONObject();
            delete.put("mid", mail.getMid());
            YXWebViewFragmentTest.pageCalls(webView, 4, "mailDeleteByMid", delete);
            LiveServer.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
            ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn).performClick();
            assertEquals(200, answer(webView, 4).getIntValue("code"));
            LiveServer.await(() -> listView.getAdapter().getCount() == 0);
            assertTrue(detail.isFinishing());
        } finally {
            live.stop();
        }
    }

    /** What the page's bridge script does: a json-rpc 2.0 call, encoded, in a prompt; returns the app's answer. */
    private static JSONObject pageCalls(WebView webView, int id, String method, JSONObject params) throws Exception {
        YXWebViewFragmentTest.pageCalls(webView, id, method, params);
        return answer(webView, id);
    }

    /** The app's answer to the page's call id, waited for. */
    private static JSONObject answer(WebView webView, int id) {
        String prefix = "javascript:window.jsonRPC.onMessage(";
        JSONObject[] reply = new JSONObject[1];
        LiveServer.await(() -> {
            String js = String.valueOf(shadowOf(webView).getLastEvaluatedJavascript());
            reply[0] = js.startsWith(prefix) ? JSONObject.parseObject(js.substring(prefix.length(), js.length() - 1)) : null;
            return reply[0] != null && reply[0].getIntValue("id") == id;
        });
        return reply[0].getJSONObject("result");
    }
}
