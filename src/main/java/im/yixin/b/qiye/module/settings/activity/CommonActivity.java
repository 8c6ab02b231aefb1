/*
 * General settings screen with a clear-cache row and an "always remind" switch. A tap on the cache
 * row goes through SettingItem's listener to onItemClick, which asks for confirmation. Confirming
 * runs cleanSession, which totals three storage directories, empties them and reports the freed
 * size. A total under 0.1 MB gives a toast; anything larger gives a result dialog. The switch
 * reads and writes FNPreferences.URGE directly.
 */
package im.yixin.b.qiye.module.settings.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.b.qiye.common.ui.views.dialog.LoadingDialog;
import im.yixin.b.qiye.common.ui.views.widget.SwitchButton;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.common.storage.StorageDirs;
import im.yixin.qiye.common.util2.ToastUtils;
import im.yixin.b.qiye.model.dao.preferences.FNPreferences;
import im.yixin.qiye.R;

public class CommonActivity extends TActionBarActivity {

    /**
     * This wraps the clear-cache row view, found by its id in initViews.
     */
    SettingItem commonItem;

    // 总是提醒开关
    private SwitchButton urgeSwitch;

    public static void start(Context context) {
        context.startActivity(new Intent(context, CommonActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        initViews();
    }

    @Override
    public void onReceiveRemote(Remote remote) {

    }

    private void initViews() {
        setTitle(R.string.settings_common);

        // 清理缓存
        commonItem = new SettingItem(findViewById(R.id.item_setting_common_1));
        // Mode 1 shows the arrow and makes the whole row clickable; mode 0 would show a toggle
        // instead.
        commonItem.setMode(1);
        commonItem.setTitle3(this, R.string.settings_common_cleancache);
        commonItem.setVisible(true);

        urgeSwitch = findView(R.id.urge_setting);
        initUrgeSwitch();
    }

    private void initUrgeSwitch() {
        // If the layout has no switch view, setup is skipped without error.
        if (urgeSwitch == null)
            return;

        // The switch defaults to on when no value has been stored yet.
        boolean status = FNPreferences.URGE.getBoolean(true);
        urgeSwitch.setChecked(status);
        urgeSwitch.setOnChangedListener(new SwitchButton.OnChangeListener() {

            @Override
            public void OnChanged(View v, boolean checkState) {
                // Each toggle is saved right away, with no confirm step.
                FNPreferences.URGE.put(checkState);
            }
        });
    }

    private void showCleanConfirm() {
        ConfirmDialog.ConfirmListener listener = new ConfirmDialog.ConfirmListener() {

            @Override
            public void doOkAction() {
                cleanSession();
            }

            @Override
            public void doCancelAction() {
            }
        };

        // Only the OK action runs cleanSession; cancelling does nothing.
        ConfirmDialog dialog = ConfirmDialog.create(this,
                getString(R.string.setting_clean_session_title), getString(R.string.setting_clean_session_msg),
                getString(R.string.setting_clean_session_ok), getString(R.string.setting_clean_session_cancel), true,
                listener);

        dialog.show();

    }

    private void showCleanResult(String result) {
        // The freed-size text is formatted into the message string.
        ConfirmDialog.create(this, getString(R.string.setting_clean_title), getString(R.string.setting_clean_msg, result),
                getString(R.string.setting_clean_ok), false, null).show();
    }

    /**
     * The loading dialog is shown and dismissed around a synchronous size calculation and
     * deletion on the calling thread.
     */
    private void cleanSession() {
        // setCanceledOnTouchOutside(false) keeps taps outside the dialog from closing it while
        // cleaning.
        LoadingDialog.show(this, getString(R.string.setting_clean_session_doing),
                false, null).setCanceledOnTouchOutside(false);

        // The size is measured before deleting, because the directories are empty afterwards. The
        // reported figure is the total before cleaning, and the three directories themselves are
        // kept.
        float size = calculateCacheSize();
        deleteDirContents(StorageDirs.getFileDir());
        deleteDirContents(StorageDirs.getImageDir());
        deleteDirContents(StorageDirs.getSdkDir());

        LoadingDialog.dismiss();

        float cacheSize = bytesToMb(size);
        // For example, 52428 bytes is about 0.05 MB and gives the toast, while 1572864 bytes is
        // 1.5 MB and shows "1.5MB" in the dialog.
        if (cacheSize < 0.1) {
            ToastUtils.showToast(this, R.string.setting_clean_session_over);
        } else {
            showCleanResult(formatSize(cacheSize));
        }

    }

    /**
     * 计算缓存大小
     */
    private float calculateCacheSize() {
        float size = 0f;

        String sdkDir = StorageDirs.getSdkDir();
        String imageDir = StorageDirs.getImageDir();
        String sessionDir = StorageDirs.getFileDir();

        size += FileUtil.getDirectorySize(sessionDir);
        size += FileUtil.getDirectorySize(imageDir);
        size += FileUtil.getDirectorySize(sdkDir);

        return size;
    }

    private void deleteDirContents(String path) {
        // A null path, or a directory that is missing or unreadable, makes listFiles return null,
        // so nothing happens. Subdirectories are emptied first because File.delete only removes a
        // directory once it is empty.
        File[] files = path == null ? null : new File(path).listFiles();
        if (files == null)
            return;
        for (File f : files) {
            if (f.isDirectory())
                deleteDirContents(f.getPath());
            f.delete();
        }
    }

    private String formatSize(float memorySize) {
        // The number is rounded to one decimal using the default locale's separator. For example,
        // 2.345 becomes "2.3MB".
        String dd = String.format("%.1f", memorySize) + "MB";
        return dd;
    }

    private void onItemClick(View v) {
        // Only the clear-cache row has a case; any other id is ignored.
        switch (v.getId()) {
            case R.id.item_setting_common_1: {
                showCleanConfirm();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 将byte convert to M
     */
    private float bytesToMb(float bytes) {
        // There are 1048576 bytes per MB, so 3145728 bytes gives 3.0.
        return bytes / (1024 * 1024);
    }

    /**
     * Mode-0 SettingItem toggles land here, and it takes no action.
     */
    private void onToggleChanged(View v, boolean checkState) {
    }

    /**
     * A settings row holder, not static, so it can use the activity's resources and click
     * handlers. bindViews needs item_title, iv_right and setting_item_toggle inside the row.
     * setMode uses the toggle and arrow without null checks.
     */
    public class SettingItem {
        public View itemView;
        public TextView titleView;
        public ImageView arrowView;
        public SwitchButton toggleView;

        public SettingItem(View itemView) {
            this.itemView = itemView;
            bindViews();
        }

        private void bindViews() {
            this.titleView = (TextView) itemView.findViewById(R.id.item_title);
            this.titleView.setTextColor(getResources().getColor(R.color.color_black_111111));
            this.arrowView = (ImageView) itemView.findViewById(R.id.iv_right);
            this.toggleView = (SwitchButton) itemView.findViewById(R.id.setting_item_toggle);
        }

        /**
         * The first parameter is the context used to resolve the string resource, despite its
         * name.
         */
        public void setTitle3(Context titleColor, int title) {
            this.titleView.setText(titleColor.getResources().getString(title));
        }

        public void setVisible(boolean b) {
            itemView.setVisibility(b ? View.VISIBLE : View.GONE);
        }

        public void setMode(int mode) {
            // Modes other than 0 and 1 leave the row unchanged.
            switch (mode) {

                case 0:
                    this.toggleView.setVisibility(View.VISIBLE);
                    this.toggleView.setOnChangedListener(new SwitchButton.OnChangeListener() {

                        @Override
                        public void OnChanged(View v, boolean checkState) {
                            onToggleChanged(itemView, checkState);
                        }
                    });
                    this.arrowView.setVisibility(View.GONE);
                    break;
                case 1:
                    this.arrowView.setVisibility(View.VISIBLE);
                    this.toggleView.setVisibility(View.GONE);
                    // The listener is on the row itself, so onItemClick receives the row's id,
                    // R.id.item_setting_common_1.
                    this.itemView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onItemClick(v);

                        }
                    });
                    break;

            }
        }
    }
}
