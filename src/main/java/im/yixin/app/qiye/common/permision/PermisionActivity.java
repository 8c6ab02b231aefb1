/*
 * Asks for one runtime permission on a screen that opens and closes without animation, and reports
 * the outcome through its activity result. start passes the permission name as an extra, and
 * onCreate either requests it or returns RESULT_OK at once when no request is needed. The system's
 * answer comes back in onRequestPermissionsResult. A grant sets RESULT_OK; a denial can show an
 * explanation dialog, and the activity then finishes without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package im.yixin.app.qiye.common.permision;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import im.yixin.qiye.common.content.Remote;
import im.yixin.app.qiye.common.ui.activity.TActionBarActivity;
import im.yixin.b.qiye.common.ui.views.dialog.ConfirmDialog;
import im.yixin.qiye.common.util2.VersionUtils;
import im.yixin.app.qiye.model.state.AppState;
import im.yixin.qiye.R;

public class PermisionActivity extends TActionBarActivity {

    /**
     * The extra key "permison" must match the one onCreate reads, and overridePendingTransition(0,
     * 0) turns off the opening animation.
     */
    public static void start(Activity activity, String permission, int requestCode) {
        Intent intent = new Intent(activity, PermisionActivity.class);
        intent.putExtra("permison", permission);
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestPermission returns false when the SDK is below 23 or the permission is already
        // held, so the activity succeeds at once without showing anything.
        if (!requestPermission(getIntent().getStringExtra("permison"), 0)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // With empty result arrays the activity finishes without setResult, so the caller sees
        // RESULT_CANCELED.
        if (grantResults.length == 0 || permissions.length == 0) {
            finish();
            return;
        }
        // Only the first entry is checked, because requestPermission always asks for exactly one
        // permission.
        boolean success = grantResults[0] == PackageManager.PERMISSION_GRANTED;
        if (success) {
            setResult(RESULT_OK);
            finish();
        } else {
            // A refused camera, contacts or storage permission gets a titled explanation, and any
            // other permission just finishes.
            switch (permissions[0]) {
                case Manifest.permission.CAMERA:
                    showPermissionDialog(permissions[0], getString(R.string.can_not_use_camera), getString(R.string.camera_tip));
                    break;
                case Manifest.permission.READ_CONTACTS:
                    showPermissionDialog(permissions[0], getString(R.string.can_not_use_contact), getString(R.string.contact_tip));
                    break;
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    showPermissionDialog(permissions[0], getString(R.string.can_not_use_sd), getString(R.string.sd_tip));
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    /**
     * Returns true only when a system request was really started, so the result will come back in
     * onRequestPermissionsResult.
     */
    private boolean requestPermission(String permission, int requestCode) {
        if (VersionUtils.isSdkAtLeast(23) && (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
            return true;
        }
        return false;
    }

    public void showPermissionDialog(final String permission, String title, String msg) {
        // shouldShowRequestPermissionRationale is false, for example, once the user has chosen not
        // to be asked again, so only then is the dialog shown; when it is true the activity just
        // finishes.
        boolean denied = ActivityCompat.shouldShowRequestPermissionRationale(this, permission);
        if (!denied) {
            ConfirmDialog.show(this, title, msg, AppState.getStringRes(R.string.iknow), false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            finish();
        }

    }

    /**
     * Required by the abstract base; this screen does nothing with remote events.
     */
    @Override
    public void onReceiveRemote(Remote remote) {

    }

}
