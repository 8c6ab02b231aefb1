/*
 * Selection-mode explorer that takes all behaviour from FileExploreActivity unchanged.
 */
package im.yixin.b.qiye.module.cloudstorage.activity;

public class FileExploreSelectionActivity extends FileExploreActivity {
    private static final String TAG = "FileExploreSelectionActivity";


}
