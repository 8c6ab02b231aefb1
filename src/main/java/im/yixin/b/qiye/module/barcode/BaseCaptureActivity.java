/*
 * Scans QR codes either with the camera through a ZXingView or from an image picked in the
 * gallery, and hands every decoded text to onQrResult, which subclasses override. The camera
 * permission is requested with code 3 in onCreate. The local-image button requests storage
 * permission with code 2 and opens the picker with request code 16. A denied permission for which
 * the system will show no rationale brings up a dialog whose button finishes the activity. The
 * scanner view's calls are tied to onStart, window focus changes, onStop and onDestroy.
 */
package im.yixin.b.qiye.module.barcode;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import im.yixin.qiye.common.content.Remote;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.CommonDialog;
import im.yixin.qiye.R;

public class BaseCaptureActivity extends TActionBarActivity implements View.OnClickListener, QRCodeView.Delegate {
    /**
     * Assigned in onCreate; every lifecycle method below dereferences it without a null check.
     */
    private ZXingView scannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // keep the screen on while scanning
        getWindow().addFlags(128);
        setContentView(R.layout.barcode_capture_layout);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.capture_btn_normal_292929)));
        this.scannerView = (ZXingView) findViewById(R.id.zxingview);
        this.scannerView.setDelegate(this);
        findViewById(R.id.qr_from_local_btn).setOnClickListener(this);
        // A missing extra defaults to true, so the local-image button is shown unless the caller
        // passes false.
        findViewById(R.id.qr_from_local_btn).setVisibility(getIntent().getBooleanExtra("EXTRA_CAPTURE_LOCAL", true) ? View.VISIBLE : View.GONE);
        // The result arrives in onRequestPermissionsResult under request code 3.
        PermissionUtils.requestPermission(this, "android.permission.CAMERA", 3);
    }

    @Override
    public void onReceiveRemote(Remote r) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 3) {
            // A value of 0 is PERMISSION_GRANTED, so any other value means the camera was refused.
            if (grantResults[0] != 0) {
                // The dialog appears only when the system will not show a rationale; otherwise the
                // activity stays open without the camera.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.CAMERA")) {
                    CommonDialog.show(this, getString(R.string.can_not_use_camera), getString(R.string.camera_tip), null, false, new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            BaseCaptureActivity.this.finish();
                        }
                    });
                }
            }
        }
        // Code 2 comes from the local-image button; a grant continues straight to the gallery.
        if (requestCode == 2) {
            if (grantResults[0] != 0) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    CommonDialog.show(this, getString(R.string.can_not_use_sd), getString(R.string.sd_tip), null, false, new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            BaseCaptureActivity.this.finish();
                        }
                    });
                }
            } else {
                openGallery();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.scannerView.b();
        this.scannerView.a();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            this.scannerView.d();
        } else {
            this.scannerView.e();
        }
    }

    @Override
    protected void onStop() {
        // The scanner view is called before super.onStop here, and likewise before super.onDestroy
        // below.
        this.scannerView.c();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        this.scannerView.f();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // swallow volume, camera and focus keys
        switch (keyCode) {
            // Key codes 24, 25, 27 and 80 are volume up, volume down, camera and focus; returning
            // true consumes them.
            case 24:
            case 25:
            case 27:
            case 80:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public final void onScanQRCodeSuccess(String result) {
        ((Vibrator) getSystemService("vibrator")).vibrate(200);
        onQrResult(result);
    }

    @Override
    public final void onScanQRCodeOpenCameraError() {
        ToastUtils.showToast(this, getString(R.string.error_open_camera));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qr_from_local_btn:
                // A false return leads straight to the gallery; on true the gallery opens later
                // from onRequestPermissionsResult with code 2.
                if (!PermissionUtils.requestPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE", 2)) {
                    openGallery();
                    return;
                }
                return;
            default:
                return;
        }
    }

    private void openGallery() {
        Intent i = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Asks the picker to offer only images stored on the device.
        i.putExtra("android.intent.extra.LOCAL_ONLY", true);
        startActivityForResult(i, 16);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is RESULT_OK; a cancelled pick or missing data does nothing.
        if (requestCode == 16 && resultCode == -1 && data != null) {
            Uri selectedImage = data.getData();
            if (selectedImage != null) {
                String picPath;
                // The _data column holds the file path of a media row.
                Cursor cursor = getContentResolver().query(selectedImage, new String[]{"_data"}, null, null, null);
                // With no cursor, the path part of the URI is used as the file path.
                if (cursor == null) {
                    picPath = selectedImage.getPath();
                } else if (selectedImage.toString().contains("content://com.android.providers.media.documents/document/image")) {
                    // documents provider URIs carry the image id after the last ':'
                    String wholeID = Uri.decode(selectedImage.toString());
                    String id = wholeID.substring(wholeID.lastIndexOf(":") + 1);
                    // Example: a decoded URI ending in image:42 gives id 42, which selects that
                    // row from the external images table.
                    Cursor imageCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, " _id = ?", new String[]{id}, null);
                    // When no row matches, the path falls back to the URI's own path.
                    picPath = imageCursor.moveToFirst() ? imageCursor.getString(imageCursor.getColumnIndexOrThrow("_data")) : selectedImage.getPath();
                    if (!imageCursor.isClosed()) {
                        imageCursor.close();
                    }
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                } else {
                    // Reads the path from the first row of the original query, or uses the URI
                    // path when the cursor is empty.
                    picPath = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow("_data")) : selectedImage.getPath();
                    if (!cursor.isClosed()) {
                        cursor.close();
                    }
                }
                // Decoding runs only when a file exists at the resolved path; otherwise the pick
                // is silently ignored.
                if (FileUtils.exists(picPath)) {
                    QrCodeHelper.Holder holder = null;
                    holder.INSTANCE.decodeFile(picPath, new QrCodeHelper.DecodeCallback() {
                        @Override
                        public final void onDecoded(boolean isSuccess, String str) {
                            // The text is forwarded whatever isSuccess says, so onQrResult can
                            // receive the result of a failed decode.
                            BaseCaptureActivity.this.onQrResult(str);
                        }
                    });
                }
            }
        }
    }

    /**
     * Does nothing by default; subclasses override it to act on scan text from both the camera and
     * the gallery.
     */
    protected void onQrResult(String text) {
    }
}
