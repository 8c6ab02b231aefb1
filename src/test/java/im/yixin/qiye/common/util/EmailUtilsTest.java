/*
 * Checks EmailUtils.isEmail on a valid address, a domain without a dot, empty text and null. It
 * also checks that resources reached through another R class, or through a literal id, resolve in
 * this app build.
 */
package im.yixin.qiye.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EmailUtilsTest {

    @Test
    public void emailNeedsNameDomainAndDot() {
        // The domain part needs a dot, so "corp" alone fails; empty text and null return false
        // rather than throwing.
        assertTrue(EmailUtils.isEmail("zhang.san@corp.example"));
        assertFalse(EmailUtils.isEmail("zhang.san@corp"));
        assertFalse(EmailUtils.isEmail(""));
        assertFalse(EmailUtils.isEmail(null));
    }

    @Test
    public void hardCodedIdsKeepTheirResources() {
        // Reads the strings from the running application's resources, so they come from the merged
        // resource table of this build.
        Context context = RuntimeEnvironment.getApplication();
        // com.xinlan.skinres.R and the literal ids in the code name these numbers
        assertEquals(context.getString(im.yixin.qiye.R.string.app_name),
                context.getString(com.xinlan.skinres.R.string.app_name));
        assertEquals("notice", context.getResources().getResourceEntryName(2131689480));
    }
}
