package im.yixin.b.qiye.module.work.importantnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;

import im.yixin.b.qiye.module.login.session.LoginManager;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.webview.CommonWebView;
import im.yixin.b.qiye.module.webview.YXWebViewFragment;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class IMPNoticeHolderTest {

    @Test
    public void noticeBarFromTheLoginSyncOpensTheNotice() throws Exception {
        // a fresh run: an earlier test's session and caches (the bar's text among them) go, as a logout clears them
        LoginManager.getInstance().clearSession();
        LoginManager.getInstance().clearCaches();
        LiveServer live = new LiveServer();
        try {
            // the company has the important-notice app on its work panel (seeded)
            JSONObject notice = live.server.state.seed.getJSONObject("chat").getJSONArray("notices").getJSONObject(0);

            // the app list (410) leads to the notices (537); the chats tab's bar names who wrote them
            MainActivity main = Robolectric.buildActivity(MainActivity.class, live.login("lee@corp.example")).setup().get();
            View bar = main.findViewById(R.id.imp_notice_bar);
            LiveServer.await(() -> bar.getVisibility() == View.VISIBLE);
            assertEquals(notice.getString("createName"),
                    ((TextView) bar.findViewById(R.id.imp_notice_bar_label)).getText().toString());

            // the one notice opens as a web page
            bar.performClick();
            Intent opened = LiveServer.nextStarted(CommonWebView.class);
            YXWebViewFragment.Option option = (YXWebViewFragment.Option) opened.getSerializableExtra(YXWebViewFragment.EXTRA_PARAM);
            assertEquals(live.server.baseUrl() + notice.getString("url"), option.url);
            // its page is served by the server
            HttpURLConnection page = (HttpURLConnection) new URL(option.url).openConnection();
            assertEquals(200, page.getResponseCode());
            String html = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains(notice.getString("content")));
        } finally {
            live.stop();
        }
    }
}
