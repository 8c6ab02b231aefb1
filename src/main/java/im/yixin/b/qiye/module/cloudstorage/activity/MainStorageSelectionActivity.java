/*
 * Selection version of the storage screen that opens in move, save or select mode and relays a
 * finished choice back to its caller. Each starter records its request code in a static field.
 * onActivityResult lets the add-file helper see the result first, then passes on any non-cancel
 * result carrying that code and closes this screen.
 */
package im.yixin.b.qiye.module.cloudstorage.activity;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import im.yixin.b.qiye.model.common.BrowserMode;

public class MainStorageSelectionActivity extends MainStorageActivity {
    private static final String TAG = "MainStorageSelectionActivity";

    /**
     * Static, so it holds the code from the most recent start through any of these methods, and -1
     * before one.
     */
    public static int sRequestCode = -1;

    public static void startMoveForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MainStorageSelectionActivity.class);
        intent.putExtra("browser_mode", BrowserMode.MODE_MOVE);
        activity.startActivityForResult(intent, requestCode);
        sRequestCode = requestCode;
    }

    public static void startSaveForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MainStorageSelectionActivity.class);
        intent.putExtra("browser_mode", BrowserMode.MODE_SAVE);
        activity.startActivityForResult(intent, requestCode);
        sRequestCode = requestCode;
    }

    public static void startSelectForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MainStorageSelectionActivity.class);
        intent.putExtra("browser_mode", BrowserMode.MODE_SELECT);
        activity.startActivityForResult(intent, requestCode);
        sRequestCode = requestCode;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == sRequestCode) {
            // Any code other than RESULT_CANCELED, including custom ones such as 100, is relayed
            // with its data.
            if (resultCode != Activity.RESULT_CANCELED) {
                setResult(resultCode, data);
                finish();
            }
        }
    }
}
