/*
 * Opens the cloud storage browser in view mode, either at its default place or with a path to go
 * to, and handles new intents that reach an instance that is already running.
 */
package im.yixin.b.qiye.module.cloudstorage.activity;

import android.content.Context;
import android.content.Intent;

import im.yixin.b.qiye.model.common.BrowserMode;
import im.yixin.b.qiye.module.cloudstorage.model.PathRecord;

import java.util.ArrayList;

public class MainStorageViewActivity extends MainStorageActivity {
    private static final String TAG = "MainStorageViewActivity";

    public static void start(Context context) {
        Intent intent = new Intent(context, MainStorageViewActivity.class);
        intent.putExtra("browser_mode", BrowserMode.MODE_VIEW);
        context.startActivity(intent);
    }


    /**
     * The path travels as a serializable extra under "location_path". onNewIntent reads it back
     * and treats the first entry as the root.
     */
    public static void location(Context context, ArrayList<PathRecord> locationPath) {
        Intent intent = new Intent(context, MainStorageViewActivity.class);
        intent.putExtra("browser_mode", BrowserMode.MODE_VIEW);
        intent.putExtra("location_path", locationPath);
        context.startActivity(intent);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        ArrayList<PathRecord> locationPath = (ArrayList<PathRecord>) intent.getSerializableExtra("location_path");
        if (locationPath == null || locationPath.size() == 0) {
            return;
        }
        // A lone entry is only the root, so only the disk type is switched: diskType 0 passes
        // true. A longer path such as [root, A, B] has its root dropped, and [A, B] is handed to
        // FileExploreViewActivity.
        if (locationPath.size() == 1) {
            PathRecord pathRecord = locationPath.remove(0);
            switchDiskType(pathRecord.getDiskType() == 0);
        } else {
            // remove root path
            locationPath.remove(0);
            FileExploreViewActivity.location(this, locationPath);
        }
    }
}
