/*
 * Runs a camera QR scanner screen that can also decode a QR image picked from the gallery, and
 * passes decoded text from both sources to the overridable onScanResult hook. onCreate wires the
 * ZXingView delegate and asks for camera permission with request code 501. The camera is started
 * either by the permission callback or by onStart, and onStop stops it. The gallery button asks
 * for storage permission with code 502 and then launches a pick with code 16. onActivityResult
 * turns the picked image into a path and decodes it on QrCodeDecoder's background thread while a
 * progress dialog shows.
 */
package im.yixin.b.qiye.module.barcode.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.core.BGAQRCodeUtil;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.bitmap.ImageCache;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.app.qiye.common.permision.PermissionCallback;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ProgressDialog;
import im.yixin.qiye.module.barcode.BarcodeRemoteHandler;
import im.yixin.qiye.module.barcode.QrCodeDecoder;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

/**
 * Subclasses override onScanResult to act on decoded text; this base class ignores it.
 */
public class BaseCaptureActivity extends TActionBarActivity implements View.OnClickListener, QRCodeView.Delegate {
    /**
     * Time in milliseconds of the last vibration, read by vibrate2 to allow at most one buzz per
     * second.
     */
    private long lastVibrateTime = 0l;
    private ZXingView zxingView;
    /**
     * Dialog shown while a gallery image decodes; it is dismissed by the decode callback or by
     * onDestroy.
     */
    private ProgressDialog loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen awake for as long as the scanner is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.barcode_capture_layout);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.capture_btn_normal_292929)));

        BGAQRCodeUtil.setDebug(true);
        zxingView = (ZXingView) findViewById(R.id.zxingview);
        zxingView.setDelegate(this);
        findViewById(R.id.qr_from_local_btn).setOnClickListener(this);
        // The gallery button is shown unless the caller passes EXTRA_CAPTURE_LOCAL as false, since
        // the default is true.
        findViewById(R.id.qr_from_local_btn).setVisibility(getIntent().getBooleanExtra("EXTRA_CAPTURE_LOCAL", true) ? View.VISIBLE : View.GONE);

        // If permission is granted now, the 501 branch of onRequestPermissionsResult starts the
        // camera; if it is already held, onStart starts it.
        PermissionUtils.requestPermission(this, Manifest.permission.CAMERA, 501);
    }
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.handlePermissionResult(this, requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onPermissionAllowed() {
                // 501 is the camera request from onCreate and 502 is the storage request from the
                // gallery button.
                if (requestCode == 501){
                    zxingView.startCamera();
                    zxingView.startSpotAndShowRect();
                } else if (requestCode == 502) {
                    openGallery();
                }
            }

            @Override
            public void onPermissionDenied() {
                // Denying either permission closes the whole scanner, not only a camera denial.
                finish();
            }
        });
    }

    private boolean checkCameraPermission(){
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Without camera permission onStart does nothing, and the permission callback starts the
        // camera later.
        if (!checkCameraPermission()) {
            return;
        }
        zxingView.startCamera();

        zxingView.startSpotAndShowRect();
    }

    @Override
    protected void onStop() {
        // Stopped before super.onStop so the camera is released whenever the screen leaves the
        // foreground; onStart restarts it.
        zxingView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null){
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        // ZXingView is released after the dialog so nothing is left attached to the closing
        // window.
        zxingView.onDestroy();
        super.onDestroy();
    }

    private void vibrate2() {
        long curTime = System.currentTimeMillis();
        // For example, scans at 0 ms and 600 ms give one buzz, and a scan at 1200 ms buzzes again.
        if (curTime - lastVibrateTime < 1000) {
            return;
        }
        lastVibrateTime = curTime;

        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        vibrate2();

        // The result is handed on before zxingView.startSpot() is called.
        onScanResult(result);

        // Spotting resumes so further codes are detected; whether repeats are acted on is up to
        // the subclass.
        zxingView.startSpot();
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // 这里是通过修改提示文案来展示环境是否过暗的状态
        String tipText = zxingView.getScanBoxView().getTipText();
        // The darkness hint is appended to the current tip while the scene is dark and cut off
        // once it is bright again, so it never appears twice.
        String ambientBrightnessTip = AppState.getStringRes(R.string.auto_gen_stringid179);
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                zxingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                // Keeps only the text before the hint, so "Align code" plus the hint becomes
                // "Align code" again.
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                zxingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    @Override
    public void onScanQRCodeOpenCameraError() {
        ToastUtils.showToast(this, getString(R.string.error_open_camera));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qr_from_local_btn:
                // When requestPermission returns false the gallery opens at once; otherwise
                // opening waits for the 502 branch of the permission callback.
                if (!PermissionUtils.requestPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 502)){
                    openGallery();
                }
                break;
        }
    }

    private void openGallery(){
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Limits the picker to images stored on the device.
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(intent, 16);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 16 is the gallery pick; cancelled picks are ignored.
        if (requestCode == 16 && resultCode == RESULT_OK) {
            handleImageResult(data);
        }

        // Every result, including the gallery one, also goes to BarcodeRemoteHandler, which reacts
        // only to request code 112 from the sign result screen.
        BarcodeRemoteHandler.handleActivityResult(getContext(), requestCode, resultCode, data);
    }

    private void handleImageResult(Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String path = ImageCache.getPathFromUri(this, uri);
                // A path that FileUtil does not judge to be an image is dropped without a dialog
                // or a callback.
                if (FileUtil.isImageFile(path)) {
                    loadingDialog = LoadingDialog.show(getContext(), false);

                    // A cached path is answered synchronously, before this call returns; otherwise
                    // the callback runs on the main thread after the background decode.
                    QrCodeDecoder.getInstance().decode(path, new QrCodeDecoder.DecodeCallback() {
                        @Override
                        public void onDecoded(boolean hasCache, String result) {
                            // The isShowing check covers a dialog that was already dismissed.
                            if (loadingDialog != null && loadingDialog.isShowing()){
                                loadingDialog.dismiss();
                            }
                            onScanResult(result);
                        }

                    });
                }
            }
        }
    }

    /**
     * Hook for subclasses; a gallery decode that found no code passes null, or "" when the answer
     * comes from the cache.
     */
    protected void onScanResult(String result) {
    }

    /**
     * No remote events are handled at this level.
     */
    @Override
    public void onReceiveRemote(Remote r) {
    }
}
