/*
 * View-mode explorer; location opens it on a saved path, where the list's last record becomes the
 * current directory and the earlier ones are the levels that back and the path popup return to.
 */
package im.yixin.b.qiye.module.cloudstorage.activity;

import android.content.Context;
import android.content.Intent;

import im.yixin.b.qiye.model.common.BrowserMode;
import im.yixin.b.qiye.module.cloudstorage.model.PathRecord;

import java.util.ArrayList;

public class FileExploreViewActivity extends FileExploreActivity {
    private static final String TAG = "FileExploreViewActivity";

    public static void location(Context context, ArrayList<PathRecord> pathRecordArrayList) {
        Intent intent = new Intent(context, FileExploreViewActivity.class);
        intent.putExtra("location_path", pathRecordArrayList);
        intent.putExtra("browser_mode", BrowserMode.MODE_VIEW);
        context.startActivity(intent);
    }
}
