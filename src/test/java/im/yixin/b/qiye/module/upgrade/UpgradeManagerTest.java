package im.yixin.b.qiye.module.upgrade;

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

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.time.Duration;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.module.login.activity.LoginActivity;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.qiye.R;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.qiye.server.LiveServer;

/**
 * The upgrade check the main screen runs after it starts, answered by the server from the app's build number and
 * the release it publishes: a newer optional version is offered in a dialog, and accepting it downloads the
 * package with a progress notification; a forced one logs out, and the login screen then shows the forced
 * upgrade dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    private Application app;
    private LiveServer live;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        live = new LiveServer();
    }

    @After
    public void tearDown() {
        live.stop();
    }

    /** Publishes a release on the server, newer than the app's build. */
    private JSONObject publish(int enforce) {
        // Edits the seeded release object in place and returns it, so callers can add package
        // fields; it must be called before mainScreenCheck, as the server answers the check from
        // it.
        JSONObject release = live.server.state.seed.getJSONObject("versions").getJSONObject("app");
        release.put("versionCode", 999999);
        release.put("version", "9.9.9");
        // The tests use 2 for the offered optional version and 1 for the forced one that logs out.
        release.put("enforce", enforce);
        release.put("title", "New version");
        release.put("content", "Faster sync");
        return release;
    }

    /** Logs in and opens the main screen, which asks the server for an upgrade after a second. */
    private void mainScreenCheck() {
        Robolectric.buildActivity(MainActivity.class, live.login("lee@corp.example")).setup();
        // Robolectric's main looper runs delayed tasks only when its clock moves; advancing it
        // 1000 ms lets the delayed check run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    /**
     * Depth-first search for a TextView whose text equals text exactly; a matching but hidden view
     * gives false, and the search goes on with its siblings.
     */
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

    private static void awaitDialogShowing(String text) {
        // Only the most recent dialog is looked at, so the text must be in the dialog shown last.
        LiveServer.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    @Test
    public void optionalNewVersionIsOffered() {
        publish(2);
        mainScreenCheck();
        awaitDialogShowing(app.getString(R.string.auto_gen_stringid382, "9.9.9"));
        assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                app.getString(R.string.upgrage_dialog_confirm)));
    }

    /**
     * Matches the EXTRA_TEXT of every posted notification against text; null means none carries it
     * yet.
     */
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
        // 20000 bytes of the repeating pattern 0, 1, ..., 255, 0, ... (the cast wraps at 256).
        byte[] apk = new byte[20000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // Port 0 lets the system choose a free port, read back from getAddress below.
        HttpServer server = serveApk(0, apk);
        try {
            JSONObject release = publish(2);
            release.put("packUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk");
            release.put("size", apk.length);
            // Size and md5 are those of the served bytes, so the release describes exactly the
            // file the host sends.
            release.put("md5", md5(apk));
            mainScreenCheck();
            awaitDialogShowing(app.getString(R.string.upgrage_dialog_confirm));

            Dialog dialog = ShadowDialog.getLatestDialog();
            LiveServer.findByText(dialog.getWindow().getDecorView(), app.getString(R.string.upgrage_dialog_confirm)).performClick();

            NotificationManager manager = app.getSystemService(NotificationManager.class);
            String done = app.getString(R.string.upgrage_notify_downed);
            // The download runs on its own thread, so real time must pass: up to 200 polls of 25
            // ms, about 5 seconds, each running the main looper's pending posts so notifications
            // get posted.
            for (int i = 0; i < 200 && downloadedNotice(manager, done) == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(done, downloadedNotice(manager, done));
            // The saved file must be the whole package: 20000 bytes.
            assertEquals(apk.length, new File(StorageDirs.getDefaultDir(), "YixinWork.apk").length());
        } finally {
            // Stops at once, with no wait for open exchanges, freeing the port.
            server.stop(0);
        }
    }

    @Test
    public void aDownloadCutOffByTheNetworkIsDownloadedAgainFromTheFailureDialog() throws Exception {
        // 30000 bytes of (i * 7) cast to byte, a different size and content from the other
        // download test.
        byte[] apk = new byte[30000];
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) (i * 7);
        }
        // the download host is down at first: nothing listens on its port
        int port;
        // Binding to port 0 finds a free port; closing the socket at the end of the try leaves
        // nothing listening, so the first download fails.
        try (ServerSocket free = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        JSONObject release = publish(2);
        release.put("packUrl", "http://127.0.0.1:" + port + "/app.apk");
        release.put("size", apk.length);
        release.put("md5", md5(apk));
        mainScreenCheck();
        awaitDialogShowing(app.getString(R.string.upgrage_dialog_confirm));
        LiveServer.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.upgrage_dialog_confirm)).performClick();
        // The failed download is followed by a dialog offering to download again.
        awaitDialogShowing(app.getString(R.string.upgrage_down_again));

        // the host is back, and the user taps Download again
        HttpServer server = serveApk(port, apk);
        try {
            LiveServer.findByText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.upgrage_down_again)).performClick();
            NotificationManager manager = app.getSystemService(NotificationManager.class);
            String done = app.getString(R.string.upgrage_notify_downed);
            LiveServer.await(() -> downloadedNotice(manager, done) != null);
            assertEquals(apk.length, new File(StorageDirs.getDefaultDir(), "YixinWork.apk").length());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void forcedNewVersionLogsOutAndLoginShowsUpgrade() {
        publish(1);
        mainScreenCheck();
        Intent next = LiveServer.nextStarted(LoginActivity.class);
        // The forced release leaves logout type 10 in AccountPrefs.
        assertEquals(10, AccountPrefs.getLogoutType());
        // Built from the intent that was started, so the login screen gets the extras the logout
        // passed.
        Robolectric.buildActivity(LoginActivity.class, next).setup();

        awaitDialogShowing(app.getString(R.string.auto_gen_stringid382, "9.9.9"));
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder md5 = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // Two lowercase hex digits per byte, with negative bytes as unsigned (-1 gives "ff"),
            // so the 16-byte digest becomes 32 characters.
            md5.append(String.format("%02x", b));
        }
        return md5.toString();
    }

    /** Serves apk as /app.apk from this machine (a download host beside the server); port 0 takes a free one. */
    private static HttpServer serveApk(int port, byte[] apk) throws Exception {
        // Binds to the loopback address only; backlog 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app.apk", exchange -> {
            // Declares the exact length, then closes the body stream, which ends the exchange.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(apk);
            }
        });
        server.start();
        return server;
    }
}
