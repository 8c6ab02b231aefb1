/*
 * Base screen for camera barcode scanning that subclasses finish by implementing onBarcodeDecoded.
 * onCreate builds the capture module with BarcodeImpl, gives it this activity and a result
 * callback, and attaches a callback to the preview surface. Later lifecycle events are forwarded
 * to the module. onResume opens the camera through initCamera2 only when surfaceCreated is already
 * true. A gallery image chosen through the local button is stored in pendingPath, and the next
 * initCamera2 call hands it to the module for decoding. Camera and storage permission requests use
 * codes 1 and 2, and the gallery pick uses request code 10.
 */
package im.yixin.b.qiye.module.barcode.activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.AlertMessageDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.util.Logger;
import im.yixin.plugin.barcode.contract.BarcodeCallback;
import im.yixin.plugin.barcode.contract.BarcodeCapture;
import im.yixin.plugin.barcode.contract.BarcodeResult;
import im.yixin.plugin.barcode.impl.BarcodeImpl;
import im.yixin.qiye.R;

public abstract class BarcodeCaptureActivity extends TActionBarActivity implements View.OnClickListener {

    /**
     * resumed is set true in onResume and false in onPause. surfaceCreated is only read in this
     * class, where onResume uses it to decide whether the camera can be opened right away.
     */
    boolean resumed;
    boolean surfaceCreated;

    /**
     * 扫描view
     */
    private View rootView;

    /**
     * Looked up again on every onResume, which also hands it the capture module so its onDraw can
     * read the framing rect.
     */
    ViewfinderView viewfinderView;

    private ProgressBar progressBar;

    /**
     * 扫码模块接口
     */
    BarcodeCapture barcodeCapture;

    /**
     * Path of a picked image waiting to be decoded. onActivityResult sets it only for an existing
     * file, and initCamera2 clears it just before decoding, so each pick is decoded at most once.
     */
    private String pendingPath;

    /**
     * 扫码结果回调
     */
    private BarcodeCallback callback = new BarcodeCaptureCallback(this);

    protected abstract void onBarcodeDecoded(BarcodeResult result);

