/*
 * Album entry of the plus menu. It reuses ImagePickerAction's picker setup and result handling and
 * supplies only how the picker opens. From Android M on, it first checks read-storage permission.
 * When that permission is missing it requests it and stops. The permission callback then reopens
 * the picker with the request code and options the base class stored before calling openPicker.
 */
package im.yixin.b.qiye.module.session.plusmenu;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.core.app.ActivityCompat;

import im.yixin.b.qiye.common.media.picker.PickerLauncher;
import im.yixin.b.qiye.common.tracking.Analytics;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.qiye.R;

/***
 * 相册
 */

public class AlbumAction extends ImagePickerAction {

    public AlbumAction() {
        // Passing true makes the base class configure the picker for multi-select on every click.
        super(R.drawable.action_input_add_ablum, R.string.picker_image_folder, true);
    }

    @Override
    protected void openPicker(Context context, int requestCode, PickerLauncher.PickerOptions options) {
        if (VersionUtils.isSdkAtLeast(Build.VERSION_CODES.M)) {
            //没有相册访问权限时先申请
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                if (context instanceof Activity) {
                    // Only an Activity can request permissions; with any other context nothing is
                    // requested, and the method still returns without opening the picker.
                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1012);
                }
                return;
            }
            PickerLauncher.pickImageWithOptions(getActivity(), requestCode, options);
        } else {
            // Below M, permissions are granted at install time, so the picker opens directly.
            PickerLauncher.pickImageWithOptions(getActivity(), requestCode, options);
        }
        // Reached only when the picker was opened; the early permission return skips this event.
        Analytics.sendEvent("Plus menu-album", null);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked because a single permission was requested. mRequestCode
        // and mOption are the values showSelector saved before openPicker ran.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {//选择相册
            PickerLauncher.pickImageWithOptions(getActivity(), mRequestCode, mOption);
        } else {
            // On denial, a dialog offers a button that opens the app's system settings so the user
            // can grant access by hand.
            ConfirmDialog.showConfirmDialog(getActivity(), R.string.permission_dialog_title,
                    R.string.open_ablum_permission, R.string.login_kickout_ok, true, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            VersionUtils.openAppSettings(getActivity());
                        }
                    });
        }
    }
}
