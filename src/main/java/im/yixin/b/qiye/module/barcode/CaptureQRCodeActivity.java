/*
 * Concrete scanner screen, opened with start(context): each scan result goes to
 * QrCodeHelper.handleResult with true, and each remote is passed to CaptureRemoteHandler after the
 * base handler has run.
 */
package im.yixin.b.qiye.module.barcode;

import android.content.Context;
import android.content.Intent;

import im.yixin.qiye.common.content.Remote;

public class CaptureQRCodeActivity extends BaseCaptureActivity {
    public static void start(Context context) {
        context.startActivity(new Intent(context, CaptureQRCodeActivity.class));
    }

    @Override
    protected final void onQrResult(String text) {
        QrCodeHelper.handleResult(this, text, true);
    }

    @Override
    public void onReceiveRemote(Remote r) {
        super.onReceiveRemote(r);
        CaptureRemoteHandler.handle(this, r);
    }
}