    ViewTreeObserver.OnGlobalLayoutListener layoutListener
            = new CaptureLayoutListener(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rootView = View.inflate(this, R.layout.barcode_capture_layout, null);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.capture_btn_normal_292929)));

        setContentView(rootView);
        // The same listener instance is removed again in onDestroy.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        progressBar = (ProgressBar) findViewById(R.id.qrcode_progress_bar);

        // 是否显示从本地选择按钮
        findViewById(R.id.qr_from_local_btn).setOnClickListener(this);
        // The local-pick button is hidden only when the caller passes EXTRA_CAPTURE_LOCAL as
        // false. A missing extra counts as true.
        findViewById(R.id.qr_from_local_btn).setVisibility(getIntent().getBooleanExtra("EXTRA_CAPTURE_LOCAL",true)?View.VISIBLE:View.GONE);
        BarcodeImpl impl = new BarcodeImpl();
        barcodeCapture = impl.createBarcodeCapture();
        if (barcodeCapture == null) {
            Logger.e("BarcodeCaptureActivity", "unable to create barcode capture");
        }
        // Without a capture module nothing can scan, so the screen closes instead of wiring up the
        // preview.
        if (barcodeCapture == null) {
            finish();
        } else {
            barcodeCapture.setActivity(this);
            barcodeCapture.setCallback(callback);
            barcodeCapture.onCreate();

            SurfaceView surfaceView = ((SurfaceView) findViewById(R.id.preview_view));
            surfaceView.getHolder().addCallback(new PreviewSurfaceCallback(this));

            // Runtime permissions exist from API 23. The answer to request code 1 arrives in
            // onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
                }
            }
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so neither code is acted on.
        if (grantResults.length == 0) {
            return;
        }
        if (requestCode == 1) {
            // A value of 0 is PERMISSION_GRANTED. The explanation dialog appears only when the
            // system will not show its own rationale.
            if (grantResults[0] != 0) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    ConfirmDialog.showAlert(this,getString(R.string.can_not_use_camera), getString(R.string.camera_tip), null, false, new CameraPermissionDeniedListener(this));
                }
            }
        }
        if (requestCode == 2) {
            // A storage denial gets the same treatment. A grant opens the picker at once,
            // completing the button press that triggered the request.
            if (grantResults[0] != 0) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ConfirmDialog.showAlert(this,getString(R.string.can_not_use_sd), getString(R.string.sd_tip), null, false, new StoragePermissionDeniedListener(this));
                }
            } else {
                openGalleryPicker();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;

        // Resolving the picked image in onActivityResult happens before this runs. So when the
        // surface already exists, the initCamera2 call below also decodes that pending image.
        viewfinderView = ((ViewfinderView) findViewById(R.id.viewfinder_view));
        viewfinderView.barcodeCapture = barcodeCapture;
        showViewfinder();
        barcodeCapture.onResume();
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        if (surfaceCreated) {
            // resume时 surface已经创建好了 则直接调用initCamera
            initCamera2(surfaceHolder);
        }
    }

    @Override
    protected void onPause() {
        // The flag is cleared before the module pauses, while the view still belongs to a resumed
        // activity.
        resumed = false;
        barcodeCapture.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the case where onCreate finished early because no module could be
        // made.
        if (barcodeCapture != null) {
            barcodeCapture.onDestroy();
        }
        try {
            // removeOnGlobalLayoutListener exists only from API 16; older systems use the
            // deprecated name. Any exception is printed so that super.onDestroy still runs.
            if (VersionUtils.isSdkAtLeast(16)) {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            } else {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume down and volume up zoom by -1 and +1 steps and consume the key. Focus and camera
        // keys are consumed without any action, and all other keys go to the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                barcodeCapture.adjustZoom(-1);
                return true;
            case KeyEvent.KEYCODE_VOLUME_UP:
                barcodeCapture.adjustZoom(1);
                return true;
            // 如果是拍照按钮或是手机按键事件，则按键生效
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Throws if no holder is given. An already open camera is only logged; otherwise the camera is
     * opened. If opening throws while camera permission is granted, an error dialog is shown; a
     * denied permission is left to the permission dialog instead. In every case a pending image is
     * decoded afterwards.
     */
    void initCamera2(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (barcodeCapture.isOpen()) {
            Logger.d("BarcodeCaptureActivity", "initCamera() while already open -- late SurfaceView callback?");
        } else {
            try {
                barcodeCapture.open(surfaceHolder);
            } catch (Throwable throwable) {
                Log.w("BarcodeCaptureActivity", throwable);
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    AlertMessageDialog alert = new AlertMessageDialog(this, (byte) 0);
                    alert.setTitle(getString(R.string.error));
                    alert.setMessage(getString(R.string.qr_code_open_camera_error));
                    alert.addButton(getString(R.string.ok), -99999999, new OpenCameraErrorListener(this, alert));
                    // Cancelling the error dialog closes the scanner.
                    alert.setOnCancelListener(new FinishActivityListener(this));
                    alert.show();
                }
            }
        }
        if (!TextUtils.isEmpty(pendingPath)) {//pending decode
            // The field is cleared before decode so a later call cannot decode the same image
            // again.
            String path = pendingPath;
            pendingPath = null;
            barcodeCapture.decode(path);
        }
    }

    final void showViewfinder() {
        viewfinderView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.qr_from_local_btn:
                // Below API 23 storage access is granted at install, so the picker opens directly.
                // From 23 on, a missing grant is requested with code 2.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                    } else {
                        openGalleryPicker();
                    }
                } else {
                    openGalleryPicker();
                }
                break;
        }
    }

    /**
     * Asks for an image from external storage with ACTION_PICK. The result comes back to
     * onActivityResult under request code 10.
     */
    private void openGalleryPicker() {
        // 调用系统图库
        Intent intent;
        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // EXTRA_LOCAL_ONLY, available from API 11, asks the picker to offer only items already on
        // the device.
        if (Build.VERSION.SDK_INT >= 11) {
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        }
        startActivityForResult(intent, 10);
    }

    /**
     * INVISIBLE keeps the bar's layout space. The call does nothing if the bar was not found in
     * the layout.
     */
    protected final void setProgressVisible(boolean visible) {
        if (progressBar != null) {
            progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Closes the given activity both when the dialog is cancelled and when any of its buttons is
     * clicked.
     */
    public final class FinishActivityListener implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener {

        private final Activity activity;

        public FinishActivityListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void onCancel(DialogInterface dialogInterface) {
            activity.finish();
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            activity.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery pick that carries data is handled; anything else leaves
        // pendingPath unchanged.
        if (requestCode == 10 && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                String path = null;
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
                // The path is resolved in one of three ways. When the provider returns no cursor,
                // the URI's own path is used.
                if (cursor == null) {
                    path = uri.getPath();
                } else if (uri.toString().contains("content://com.android.providers.media.documents/document/image")) {// 文档提供者返回的图片地址, 取最后一个":"之后的id
                    // For example, a decoded URI ending in "image:42" yields the id "42", which is
                    // then matched against _id in the external images table.
                    String decoded = Uri.decode(uri.toString());
                    String imageId = decoded.substring(decoded.lastIndexOf(":") + 1);
                    Cursor cursor1 = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, " _id = ?",
                            new String[]{imageId}, null);
                    if (cursor1.moveToFirst()) {
                        path = cursor1.getString(cursor1.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                    if (!cursor1.isClosed())
                        cursor1.close();
                    if (!cursor.isClosed())
                        cursor.close();
                } else {
                    // For any other content URI, the path is the DATA column of the first row, and
                    // stays null if there are no rows.
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    }
                    if (!cursor.isClosed())
                        cursor.close();
                }
                // An empty path or a missing file leaves nothing pending, so no decode happens.
                if (!TextUtils.isEmpty(path) && FileUtil.isFileExists(path)) {
                    pendingPath = path;
                }
            }
        }
    }
}
