/*
 * Scanner screen that acts on decoded text through QrCodeDecoder.handleScanResult, with scanLocked
 * letting only one result be processed at a time. The lock is released by that handler, by
 * BarcodeRemoteHandler when a server reply fails, or shortly after the screen stops.
 */
package im.yixin.b.qiye.module.barcode.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.module.audiovideo.CallStartChecker;
import im.yixin.qiye.module.barcode.BarcodeRemoteHandler;
import im.yixin.qiye.module.barcode.QrCodeDecoder;

import java.util.concurrent.atomic.AtomicBoolean;

public class CaptureQRCodeActivity extends BaseCaptureActivity {

    public static void start(Context context) {
        // Nothing is launched when CallStartChecker refuses.
        if (!CallStartChecker.checkCanStart(true)) {
            return;
        }

        context.startActivity(new Intent(context, CaptureQRCodeActivity.class));
    }

    private AtomicBoolean scanLocked = new AtomicBoolean(false);

    private Handler handler = new Handler();

    @Override
    protected void onScanResult(String result) {
        // compareAndSet lets only the first result through while a request is pending; later scans
        // are dropped until the lock is reset.
        if (scanLocked.compareAndSet(false, true)) {

            QrCodeDecoder.handleScanResult(this, result, true, scanLocked);
        }
    }

    @Override
    public void onReceiveRemote(Remote r) {
        super.onReceiveRemote(r);
        // Server replies reach BarcodeRemoteHandler with the same lock so that a failure can
        // reopen scanning.
        BarcodeRemoteHandler.handleRemote(this, r, scanLocked);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The 100 ms delayed reset clears the lock after the screen is left, so coming back allows
        // scanning again.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scanLocked.set(false);
            }
        }, 100);
    }
}
