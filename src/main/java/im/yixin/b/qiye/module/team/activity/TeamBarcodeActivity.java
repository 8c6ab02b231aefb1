/*
 * Shows a team's QR code fetched from the server and lets users save it as a PNG or, when admin,
 * reset it. onCreate reads the Team and admin flag, binds views, adds the right button that opens
 * the action sheet, builds the sheet, then requests the code. The HTTP result arrives as remote
 * action 2021, where the code URL is drawn into a 150dp bitmap. Reset asks for confirmation, calls
 * resetQRCode, and requests a fresh code after a successful 2022 result. Saving checks the storage
 * permission first; if a request had to be made, saving resumes from onRequestPermissionsResult.
 */
package im.yixin.b.qiye.module.team.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.netease.nimlib.sdk.team.model.Team;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ActionSheetDialog;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.file.FileUtils;
import im.yixin.qiye.common.util2.ActionBarHelper;
import im.yixin.qiye.common.util2.DensityUtils;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.qiye.common.storage.StorageManager;
import im.yixin.b.qiye.common.util.text.StringUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.module.barcode.BarcodeEncoder;
import im.yixin.b.qiye.module.team.display.TeamNameFormatter;
import im.yixin.b.qiye.network.http.FNHttpClient;
import im.yixin.b.qiye.network.http.code.HttpResHintUtils;
import im.yixin.b.qiye.network.http.res.GetQRCodeResInfo;
import im.yixin.b.qiye.network.http.trans.GetQRCodeTrans;
import im.yixin.b.qiye.network.http.trans.ResetQRTrans;
import im.yixin.qiye.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

public class TeamBarcodeActivity extends TActionBarActivity implements View.OnClickListener{

    private Team team;
    private boolean isAdmin;
    private TextView teamNameView;
    private ImageView barcodeView;
    private RelativeLayout barcodeLayout;
    private TextView tipView;
    /**
     * Set only when a code was fetched successfully.
     */
    private Bitmap barcodeBitmap;
    /**
     * Built once in initMenu; the reset entry exists only if isAdmin was true at that time.
     */
    private ActionSheetDialog popupMenu;

