/*
 * Checks how the JsonParseUtil readers handle one sample object, PARAMS, along with malformed,
 * empty and null input. The string and object readers are expected to return the given default for
 * missing or empty values and for input that can't be parsed. The number and boolean readers give
 * zero or false for a missing key, and the default only when the input itself can't be read.
 */
package im.yixin.b.qiye.module.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JsonParseUtilTest {

    /**
     * "size" holds a number as text and "bad" holds non-numeric text; "id" exceeds the int maximum
     * of 2147483647, so it exercises the long and string reads.
     */
    private static final String PARAMS = "{\"title\":\"Hi\",\"empty\":\"\",\"size\":\"12\",\"bad\":\"abc\","
            + "\"id\":5000000000,\"on\":true,\"list\":[1,2]}";

    @Test
    public void stringAndObjectReadsFallBackToTheDefault() {
        assertEquals("Hi", JsonParseUtil.getStringFromJsonByKey(PARAMS, "title", "d"));
        assertEquals("5000000000", JsonParseUtil.getStringFromJsonByKey(PARAMS, "id", "d"));
        // An empty string value counts as absent, so the default "d" comes back.
        assertEquals("d", JsonParseUtil.getStringFromJsonByKey(PARAMS, "empty", "d"));
        assertEquals("d", JsonParseUtil.getStringFromJsonByKey(PARAMS, "missing", "d"));
        assertEquals("d", JsonParseUtil.getStringFromJsonByKey("{oops", "title", "d"));
        // The two-argument form with null input yields "", not null.
        assertEquals("", JsonParseUtil.getStringFromJsonByKey(null, "title"));

        assertEquals(true, JsonParseUtil.getValueFromJsonByKey(PARAMS, "on", null));
        assertEquals("12", JsonParseUtil.getValueFromJsonByKey(PARAMS, "size", "x"));
        assertEquals("x", JsonParseUtil.getValueFromJsonByKey(PARAMS, "missing", "x"));
        assertEquals(2, JsonParseUtil.getArrayFromJsonByKey(PARAMS, "list").size());
        assertNull(JsonParseUtil.getArrayFromJsonByKey("{oops", "list"));
    }

    @Test
    public void numberReadsGiveZeroForMissingKeysAndDefaultOnlyForBadInput() {
        assertEquals(12, JsonParseUtil.getIntFromJsonByKey(PARAMS, "size", 7));
        // A missing key gives 0 rather than the default 7, while unparseable "abc" on the next
        // line does give 7.
        assertEquals(0, JsonParseUtil.getIntFromJsonByKey(PARAMS, "missing", 7));
        assertEquals(7, JsonParseUtil.getIntFromJsonByKey(PARAMS, "bad", 7));
        assertEquals(7, JsonParseUtil.getIntFromJsonByKey("", "size", 7));
        assertEquals(5000000000L, JsonParseUtil.getLongFromJsonByKey(PARAMS, "id", 7));
        // "[1]" is an array, not an object, so the default is returned.
        assertEquals(7L, JsonParseUtil.getLongFromJsonByKey("[1]", "id", 7));
        assertTrue(JsonParseUtil.getBooleanFromJsonByKey(PARAMS, "on", false));
        // A missing key gives false even with true as the default; only the malformed input below
        // yields the default.
        assertFalse(JsonParseUtil.getBooleanFromJsonByKey(PARAMS, "missing", true));
        assertTrue(JsonParseUtil.getBooleanFromJsonByKey("{oops", "on", true));
    }
}
