/*
 * Drives the picture preview screen over local files: deleting a picture updates the title and the
 * pager, the select button toggles the shown picture, and going back returns the selected ones. A
 * start position past the end of the list closes the screen at once.
 */
package im.yixin.b.qiye.common.media.picker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import im.yixin.b.qiye.module.teamsns.model.ResImage;
import im.yixin.qiye.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreviewUrlOrFileActivityTest {

    /**
     * Writes a 30 by 20 PNG into the cache folder and returns its absolute path, so each test
     * works on real files.
     */
    private static String picture(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @Test
    public void deletesAndSelectsPicturesAndHandsBackTheSelection() throws IOException {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture("a.png"));
        paths.add(picture("b.png"));
        paths.add(picture("c.png"));
        PreviewUrlOrFileActivity.PreviewOptions options = PreviewUrlOrFileActivity.PreviewOptions.build();
        // These options show the check mark, enable selection and show the delete menu that the
        // test clicks.
        options.isShowCheckSelected = true;
        options.haveSelectFunction = true;
        options.isShowDeleteMenu = true;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewUrlOrFileActivity.class)
                .putExtra("photos", ResImage.convertToList(paths))
                .putExtra("position", 0)
                .putExtra("option", options);
        PreviewUrlOrFileActivity activity = Robolectric.buildActivity(PreviewUrlOrFileActivity.class, intent)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The title is the 1-based position over the count, so "1/3" for the first of three.
        assertEquals("1/3", activity.getSupportActionBar().getTitle().toString());

        // Deleting the shown picture a leaves b first, so the title stays at position 1 and drops
        // to 2 in all.
        activity.findViewById(R.id.picker_image_preview_photos_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1/2", activity.getSupportActionBar().getTitle().toString());
        ViewPager pager = activity.findViewById(R.id.picker_image_preview_viewpager);
        assertEquals(2, pager.getAdapter().getCount());

        // pictures handed in as paths start selected: unselect the one shown (b)
        activity.findViewById(R.id.picker_image_preview_photos_select).performClick();
        // Back ends the screen with RESULT_OK and the selection: a was deleted and b unselected,
        // which leaves only c.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The selection comes back as a serializable list of ResImage, so the cast is unchecked.
        List<ResImage> picked = (List<ResImage>) shadowOf(activity).getResultIntent()
                .getSerializableExtra("image_list_result");
        assertEquals(1, picked.size());
        assertEquals(paths.get(2), picked.get(0).getPath());
    }

    @Test
    public void aStartPastTheEndOfTheListClosesTheScreen() throws IOException {
        ArrayList<String> paths = new ArrayList<>();
        paths.add(picture("only.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewUrlOrFileActivity.class)
                .putExtra("photos", ResImage.convertToList(paths))
                .putExtra("position", 1);
        // With one picture the last valid position is 0, so position 1 makes the screen finish
        // during setup.
        assertTrue(Robolectric.buildActivity(PreviewUrlOrFileActivity.class, intent).setup().get().isFinishing());
    }
}
