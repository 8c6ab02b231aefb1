/*
 * Plus-menu action that opens a single-file picker in a chat. On Android M and above it first
 * requests read-storage permission under code 500 and opens the picker only when no request was
 * needed. The grant result comes back through onRequestPermissionsResult, which either opens the
 * picker or shows a dialog leading to the app settings. Below M the picker opens directly.
 */
package im.yixin.b.qiye.module.session.plusmenu;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util.PermissionUtils;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.b.qiye.module.clouddisk.activity.FilesPickerActivity;
import im.yixin.b.qiye.module.team.cache.TeamCache;
import im.yixin.qiye.R;

/**
 * Plus菜单项：文件
 */
public class FilePickerItem extends SessionAction {
    /**
     * Sent as the fileMaxCount extra, so the picker takes one file.
     */
    private final static int FILE_PICKER_LIMIT_MAX = 1;

    public FilePickerItem() {
        super(R.drawable.action_input_add_file, R.string.input_panel_file);
    }

    @Override
    public void onClick() {
        // Unlike the other items, super.onClick is not called up front; removeNewIndicator calls
        // it only just before the picker opens.
        if (VersionUtils.isAtLeast(Build.VERSION_CODES.M)) {
            boolean needRequest = PermissionUtils.requestPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE, 500);
            if (!needRequest) {
                removeNewIndicator();
                startFilesPicker();
            }
        } else {
            removeNewIndicator();
            startFilesPicker();
        }
    }

    private void startFilesPicker() {
        Intent filesPickerIntent = new Intent();
        filesPickerIntent.setClass(getActivity(), FilesPickerActivity.class);
        filesPickerIntent.putExtra("fileMaxCount", FILE_PICKER_LIMIT_MAX);
        // Team chats also send the cached team under the key team; other session types send no
        // team.
        if (SessionTypeEnum.Team == getContainer().sessionType) {
            filesPickerIntent.putExtra("team", TeamCache.getInstance().getTeam(getContainer().sessionId));
        }
        getActivity().startActivityForResult(filesPickerIntent, 1021);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first grant entry is checked and the request code is not compared, so any
        // result forwarded here opens the picker when its first entry is granted.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            removeNewIndicator();
            startFilesPicker();
        } else {
            ConfirmDialog.showDialog(getActivity(), R.string.permission_dialog_title, R.string.open_ablum_permission, R.string.login_kickout_ok, true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VersionUtils.openAppSettings(getActivity());
                }
            });
        }
    }

    /**
     * Runs the base SessionAction click handling instead of changing any view here.
     */
    private void removeNewIndicator() {
        super.onClick();
    }
}
