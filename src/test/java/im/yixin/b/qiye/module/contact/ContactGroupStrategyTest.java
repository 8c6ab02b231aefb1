/*
 * Checks the sort order and labels of a ContactGroupStrategy subclass built from team, letter and
 * frequent groups. Sorted tags must follow the order each was registered with. Tags never
 * registered come first, and a tag registered twice takes its later order.
 */
package im.yixin.b.qiye.module.contact;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactGroupStrategyTest {

    private static final class Letters extends ContactGroupStrategy {
        Letters(boolean blankLabels) {
            add(GROUP_TEAM, 0, "Teams");
            // Both letter variants start at order 1 and return the order that Often is given, so
            // Often sorts behind the letters. Per the assertions below, addABC2 leaves the letter
            // labels blank.
            int next = blankLabels ? addABC2(1) : addABC(1);
            add(GROUP_OFTEN, next, "Often");
            // a tag added again takes its new order
            add(GROUP_TEAM, 1000, "Teams");
        }
    }

    @Test
    public void groupsSortByRegisteredOrderWithUnknownTagsFirst() {
        Letters s = new Letters(false);
        List<String> tags = new ArrayList<>(Arrays.asList(
                ContactGroupStrategy.GROUP_TEAM, "Z", ContactGroupStrategy.GROUP_OFTEN, "A",
                ContactGroupStrategy.GROUP_UNKNOW, "unknown"));
        Collections.sort(tags, s);
        // "unknown" was never registered and sorts first, then GROUP_UNKNOW. Team, re-added at
        // 1000, ends last behind Often.
        assertEquals(Arrays.asList("unknown", ContactGroupStrategy.GROUP_UNKNOW, "A", "Z",
                ContactGroupStrategy.GROUP_OFTEN, ContactGroupStrategy.GROUP_TEAM), tags);
        // A null tag and an unregistered tag compare as equal.
        assertEquals(0, s.compare(null, "unknown"));
        assertEquals(0, s.compare(ContactGroupStrategy.GROUP_TEAM, ContactGroupStrategy.GROUP_TEAM));
    }

    @Test
    public void labelsComeFromTheRegistrationAndBlankForUnknownTags() {
        Letters named = new Letters(false);
        assertEquals("B", named.getName("B"));
        assertEquals("Often", named.getName(ContactGroupStrategy.GROUP_OFTEN));
        assertEquals("", named.getName("unknown"));

        Letters blank = new Letters(true);
        assertEquals("", blank.getName("B"));
        // Blank labels do not change the order: the letters still sit between GROUP_UNKNOW and
        // Often.
        assertEquals(-1, Integer.signum(blank.compare(ContactGroupStrategy.GROUP_UNKNOW, "A")));
        assertEquals(-1, Integer.signum(blank.compare("Z", ContactGroupStrategy.GROUP_OFTEN)));
    }
}
