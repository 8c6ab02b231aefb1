package im.yixin.b.qiye.module.work.email.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.module.contact.ContactsDataCache;
import im.yixin.b.qiye.module.contact.item.ContactItem;
import im.yixin.b.qiye.module.contact.tree.ContactTreeCache;
import im.yixin.b.qiye.module.login.session.LoginManager;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.main.tab.MainTab;
import im.yixin.b.qiye.module.selector.activity.ContactSelectActivity;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.b.qiye.module.webview.YXWebViewFragmentTest;
import im.yixin.b.qiye.module.work.email.Email;
import im.yixin.b.qiye.module.work.email.EmailItem;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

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
            ((ViewPager) main.findViewById(R.id.main_tab_pager)).setCurrentItem(MainTab.WORK.tabIndex, false);
            LiveServer.await(() -> main.findViewById(R.id.emailContent) != null);
            // the work tab's first-use tip lies over it; the user closes it
            LiveServer.tap(main.findViewById(R.id.close_btn));
            // bind (412), then the list opens with the mail login (414) in place
            LiveServer.tap(main.findViewById(R.id.emailContent));
            InlineEmailBindActivity bind = Robolectric.buildActivity(InlineEmailBindActivity.class,
                    LiveServer.nextStarted(InlineEmailBindActivity.class)).setup().get();
            // the user taps the button's word
            LiveServer.tap(LiveServer.findByText(bind.findViewById(android.R.id.content), bind.getString(R.string.email_bind_btn_text)));
            InlineEmailListActivity list = Robolectric.buildActivity(InlineEmailListActivity.class,
                    LiveServer.nextStarted(InlineEmailListActivity.class)).setup().get();
            LiveServer.await(() -> EmailProvider.getEmaiAuthCookie() != null);
            ListView listView = list.findViewById(R.id.listview);
            assertEquals(0, listView.getAdapter().getCount());
            // the empty list says so; the bar holds Write mail and Settings side by side
            LiveServer.assertOnScreen(list.findViewById(R.id.empty_view));
            View bar = list.getSupportActionBar().getCustomView();

            // write a new mail to oneself and to Lee, and send it (compose id, then send)
            LiveServer.tap(LiveServer.findByText(bar, list.getString(R.string.inline_email_write)));
            ActivityController<SendInlineEmailActivity> writing = Robolectric.buildActivity(SendInlineEmailActivity.class,
                    LiveServer.nextStarted(SendInlineEmailActivity.class)).setup();
            SendInlineEmailActivity write = writing.get();
            ViewGroup receivers = write.findViewById(R.id.receiver_container).findViewById(R.id.flow_layout);
            EditText receiver = (EditText) receivers.getChildAt(receivers.getChildCount() - 1);
            // the form's fields and controls show in the window
            for (int id : new int[]{R.id.btn_add_email, R.id.et_theme, R.id.btn_show_other, R.id.btn_attach, R.id.et_content}) {
                LiveServer.assertOnScreen(write.findViewById(id));
            }
            LiveServer.assertOnScreen(receiver);
            receiver.setText(chen.email);
            receiver.append(","); // a separator typed ends the address
            receiver.setText(lee.email);
            ((EditText) write.findViewById(R.id.et_theme)).setText("Budget <Q3>");
            ((EditText) write.findViewById(R.id.et_content)).setText("Numbers for May");
            LiveServer.tap(write.findViewById(R.id.inline_email_send));

            // the mail notice reaches the list, whose row reads as the page does; opening it shows the detail page
            LiveServer.await(() -> listView.getAdapter().getCount() == 1);
            writing.pause().stop().destroy(); // the sent mail's editor is gone, as it is once finished (else it takes the next draft too)
            assertTrue(LiveServer.shows(listView.getAdapter().getView(0, null, listView), "Budget <Q3>"));
            LiveServer.tap(LiveServer.findByText(listView, "Budget <Q3>"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list takes the tap once the row's pressed state has shown
            Intent open = LiveServer.nextStarted(EmailWebViewActivity.class);
            Email mail = (Email) open.getSerializableExtra("extra_email");
            assertEquals("Budget &lt;Q3&gt;", mail.getSubject()); // kept HTML-encoded, as sent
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
            assertEquals("Budget &lt;Q3&gt;", read.getJSONObject("var").getString("subject"));
            assertEquals("Numbers for May", read.getJSONObject("var").getString("content"));

            // Reply: the editor opens addressed to the sender; sent, it quotes the mail under "On <date and time>..."
            JSONObject reply = new JSONObject();
            reply.put("mid", mail.getMid());
            reply.put("type", "reply");
            reply.put("receivers", Collections.singletonList(mail.getFrom()));
            assertEquals(200, pageCalls(webView, 3, "replyMail", reply).getIntValue("code"));
            writing = Robolectric.buildActivity(SendInlineEmailActivity.class,
                    LiveServer.nextStarted(SendInlineEmailActivity.class)).setup();
            SendInlineEmailActivity replying = writing.get();
            InlineEmailReceiverFragment to = (InlineEmailReceiverFragment) replying.getSupportFragmentManager().getFragments().get(0);
            assertEquals(Collections.singletonList(chen.email), to.getEmails());
            String sent = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(mail.getSentDate()));
            ((EditText) replying.findViewById(R.id.et_content)).setText("Agreed");
            LiveServer.tap(replying.findViewById(R.id.inline_email_send));
            Email replied = newest(listView, 2);
            writing.pause().stop().destroy();
            assertEquals("Reply: Budget &lt;Q3&gt;", replied.getSubject()); // the editor's subject was the mail's text
            assertEquals("Agreed\n\nOn " + sent + ", " + chen.email + " wrote:\nNumbers for May", replied.getContent());

            // Forward (to oneself): the original once, under its own header lines
            JSONObject forward = new JSONObject();
            forward.put("mid", mail.getMid());
            forward.put("type", "forward");
            pageCalls(webView, 5, "replyMail", forward);
            SendInlineEmailActivity forwarding = Robolectric.buildActivity(SendInlineEmailActivity.class,
                    LiveServer.nextStarted(SendInlineEmailActivity.class)).setup().get();
            ViewGroup fwdTo = forwarding.findViewById(R.id.receiver_container).findViewById(R.id.flow_layout);
            ((EditText) fwdTo.getChildAt(fwdTo.getChildCount() - 1)).setText(chen.email);
            LiveServer.tap(forwarding.findViewById(R.id.inline_email_send));
            assertEquals("\n\nOriginal message\nFrom: " + chen.email + "\nDate: " + sent + "\nSubject: Budget &lt;Q3&gt;\n\nNumbers for May",
                    newest(listView, 3).getContent());

            // Send to chat: the page's buttons leave the screenshot, and come back when the app says so
            String html = new String(QiyeServer.readAll(detail.getAssets().open("yxworkmail/html/mailDetail.html")), StandardCharsets.UTF_8);
            JSONObject toChat = new JSONObject();
            toChat.put("mid", mail.getMid());
            YXWebViewFragmentTest.pageCalls(webView, 6, "sendToChat", toChat);
            Intent pick = LiveServer.nextStarted(ContactSelectActivity.class);
            assertEquals("javascript:hideElementWhenCapture()", shadowOf(webView).getLastLoadedUrl());
            shadowOf(detail).receiveResult(pick, Activity.RESULT_CANCELED, null);
            assertEquals("javascript:showElementWhenCaptureBack()", shadowOf(webView).getLastLoadedUrl());
            assertTrue(html.contains("window.hideElementWhenCapture = function") && html.contains("window.showElementWhenCaptureBack = function"));

            // Delete, confirmed: the mail leaves the list and the page closes
            JSONObject delete = new JSONObject();
            delete.put("mid", mail.getMid());
            YXWebViewFragmentTest.pageCalls(webView, 7, "mailDeleteByMid", delete);
            LiveServer.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
            LiveServer.tap(ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_positive_btn));
            assertEquals(200, YXWebViewFragmentTest.answer(webView, 7).getIntValue("code"));
            LiveServer.await(() -> listView.getAdapter().getCount() == 2);
            assertTrue(detail.isFinishing());

            // the bar's Settings opens the mail settings, whose switch says what it toggles
            LiveServer.tap(LiveServer.findByText(bar, list.getString(R.string.setting)));
            InlineEmailSettingActivity settings = Robolectric.buildActivity(InlineEmailSettingActivity.class,
                    LiveServer.nextStarted(InlineEmailSettingActivity.class)).setup().get();
            LiveServer.assertOnScreen(settings.findViewById(R.id.switch_notify));
            LiveServer.assertOnScreen(LiveServer.findByText(settings.findViewById(android.R.id.content),
                    settings.getString(R.string.inline_email_notify_label)));
        } finally {
            live.stop();
        }
    }

    /** The newest mail of the list, once the list holds count mails. */
    private static Email newest(ListView list, int count) {
        LiveServer.await(() -> list.getAdapter().getCount() == count);
        Email newest = null;
        for (int i = 0; i < count; i++) {
            Email e = ((EmailItem) ((ContactItem) list.getAdapter().getItem(i)).getContact()).getEmail();
            newest = newest == null || e.getSentDate() > newest.getSentDate() ? e : newest;
        }
        return newest;
    }

    /** What the page's bridge script does: a json-rpc 2.0 call, encoded, in a prompt; returns the app's answer. */
    private static JSONObject pageCalls(WebView webView, int id, String method, JSONObject params) throws Exception {
        YXWebViewFragmentTest.pageCalls(webView, id, method, params);
        return YXWebViewFragmentTest.answer(webView, id);
    }
}
