/*
 * Drives FilesPickerActivity through Robolectric over files written under the external storage
 * root. open starts the screen with the extras under test: fileMaxCount, fileMaxSize and
 * files_to_filter. click finds a listed File by name and performs an item click as a tap would;
 * shownNames reads each row's displayed text; latestToast reads the app's own toast view. The
 * first test walks into a folder, picks two files and returns them through the OK button. The
 * second checks that a filtered file and an oversized file are refused with a toast, and that with
 * a maximum of one file a single allowed pick finishes the screen at once.
 */
package im.yixin.b.qiye.module.clouddisk.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import im.yixin.qiye.common.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FilesPickerActivityTest {

    /**
     * Writes size zero bytes after making the folder, so the file length equals size exactly; the
     * second test relies on this for its limit checks.
     */
    private static File write(File dir, String name, int size) throws IOException {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[size]);
        }
        return f;
    }

    private static FilesPickerActivity open(Intent extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilesPickerActivity.class);
        intent.putExtras(extras);
        return Robolectric.buildActivity(FilesPickerActivity.class, intent).setup().get();
    }

    /**
     * Matches adapter items as File objects by name and throws an AssertionError naming the file
     * when none is listed, so a missing entry fails with its name.
     */
    private static void click(ListView list, String name) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((File) adapter.getItem(i)).getName().equals(name)) {
                // getView with a null convertView builds a fresh row view, which performItemClick
                // receives like a tapped row.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static ArrayList<String> shownNames(ListView list) {
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads the row's displayed text rather than the File, so a non-file row such as the
            // previous-folder entry shows up by its label.
            names.add(((TextView) list.getAdapter().getView(i, null, list)
                    .findViewById(im.yixin.qiye.R.id.file_name)).getText().toString());
        }
        return names;
    }

    private static String latestToast() {
        // the app's toasts carry their own view
        return ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(im.yixin.qiye.R.id.m_message)).getText().toString();
    }

    @Test
    public void walksIntoAFolderAndReturnsThePickedFiles() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        File docs = new File(root, "docs");
        File a = write(docs, "a.txt", 10);
        File b = write(docs, "b.pdf", 20);
        write(root, "z.txt", 5);
        write(root, ".hidden", 5);

        // A maximum of 5 lets two picks accumulate without the screen returning early, unlike the
        // maximum of 1 in the second test.
        FilesPickerActivity activity = open(new Intent().putExtra("fileMaxCount", 5));
        ListView list = activity.findViewById(android.R.id.list);
        // folders first, hidden files left out
        assertEquals("docs", shownNames(list).get(0));
        assertFalse(shownNames(list).contains(".hidden"));

        click(list, "docs");
        // After the tap the current path label shows the folder's absolute path.
        assertEquals(docs.getAbsolutePath(),
                ((TextView) activity.findViewById(im.yixin.qiye.R.id.current_path)).getText().toString());
        // Inside a folder the first row is the previous-folder entry, before any file.
        assertEquals(activity.getString(im.yixin.qiye.R.string.previous_dir), shownNames(list).get(0));
        click(list, "a.txt");
        click(list, "b.pdf");

        // the action mode's OK button hands the picked paths back
        activity.findViewById(im.yixin.qiye.R.id.btn_ok).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        ArrayList<String> picked = shadowOf(activity).getResultIntent().getStringArrayListExtra("file_uris");
        // Sorting makes the check independent of pick order: the two paths compare as a.txt, then
        // b.pdf.
        Collections.sort(picked);
        assertEquals(2, picked.size());
        assertEquals(a.getAbsolutePath(), picked.get(0));
        assertEquals(b.getAbsolutePath(), picked.get(1));
    }

    @Test
    public void refusesFilteredAndOversizedFilesAndReturnsASinglePickAtOnce() throws IOException {
        File root = Environment.getExternalStorageDirectory();
        // 200 bytes is above the 100-byte limit set below; ok.txt at 100 bytes sits exactly on it.
        write(root, "big.bin", 200);
        write(root, "taken.txt", 10);
        File ok = write(root, "ok.txt", 100);
        ArrayList<String> filter = new ArrayList<>();
        filter.add("taken.txt");

        // The size limit is passed as a long (100L), and files_to_filter lists taken.txt by name.
        FilesPickerActivity activity = open(new Intent().putExtra("fileMaxCount", 1)
                .putExtra("fileMaxSize", 100L).putStringArrayListExtra("files_to_filter", filter));
        ListView list = activity.findViewById(android.R.id.list);

        click(list, "taken.txt");
        assertEquals(activity.getString(im.yixin.qiye.R.string.file_can_not_pick), latestToast());
        click(list, "big.bin");
        // The refusal text holds the limit formatted by FileUtil.formatFileSize, not the file's
        // own size.
        assertEquals(activity.getString(im.yixin.qiye.R.string.error_file_too_large, FileUtil.formatFileSize(100)),
                latestToast());
        // Refused picks leave the screen open so another file can be chosen.
        assertFalse(activity.isFinishing());

        // a file exactly at the size limit passes; one allowed file returns at once
        click(list, "ok.txt");
        assertTrue(activity.isFinishing());
        // The single allowed pick is returned under "file_uris" as a one-element list with its
        // absolute path.
        assertEquals(Collections.singletonList(ok.getAbsolutePath()),
                shadowOf(activity).getResultIntent().getStringArrayListExtra("file_uris"));
    }
}
