/*
 * Tests the team file viewer with the network off. A file not yet on the device shows its name as
 * the title, its icon, name, formatted size, Download button and bottom menu; the progress layout
 * and the can't-preview tip area stay hidden, and the tip's text holds exactly one image span.
 * After an empty file is created at the path the meta derives, a second viewer shows the tip. A
 * viewer started without a meta finishes.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import im.yixin.b.qiye.common.prefs.AccountPrefs;
import im.yixin.b.qiye.model.dao.AppDatabaseHelper;
import im.yixin.b.qiye.module.clouddisk.model.TeamFileMeta;
import im.yixin.qiye.R;
import im.yixin.qiye.common.file.FileUtil;
import im.yixin.qiye.server.LiveServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class TeamFileViewerActivityTest {

    /**
     * Passes the meta in the "file_meta" extra; a null meta gives an intent whose extra is null.
     */
    private static TeamFileViewerActivity open(TeamFileMeta meta) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeamFileViewerActivity.class)
                .putExtra("file_meta", meta);
        return Robolectric.buildActivity(TeamFileViewerActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheFileAndItsOpenTipOnceItIsOnTheDevice() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AccountPrefs.setAccount("1001");
        // the company's config lets files go out of the app (1, its default): Download and Open with show
        AccountPrefs.setCloseClientFileShare(1);
        AppDatabaseHelper.getInstance().initForAccount(context);
        TeamFileMeta meta = new TeamFileMeta();
        meta.setFileId(31);
        meta.setGroupId("77");
        meta.setParentId(0);
        meta.setName("notes.txt");
        meta.setVersion(1);
        meta.setSize(2048);

        TeamFileViewerActivity notHere = open(meta);
        assertEquals("notes.txt", ((TextView) notHere.findViewById(R.id.file_name)).getText().toString());
        // The expected size comes from the same formatter, so the test follows its format instead
        // of fixing a string.
        assertEquals(FileUtil.formatFileSizePrecise(2048),
                ((TextView) notHere.findViewById(R.id.file_size)).getText().toString());
        assertEquals(View.GONE, notHere.findViewById(R.id.download_progress_layout).getVisibility());
        // the name as title, the file's icon, name and size, its Download button and the bottom menu show
        assertEquals("notes.txt", notHere.getSupportActionBar().getTitle().toString());
        for (int id : new int[] {R.id.file_icon, R.id.file_name, R.id.file_size, R.id.download_btn, R.id.menu_more}) {
            LiveServer.assertOnScreen(notHere.findViewById(id));
        }
        assertEquals(View.GONE, notHere.findViewById(R.id.cannot_preview_tips_area).getVisibility());
        // the tip's [icon] mark is drawn as the icon
        Spanned tip = (Spanned) ((TextView) notHere.findViewById(R.id.cannot_preview_tips)).getText();
        assertEquals(1, tip.getSpans(0, tip.length(), ImageSpan.class).length);

        // An empty file at the meta's own path is enough for the viewer to treat the file as on
        // the device.
        File local = new File(meta.getAbsolutePath());
        local.getParentFile().mkdirs();
        // createNewFile returns true only if the file did not exist yet, which shows the first
        // viewer wrote nothing there.
        assertTrue(local.createNewFile());
        TeamFileViewerActivity cached = open(meta);
        LiveServer.assertOnScreen(cached.findViewById(R.id.cannot_preview_tips));
    }

    @Test
    public void closesWhenOpenedWithoutAFile() {
        AccountPrefs.setAccount("1001");
        AppDatabaseHelper.getInstance().initForAccount(RuntimeEnvironment.getApplication());
        // The account and database are set up first, so the close comes only from the missing
        // meta.
        TeamFileViewerActivity activity = open(null);
        assertTrue(activity.isFinishing());
    }
}
