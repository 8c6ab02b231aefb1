/*
 * Checks that the cache hands back a stored file uri for a key only while that file exists, and
 * otherwise the fallback passed in.
 */
package im.yixin.app.qiye.common.media.picker.cache;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PickedPathCacheTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The cache is static, so each test clears it to keep entries from reaching other tests.
     */
    @After
    public void clear() {
        PickedPathCache.clearPaths();
    }

    @Test
    public void cachedUriIsUsedOnlyWhileItsFileExists() throws Exception {
        String present = "file://" + tmp.newFile("a.jpg").getPath();
        PickedPathCache.putPath(1, present);
        // Keys 2 to 4 hold a missing file, an empty string and a path without the file scheme; all
        // three, like the never-stored key 5, fall back to orig.
        PickedPathCache.putPath(2, "file://" + tmp.getRoot().getPath() + "/gone.jpg");
        PickedPathCache.putPath(3, "");
        PickedPathCache.putPath(4, "a.jpg");

        assertEquals(present, PickedPathCache.getCachedPath(1, "orig"));
        assertEquals("orig", PickedPathCache.getCachedPath(2, "orig"));
        assertEquals("orig", PickedPathCache.getCachedPath(3, "orig"));
        assertEquals("orig", PickedPathCache.getCachedPath(4, "orig"));
        assertEquals("orig", PickedPathCache.getCachedPath(5, "orig"));

        PickedPathCache.clearPaths();
        assertEquals("orig", PickedPathCache.getCachedPath(1, "orig"));
    }
}
