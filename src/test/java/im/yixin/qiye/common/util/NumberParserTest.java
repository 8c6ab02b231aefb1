/*
 * Checks how NumberParser's two parsers treat bad input differently. parseInteger returns null for
 * empty, non-numeric or out-of-range text. parseLong returns 0 for null or decimal text and
 * accepts values beyond the int range.
 */
package im.yixin.qiye.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberParserTest {

    @Test
    public void badOrEmptyTextGivesNullIntegerAndZeroLong() {
        assertEquals(Integer.valueOf(-12), NumberParser.parseInteger("-12"));
        assertNull(NumberParser.parseInteger(""));
        assertNull(NumberParser.parseInteger("12a"));
        // 3000000000 exceeds Integer.MAX_VALUE (2147483647), so parseInteger returns null while
        // parseLong below accepts the same text.
        assertNull(NumberParser.parseInteger("3000000000"));

        assertEquals(3000000000L, NumberParser.parseLong("3000000000"));
        assertEquals(0L, NumberParser.parseLong(null));
        // A decimal point makes parseLong fail and return 0; it does not truncate.
        assertEquals(0L, NumberParser.parseLong("1.5"));
    }
}
