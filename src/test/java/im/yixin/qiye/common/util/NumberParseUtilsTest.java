/*
 * Checks that NumberParseUtils.parseLongValue accepts plain, decimal and scientific-notation text
 * and returns the whole part as a long.
 */
package im.yixin.qiye.common.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NumberParseUtilsTest {

    @Test
    public void scientificNotationIsExpandedAndFractionsDropped() {
        assertEquals(1500L, NumberParseUtils.parseLongValue("1.5E3"));
        // The exponent is applied to give exactly 1234567890123, with no digits lost.
        assertEquals(1234567890123L, NumberParseUtils.parseLongValue("1.234567890123E12"));
        // Fractions are cut toward zero rather than rounded: 12.9 gives 12 and -3.7 gives -3.
        assertEquals(12L, NumberParseUtils.parseLongValue("12.9"));
        assertEquals(-3L, NumberParseUtils.parseLongValue("-3.7"));
        assertEquals(42L, NumberParseUtils.parseLongValue("42"));
        // a fraction whose whole part overflows a long gives 0
        assertEquals(0L, NumberParseUtils.parseLongValue("12345678901234567890.5"));
    }
}
