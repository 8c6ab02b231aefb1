/*
 * Shows an avatar at full size and, when the profile is the user's own, lets them replace it.
 * start() passes the image URL and an own-profile flag as extras, and onCreate reads them, loads
 * the image and builds two action sheets. A long press offers to save the shown image as a PNG,
 * and the replace button offers camera or album picking. Each menu action first checks a runtime
 * permission; if a request has to be made, onRequestPermissionsResult resumes the same action by
 * request code 1, 2 or 3. A picked file goes to ProfileUtils.uploadAvatar, and a remote event with
 * action 2011 closes the screen.
 */
package im.yixin.b.qiye.module.me.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import im.yixin.qiye.common.content.Remote;
import im.yixin.b.qiye.common.media.picker.PickerLauncher;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.widget.EqualsWHImageView;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.app.qiye.model.state.ImageLoaderHelper;
import im.yixin.qiye.module.me.ProfileUtils;
import im.yixin.b.qiye.network.http.code.FNHttpResCodeUtil;
import im.yixin.b.qiye.network.http.trans.UpdateUserInfoTrans;
import im.yixin.qiye.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * 显示头像详情、更换头像界面
 */

public class ShowHeadImageActivity extends TActionBarActivity implements View.OnClickListener {
    private EqualsWHImageView headImage;
    private View replaceButton;
    /**
     * Long-press menu on the avatar: save to device or cancel.
     */
    private ActionSheetDialog headMenu;
    /**
     * Menu opened by the replace button: take a photo or choose from the album.
     */
    private ActionSheetDialog photoMenu;
    /**
     * Own-profile flag; when false the replace button is hidden, so the photo menu can't be
     * reached.
     */
    private boolean isMyself;

    private String imageUrl;

    /**
     * The extra keys written here must match the ones readExtras reads back.
     */
    public static void start(Context context, String url, boolean isMyself) {
        Intent intent = new Intent(context, ShowHeadImageActivity.class);
        intent.putExtra("EXTRA_URL", url);
        intent.putExtra("EXTRA_IS_MYSELF", isMyself);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // readExtras has to run before initViews, which uses both isMyself and imageUrl.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_head);
        readExtras();
        initViews();
        initMenus();
    }

