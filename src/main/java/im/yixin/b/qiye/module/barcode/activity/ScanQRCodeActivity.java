package im.yixin.b.qiye.module.barcode.activity;

import android.app.Activity;
import android.content.Intent;

import im.yixin.plugin.barcode.contract.BarcodeResult;

/**
 * Scans one code for a web page's scan request and returns its text as the "result" extra.
 */
public class ScanQRCodeActivity extends BarcodeCaptureActivity {

    @Override
    protected void onBarcodeDecoded(BarcodeResult result) {
        Intent data = new Intent();
        data.putExtra("result", result.getText());
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