    public static void start(Context context, Team team, boolean isAdmin) {
        Intent intent = new Intent(context, TeamBarcodeActivity.class);
        intent.putExtra("EXTRA_DATA", team);
        intent.putExtra("EXTRA_IS_ADMIN", isAdmin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team_barcode);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_394052)));
        // readIntent must come first: initViews reads the team name and initMenu reads isAdmin.
        readIntent();
        initViews();
        initRightButton();
        initMenu();
        requestBarcode();
    }

    /**
     * The server's answer is delivered later through onReceiveRemote as action 2021.
     */
    private void requestBarcode() {
        // 请求二维码
        FNHttpClient.getQRCode(team.getId());
    }

    private void initRightButton() {
        View rightBtn = ActionBarHelper.inflateRightButton(this, R.layout.action_right_img_button);
        rightBtn.setOnClickListener(this);
    }


    private void initViews() {
        teamNameView = (TextView) findView(R.id.team_name);
        barcodeView = (ImageView) findView(R.id.iv_barcode);

        teamNameView.setText(TeamNameFormatter.getTeamNameOrMembers(team));

        barcodeLayout = (RelativeLayout) findView(R.id.barcode_layout);
        tipView = (TextView)findView(R.id.tv_barcode);
    }

    private void readIntent() {
        team = (Team) getIntent().getSerializableExtra("EXTRA_DATA");
        isAdmin = getIntent().getBooleanExtra("EXTRA_IS_ADMIN", false);
    }

    private void initMenu() {
        popupMenu = new ActionSheetDialog(this);
        popupMenu.addItem(R.string.team_save_in_phone, new ActionSheetDialog.ActionItemListener() {

            @Override
            public void onClick() {
                // checkStoragePermission returns true when it had to ask, so the save happens here
                // only when access is already granted; otherwise it continues after the permission
                // result.
                if (!checkStoragePermission()) {
                    saveBarcode();
                }
            }
        });

        if (isAdmin) {
            popupMenu.addItem(R.string.team_reset_barcode, new ActionSheetDialog.ActionItemListener() {
                @Override
                public void onClick() {
                    resetBarcode();
                }
            });
        }
    }

    // 无存储权限时发起申请并返回 true
    private boolean checkStoragePermission() {
        // Below API 23 the permission is granted at install, so false is returned and the save
        // proceeds directly.
        if (VersionUtils.isAtLeastApi(23)) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean perm = permissionCheck == PackageManager.PERMISSION_GRANTED;
            if (!perm) {
                // Request code 1 for a single permission; the result handler reads only
                // grantResults[0].
                ActivityCompat.requestPermissions(TeamBarcodeActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // An empty result array means the request was interrupted, so nothing is saved.
        if (grantResults.length == 0) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // The request code is not compared; this class issues only one permission request.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveBarcode();
        } else {
            showPermissionDialog(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.can_not_use_sd),
                    getString(R.string.sd_tip));
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void showPermissionDialog(String permission, String title, String tip) {
        // The notice appears only when Android will not show a rationale, for example after the
        // user chose not to be asked again. A plain first denial shows nothing.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            ConfirmDialog.showNotice(this, title, tip, AppState.getStringRes(R.string.iknow), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }

    @Override
    public void onReceiveRemote(Remote remote) {
        switch (remote.getAction()) {
            // 请求到二维码
            case 2021: {
                // Hides the tip at the start of both branches; the failure branch shows it again.
                tipView.setVisibility(View.GONE);
                GetQRCodeTrans trans = (GetQRCodeTrans) remote.getPayload();
                HttpResHintUtils.showHint(this, trans);
                if (trans.isSuccess()) {
                    GetQRCodeResInfo resInfo = (GetQRCodeResInfo) trans.getResData();
                    String code = resInfo.getCodeUrl();
                    // Draws the returned code URL as a 150dp square, black on white.
                    barcodeBitmap = BarcodeEncoder.encode(code, DensityUtils.dpToPx(150.0F), Color.BLACK, Color.WHITE);
                    barcodeView.setImageBitmap(barcodeBitmap);
                    tipView.setVisibility(View.GONE);
                } else {
                    // 生成二维码异常时显示此图片
                    barcodeView.setImageResource(R.drawable.barcode_failed);
                    tipView.setText(AppState.getStringRes(R.string.auto_gen_stringid318));
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setTextColor(getResources().getColor(R.color.color_ff5151));
                    ToastUtils.showToast(this, AppState.getStringRes(R.string.auto_gen_stringid319));
                }
                break;
            }
            // 重置二维码结果
            case 2022: {
                ResetQRTrans trans = (ResetQRTrans) remote.getPayload();
                HttpResHintUtils.showHint(this, trans);
                if (trans.isSuccess()) {
                    ToastUtils.showToast(this, getString(R.string.team_reset_code_success));
                    // After a successful reset the new code is fetched through the same 2021 path.
                    requestBarcode();
                }
                break;
            }
            // 群组信息变更
            case 10005: {
                // Re-formats the name from the Team object held since readIntent.
                teamNameView.setText(TeamNameFormatter.getTeamNameOrMembers(team));
                break;
            }
        }
    }

    private void resetBarcode() {
        ConfirmDialog.create(this, null,
                getString(R.string.team_reset_code_tip), true,
                new ConfirmDialog.ConfirmListener() {
                    @Override
                    public void doOkAction() {
                        FNHttpClient.resetQRCode(team.getId());
                    }

                    @Override
                    public void doCancelAction() {
                    }
                }).show();
    }


    @Override
    public void onClick(View v) {
        // Opens the action sheet built in initMenu.
        if (popupMenu != null) {
            popupMenu.show();
        }
    }

    private void saveBarcode() {
        String dir = StorageManager.buildWorkDir(false);
        // Without a work directory nothing is written and the failure toast is shown.
        if (StringUtils.isEmpty(dir)) {
            ToastUtils.showToast(this, getString(R.string.team_code_save_fail));
            return;
        }

        // A random file name means repeated saves never overwrite each other.
        File file = FileUtils.getFile(dir + "/" + createFileName());
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            // 生成整个布局的bitmap
            Bitmap bitmap = viewToBitmap(barcodeLayout);
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
            }
            bos.flush();
            bos.close();
            ToastUtils.showToast(this, AppState.getFormattedString(R.string.auto_gen_stringid320, dir));
            // Notifies the media scanner so the PNG becomes visible to gallery apps.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.getAbsolutePath()));
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, getString(R.string.team_code_save_fail));
        } finally {
            // Also closes the stream when an exception skipped the close inside try; errors from
            // close are ignored.
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Copies the drawing cache because the cache is released in finally once caching is disabled.
     * Returns null on any exception, for example when the cache bitmap is null and createBitmap
     * throws.
     */
    public static Bitmap viewToBitmap(View view) {
        try {
            //开启Cache
            view.setDrawingCacheEnabled(true);
            view.buildDrawingCache();
            //获取缓存图像
            Bitmap cacheBitmap = view.getDrawingCache();
            //创建一个Bitmap的拷贝
            Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
            return bitmap;
        } catch (Exception e) {
            return null;
        } finally {
            //释放资源
            view.setDrawingCacheEnabled(false);
        }
    }

    public String createFileName() {
        // 随机生成文件名
        String fileName = "qr_code_" + UUID.randomUUID() + ".png";
        return fileName;
    }
}
