package im.yixin.b.qiye.module.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.module.login.session.LoginManager;
import im.yixin.b.qiye.module.main.activity.MainActivity;
import im.yixin.b.qiye.module.main.activity.MultiPortActivity;
import im.yixin.b.qiye.module.main.activity.WebLoginActivity;
import im.yixin.b.qiye.module.webview.FNUrlUtil;
import im.yixin.qiye.R;
import im.yixin.qiye.server.LiveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class CaptureQRCodeActivityTest {

    @Test
    public void scannedWebLoginCodeIsConfirmedAndTheSameCodeAgainIsRefused() throws Exception {
        // a fresh run: an earlier test's session and caches go, as a logout clears them
        LoginManager.getInstance().clearSession();
        LoginManager.getInstance().clearCaches();
        LiveServer live = new LiveServer();
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class, live.login("lee@corp.example")).setup().get();
            // the login sync's web list (900) names the hosts whose addresses the app signs
            String code = live.server.baseUrl() + "/qr/l?qrcodeType=pclogin&uuid=" + UUID.randomUUID();
            LiveServer.await(() -> FNUrlUtil.isFnWebAPP(code));
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

            // the web page's login code: the server checks it (10001) and the confirm screen opens for a PC
            CaptureQRCodeActivity scanner = Robolectric.buildActivity(CaptureQRCodeActivity.class).setup().get();
            showToCamera(scanner, code);
            Intent confirm = LiveServer.nextStarted(WebLoginActivity.class);
            assertEquals(0, confirm.getIntExtra("fromtype", -1));
            assertTrue(scanner.isFinishing());
            WebLoginActivity web = Robolectric.buildActivity(WebLoginActivity.class, confirm).setup().get();
            assertEquals(web.getString(R.string.pc_login_confirm),
                    ((TextView) web.findViewById(R.id.multiport_desc_text)).getText().toString());
            assertFalse(web.findViewById(R.id.relogin_btn).isShown());
            // Log in is the app's green button
            assertEquals(web.getColor(R.color.fn_green), ((ColorDrawable) web.findViewById(R.id.login_btn).getBackground()).getColor());
            web.findViewById(R.id.login_btn).performClick();
            LiveServer.await(web::isFinishing);

            // the computer is now the account's other client: the Messages tab's bar tells and opens its page
            LiveServer.await(main.findViewById(R.id.multiport_notify_bar)::isShown);
            // logged out and in again while the computer stays signed in, the new session is told it too
            main = Robolectric.buildActivity(MainActivity.class, live.switchTo("lee@corp.example")).setup().get();
            View bar = main.findViewById(R.id.multiport_notify_bar);
            LiveServer.await(bar::isShown);
            // a later code cancelled on its confirm page leaves the computer signed in: the bar stays and logs it out
            showToCamera(Robolectric.buildActivity(CaptureQRCodeActivity.class).setup().get(),
                    live.server.baseUrl() + "/qr/l?qrcodeType=maclogin&uuid=" + UUID.randomUUID());
            WebLoginActivity mac = Robolectric.buildActivity(WebLoginActivity.class, LiveServer.nextStarted(WebLoginActivity.class)).setup().get();
            mac.findViewById(R.id.cancel_web_login).performClick();
            LiveServer.await(() -> mac.isFinishing() && live.server.state.webLoginScans.isEmpty());
            LiveServer.assertShownOnce(bar, main.getString(R.string.multiport_logging) + main.getString(R.string.computer_version));
            LiveServer.tap(bar);
            MultiPortActivity port = Robolectric.buildActivity(MultiPortActivity.class, LiveServer.nextStarted(MultiPortActivity.class)).setup().get();
            LiveServer.assertShownOnce(port.getWindow().getDecorView(), port.getString(R.string.computer_version_show));
            // its Log out on the computer logs the computer out: the page closes, and the bar goes
            LiveServer.tap(LiveServer.findByText(port.getWindow().getDecorView(), port.getString(R.string.pc_logout)));
            LiveServer.await(() -> port.isFinishing() && !bar.isShown());

            // a code is good once: scanned again it is refused with the app's dialog, and the scanner stays
            CaptureQRCodeActivity again = Robolectric.buildActivity(CaptureQRCodeActivity.class).setup().get();
            Dialog before = ShadowDialog.getLatestDialog();
            showToCamera(again, code);
            LiveServer.await(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
            assertTrue(LiveServer.shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), again.getString(R.string.login_scan_qr_error_title)));
            assertFalse(again.isFinishing());

            // a confirm for no scanned code (the one scanned is confirmed) is refused: the screen shows the error
            WebLoginActivity stale = Robolectric.buildActivity(WebLoginActivity.class, confirm).setup().get();
            TextView error = stale.findViewById(R.id.confirm_login_error_text);
            stale.findViewById(R.id.login_btn).performClick();
            LiveServer.await(() -> error.getText().length() > 0);
            assertFalse(stale.isFinishing());
            // then only the rescan button and the error show
            assertTrue(error.isShown() && stale.findViewById(R.id.relogin_btn).isShown());
            assertFalse(stale.findViewById(R.id.login_btn).isShown() || stale.findViewById(R.id.cancel_web_login).isShown());
        } finally {
            live.stop();
        }
    }

    /** Shows content as a QR code to the camera: one luminance frame handed to the scanner view. */
    public static void showToCamera(CaptureQRCodeActivity screen, String content) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
        HeldRequests.idle(50);
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                frame[y * w + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        ((ZXingView) screen.findViewById(R.id.zxingview)).onPreviewFrame(frame, w, h);
    }
}
