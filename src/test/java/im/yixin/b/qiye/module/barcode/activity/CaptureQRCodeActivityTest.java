package im.yixin.b.qiye.module.barcode.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.common.task.executor.HeldRequests;
import im.yixin.b.qiye.module.main.activity.WebLoginActivity;
import im.yixin.b.qiye.module.team.activity.TeamScanBarcodeEnterGroupActivity;
import im.yixin.b.qiye.network.http.res.EnterGroupByQRResInfo;
import im.yixin.b.qiye.network.http.trans.EnterGroupByQRSTrans;
import im.yixin.b.qiye.network.http.trans.ValidQRSTrans;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;
import im.yixin.qiye.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CaptureQRCodeActivityTest {

    private HeldRequests requests;

    @Before
    public void setUp() {
        AccountPrefs.setAccount("10001");
        AppState.loadSettings();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        requests = new HeldRequests();
    }

    @After
    public void tearDown() {
        requests.close();
    }

    /** Shows content as a QR code to the camera: one luminance frame handed to the scanner view. */
    private static void showToCamera(CaptureQRCodeActivity screen, String content) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240);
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

    private <T extends HttpTrans> T sentAfterScan(CaptureQRCodeActivity screen, String content, Class<T> type)
            throws Exception {
        showToCamera(screen, content);
        HeldRequests.idleUntil(() -> requests.last(type) != null, 5000);
        return requests.last(type);
    }

    @Test
    public void scanningAWebLoginCodeValidatesItAndOpensWebLogin() throws Exception {
        CaptureQRCodeActivity screen = Robolectric.buildActivity(CaptureQRCodeActivity.class).setup().get();
        String code = "https://qr.corp.example/l?qrcodeType=pclogin&uuid=u-42";
        ValidQRSTrans valid = sentAfterScan(screen, code, ValidQRSTrans.class);
        assertNotNull(valid);
        assertEquals(code, valid.getAddrUrl());
        assertEquals(0, valid.getLoginType());

        HeldRequests.reply(valid, 200, null);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void scanningATeamCodeEntersTheTeam() throws Exception {
        CaptureQRCodeActivity screen = Robolectric.buildActivity(CaptureQRCodeActivity.class).setup().get();
        String code = "https://qr.corp.example/t?qrcodeType=join&tid=88";
        EnterGroupByQRSTrans enter = sentAfterScan(screen, code, EnterGroupByQRSTrans.class);
        assertEquals(code, enter.getAddrUrl());

        EnterGroupByQRResInfo info = new EnterGroupByQRResInfo();
        info.setTid("88");
        info.setUserId("10002");
        info.setTname("Sales");
        info.setSize(5);
        HeldRequests.reply(enter, 200, info);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(TeamScanBarcodeEnterGroupActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("88", next.getStringExtra("EXTRA_TID"));
        assertEquals("Sales", next.getStringExtra("EXTRA_TNAME"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusedLoginCodeKeepsTheScannerOpenAndLetsTheNextCodeThrough() throws Exception {
        CaptureQRCodeActivity screen = Robolectric.buildActivity(CaptureQRCodeActivity.class).setup().get();
        ValidQRSTrans first = sentAfterScan(screen, "https://qr.corp.example/l?qrcodeType=mlogin&uuid=1", ValidQRSTrans.class);
        assertEquals(3, first.getLoginType());
        HeldRequests.reply(first, 500, null);
        assertFalse(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());

        requests.sent.clear();
        ValidQRSTrans second = sentAfterScan(screen, "https://qr.corp.example/l?qrcodeType=maclogin&uuid=2", ValidQRSTrans.class);
        assertNotNull(second);
        assertEquals(4, second.getLoginType());
    }

    @Test
    public void aCodeOfNoKnownKindSendsNothing() throws Exception {
        CaptureQRCodeActivity screen = Robolectric.buildActivity(CaptureQRCodeActivity.class).setup().get();
        showToCamera(screen, "https://qr.corp.example/x?qrcodeType=coupon");
        HeldRequests.idle(500);
        assertTrue(requests.sent.isEmpty());
        assertFalse(screen.isFinishing());
    }
}
