/*
 * Checks FileUtil.createDirectory against real paths in a JUnit temporary folder. The cases cover
 * creating a missing nested path, reusing an existing directory, skipping the .nomedia marker when
 * it is not requested, and failing when a regular file sits in the way.
 */
package im.yixin.b.qiye.common.util.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void directoriesAreMadeWithNoMediaMarkerOnRequest() throws Exception {
        // Neither "a" nor "a/b" exists yet, so the call must create missing parents as well.
        File fresh = new File(tmp.getRoot(), "a/b");
        assertTrue(FileUtil.createDirectory(fresh.getPath(), true));
        assertTrue(new File(fresh, ".nomedia").isFile());

        // An existing directory still counts as success and still gets the marker.
        File existing = tmp.newFolder("c");
        assertTrue(FileUtil.createDirectory(existing.getPath(), true));
        assertTrue(new File(existing, ".nomedia").isFile());

        File plain = new File(tmp.getRoot(), "d");
        assertTrue(FileUtil.createDirectory(plain.getPath(), false));
        assertFalse(new File(plain, ".nomedia").exists());

        // The parent "f" is a regular file, so no directory can be made beneath it and the call
        // returns false.
        File underFile = new File(tmp.newFile("f"), "x");
        assertFalse(FileUtil.createDirectory(underFile.getPath(), true));
    }
}
