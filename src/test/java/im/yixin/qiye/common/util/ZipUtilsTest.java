/*
 * Checks that ZipUtils.zipFiles writes one entry per input file, named by the file's bare name,
 * with its content intact. A small text file in a sub folder and a 5000-byte file are zipped, then
 * read back with ZipInputStream into a map keyed by entry name.
 */
package im.yixin.qiye.common.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZipUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void eachFileBecomesAnEntryNamedByItsFileName() throws Exception {
        // The small file sits in a logs folder, so its entry name shows whether the folder part is
        // dropped.
        File small = new File(tmp.newFolder("logs"), "a.log");
        Files.write(small.toPath(), "line".getBytes(StandardCharsets.UTF_8));
        File big = tmp.newFile("b.log");
        // Bytes cycle through every value. Checking the length and the last byte shows the copy
        // ran to the very end of the file.
        byte[] bigBytes = new byte[5000];
        for (int i = 0; i < bigBytes.length; i++) {
            bigBytes[i] = (byte) i;
        }
        Files.write(big.toPath(), bigBytes);
        File zip = new File(tmp.getRoot(), "out.zip");

        ZipUtils.zipFiles(zip.getPath(), new File[]{small, big});

        Map<String, byte[]> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry e;
            while ((e = in.getNextEntry()) != null) {
                // readAllBytes stops at the end of the current entry, so each map value holds
                // exactly one entry's bytes.
                entries.put(e.getName(), in.readAllBytes());
            }
        }
        assertEquals(2, entries.size());
        assertEquals("line", new String(entries.get("a.log"), StandardCharsets.UTF_8));
        assertEquals(5000, entries.get("b.log").length);
        assertEquals(bigBytes[4999], entries.get("b.log")[4999]);
    }
}
