package im.yixin.b.qiye.module.upgrade;

import static im.yixin.b.qiye.network.http.RecordedRequests.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.time.Duration;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.network.http.RecordedRequests;
import im.yixin.b.qiye.network.http.req.GetUpgradeReqInfo;
import im.yixin.b.qiye.network.http.res.GetUpgradeResInfo;
import im.yixin.b.qiye.network.http.trans.base.FNHttpsTrans;
import im.yixin.qiye.R;
import im.yixin.qiye.common.storage.StorageDirs;

/**
 * The upgrade check the main screen runs after it starts: a newer optional version is offered in a dialog, and
 * accepting it downloads the package with a progress notification; a forced one logs out, and the login screen
 * then shows the forced upgrade dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    private Application app;
    private RecordedRequests requests;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        requests = new RecordedRequests();
        AccountPrefs.setAccount("10001");
        AccountPrefs.setNimToken("nim-token");
        AccountPrefs.setAppKey2("key2");
        AppState.loadSettings();
    }

    @After
    public void tearDown() {
        requests.stop();
    }

    private FNHttpsTrans mainScreenCheck() {
        Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        FNHttpsTrans check = requests.last(2016);
        GetUpgradeReqInfo req = (GetUpgradeReqInfo) check.getReqData();
        assertEquals(10001L, req.getUid());
        return check;
    }

    private static GetUpgradeResInfo newVersion(int enforce) {
        GetUpgradeResInfo info = new GetUpgradeResInfo();
        info.setExistUpdate(1);
        info.setEnforce(enforce);
        info.setVersion("9.9.9");
        info.setVersionCode("999999");
        info.setTitle("New version");
        info.setContent("Faster sync");
        return info;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void optionalNewVersionIsOffered() {
        reply(mainScreenCheck(), newVersion(2));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View root = dialog.getWindow().getDecorView();
        assertTrue(shows(root, app.getString(R.string.auto_gen_stringid382, "9.9.9")));
        assertTrue(shows(root, app.getString(R.string.upgrage_dialog_confirm)));
    }

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String downloadedNotice(NotificationManager manager, String text) {
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            CharSequence content = n.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (content != null && text.equals(content.toString())) {
                return content.toString();
            }
        }
        return null;
    }

    @Test
    public void acceptedUpgradeDownloadsTheApkAndNotifies() throws Exception {
        byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // the package is served from this machine
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/app.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(apk);
            }
        });
        server.start();
        try {
            GetUpgradeResInfo info = newVersion(2);
            info.setPackUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
            info.setSize(apk.length);
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(apk)) {
                md5.append(String.format("%02x", b));
            }
            info.setMd5(md5.toString());
            reply(mainScreenCheck(), info);

            Dialog dialog = ShadowDialog.getLatestDialog();
            withText(dialog.getWindow().getDecorView(), app.getString(R.string.upgrage_dialog_confirm)).performClick();

            NotificationManager manager = app.getSystemService(NotificationManager.class);
            String done = app.getString(R.string.upgrage_notify_downed);
            for (int i = 0; i < 200 && downloadedNotice(manager, done) == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(done, downloadedNotice(manager, done));
            assertEquals(apk.length, new File(StorageDirs.getDefaultDir(), "YixinWork.apk").length());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void forcedNewVersionLogsOutAndLoginShowsUpgrade() {
        FNHttpsTrans check = mainScreenCheck();
        shadowOf(app).clearNextStartedActivities();
        reply(check, newVersion(1));

        assertEquals(10, AccountPrefs.getLogoutType());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(LoginActivity.class, next).setup();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shows(dialog.getWindow().getDecorView(), app.getString(R.string.auto_gen_stringid382, "9.9.9")));
    }
}