    private void initMenus() {
        headMenu = new ActionSheetDialog(this);
        headMenu.addItem(AppState.getStringRes(R.string.save_to_device), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                // A true result means a permission request was just issued, so the save is resumed
                // later under request code 1. Otherwise the PNG encode and file write run on a new
                // thread, off the UI thread.
                if (!requestPermissionIfNeeded(Manifest.permission.WRITE_EXTERNAL_STORAGE, 1)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            saveImageToDevice();
                        }
                    }).start();
                }
            }
        });

        // The cancel entry has no action of its own.
        headMenu.addItem(AppState.getStringRes(R.string.cancel), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {

            }
        });

        photoMenu = new ActionSheetDialog(this);
        photoMenu.addItem(AppState.getStringRes(R.string.op_take_photo),  new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                //拍照
                if (!requestPermissionIfNeeded(Manifest.permission.CAMERA, 2)) {
                    pickImage(false);
                }
            }
        });
        photoMenu.addItem(AppState.getStringRes(R.string.choose_from_photo_album), new ActionSheetDialog.ActionItemListener() {
            @Override
            public void onClick() {
                // Request code 3 ties a storage permission grant back to pickImage(true) for the
                // album.
                if (!requestPermissionIfNeeded(Manifest.permission.WRITE_EXTERNAL_STORAGE, 3)) {
                    pickImage(true);
                }
            }
        });
    }

    private void readExtras() {
        // A missing URL gives null, which the showImageForEmptyUri option turns into the default
        // head drawable.
        this.imageUrl = getIntent().getStringExtra("EXTRA_URL");
        this.isMyself = getIntent().getBooleanExtra("EXTRA_IS_MYSELF", false);
    }

    private void initViews() {
        headImage = (EqualsWHImageView)findViewById(R.id.image);
        replaceButton = findViewById(R.id.btn_replace);
        // Others' avatars hide the button, and a GONE view gets no clicks, so setting its listener
        // below is harmless.
        if (!isMyself) {
            replaceButton.setVisibility(View.GONE);
        }
        replaceButton.setOnClickListener(this);
        headImage.setOnClickListener(this);
        // A tap on the image or on the area around it closes the screen, as handled in onClick.
        findViewById(R.id.content_view).setOnClickListener(this);

        headImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no click (which would finish the
                // activity) fires afterwards.
                headMenu.show();
                return true;
            }
        });

        DisplayImageOptions options = buildImageOptions();
        ImageLoaderHelper.display(imageUrl, headImage, options);
    }

    private DisplayImageOptions buildImageOptions() {
        // One placeholder covers loading, failure and an empty URI. RGB_565 stores 2 bytes per
        // pixel with no alpha, half of ARGB_8888.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_card_head)
                .showImageOnFail(R.drawable.default_card_head)
                .showImageForEmptyUri(R.drawable.default_card_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    private void pickImage(boolean gallery) {
        PickerLauncher.PickerOptions options = new PickerLauncher.PickerOptions();
        // The picker crops to a 750x750 square before returning.
        options.needCrop = true;
        options.titleResId = R.string.set_head_image;
        options.multiSelect = false;
        options.outputX = 750;
        options.outputY = 750;

        if (gallery) {
            // Both camera and album use request code 1, which onActivityResult matches to start
            // the upload.
            PickerLauncher.pickImageWithOptions(this, 1, options);
        } else {
            PickerLauncher.pickFromCamera(this, 1, options);
        }
    }

    private void saveImageToDevice() {
        // The file is named by plain concatenation, workDir + UUID + ".png", so it lands inside
        // the directory only if workDir ends with a separator.
        String wordDir = StorageManager.getWorkDir();
        if (StringUtils.isEmpty(wordDir)) {
            ToastUtils.showToast(this, AppState.getStringRes(R.string.download_file_save_failed));
            return;
        }
        File pngFile = FileUtils.createFile(wordDir + UUID.randomUUID() + ".png");

        OutputStream buffer_o = null;
        try {
            buffer_o = new BufferedOutputStream(new FileOutputStream(pngFile));

            // Re-encodes whatever headImage currently draws rather than fetching imageUrl again.
            Bitmap bitmap = captureBitmap(headImage);
            if (bitmap != null) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, buffer_o);
                buffer_o.flush();
                buffer_o.close();
                ToastUtils.showToast(this, AppState.getStringRes(R.string.auto_gen_stringid209));
                // The media-scan broadcast makes the new file show up in gallery apps.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
                        .parse("file://" + pngFile.getAbsolutePath())));
            } else {
                buffer_o.flush();
                buffer_o.close();
                ToastUtils.showToast(this, AppState.getStringRes(R.string.download_file_save_failed));
            }

        } catch (Exception e1) {
            // Any failure opening the file or writing closes the stream if it was opened, then
            // shows the same save-failed toast.
            e1.printStackTrace();
            if (buffer_o != null) {
                try {
                    buffer_o.close();
                } catch (Exception ignored) {
                }
            }
            ToastUtils.showToast(this, AppState.getStringRes(R.string.download_file_save_failed));
        }
    }

    private boolean requestPermissionIfNeeded(String permission, int requestCode) {

        // Below API 23 permissions are granted at install time, so this returns false and the
        // caller goes ahead at once. It returns true only after issuing a request.
        if (VersionUtils.isAtLeastSdk(Build.VERSION_CODES.M) && ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An interrupted request delivers empty results, and then no action is resumed.
        if (grantResults.length == 0) {
            return;
        }
        // Only the first result is read because every request here asks for exactly one
        // permission.
        boolean granted = grantResults[0] == PackageManager.PERMISSION_GRANTED;

        switch (requestCode) {
            case 1:
                if (!granted) {
                    showPermissionDeniedDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            getString(R.string.can_not_use_sd), getString(R.string.sd_tip));
                    return;
                }
                // Resumes the save on this callback's thread, where the menu path used a worker
                // thread.
                saveImageToDevice();
                break;

            case 2:
                if (!granted) {
                    showPermissionDeniedDialog(Manifest.permission.CAMERA,
                            getString(R.string.can_not_use_camera), getString(R.string.camera_tip));
                    return;
                }
                pickImage(false);
                break;
            case 3:
                if (!granted) {
                    showPermissionDeniedDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            getString(R.string.can_not_use_sd), getString(R.string.sd_tip));
                    return;
                }
                pickImage(true);
                break;
            default:
                break;
        }
    }

    public void showPermissionDeniedDialog(String permission, String title, String desc) {
        // The dialog appears only when the system would show no rationale. After a denial that
        // usually means the user chose not to be asked again, so the dialog just explains the
        // limit with one acknowledge button.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ConfirmDialog.show(this, title, desc, AppState.getStringRes(R.string.iknow), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    /**
     * Turns on the drawing cache, copies it with createBitmap so the result outlives the cache,
     * and always turns the cache off in finally. Any exception gives null, for example a view with
     * no size whose cache is null.
     */
    public static Bitmap captureBitmap(View v) {
        try {
            // 开启cache
            v.setDrawingCacheEnabled(true);
            v.buildDrawingCache();
            Bitmap bitmap = Bitmap.createBitmap(v.getDrawingCache());
            return bitmap;
        } catch (Exception e) {

        } finally {
            // 这里关闭cache
            v.setDrawingCacheEnabled(false);
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the picker, whose result carries the cropped image path under
        // "file_path".
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            String result = data.getStringExtra("file_path");
            ProfileUtils.uploadAvatar(this, result);
        }
    }


    @Override
    public void onReceiveRemote(Remote remote) {
        // result of the user info update
        if (remote.getAction() == 2011) {
            LoadingDialog.dismiss();
            // The action 2011 payload is cast to UpdateUserInfoTrans. A failure shows a
            // server-derived hint with a fallback string, and the screen closes either way.
            UpdateUserInfoTrans response = (UpdateUserInfoTrans) remote.getPayload();
            if (!response.isSuccess()) {
                ToastUtils.showToast(this,FNHttpResCodeUtil.getHint(response.getAction(), response.getResCode(),
                        response.getResMsg(), AppState.getStringRes(R.string.auto_gen_stringid210)));
            }
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The replace button opens the photo menu, and a tap on the content or the image closes
        // the screen.
        switch (v.getId()) {
            case R.id.btn_replace:
                // 替换头像
                photoMenu.show();
                break;
            case R.id.content_view:
            case R.id.image:
                finish();
                break;
        }
    }
}
