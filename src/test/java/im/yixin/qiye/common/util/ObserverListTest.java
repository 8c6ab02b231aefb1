/*
 * Checks ObserverList's registration rules. getObservers() returns a snapshot, while
 * getObservers(false) returns the live list. Names subclasses it to reach both accessors.
 */
package im.yixin.qiye.common.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ObserverListTest {

    private static final class Names extends ObserverList<String> {
        List<String> copy() {
            return getObservers();
        }

        List<String> live() {
            return getObservers(false);
        }
    }

    @Test
    public void observersAreHeldOnceInOrderAndCopiesDoNotFollowChanges() {
        Names list = new Names();
        list.registerObserver("a");
        // Null and a second "a" are ignored, and unregistering an unknown observer changes
        // nothing, so the list reads a, b in registration order.
        list.registerObserver(null);
        list.registerObserver("b");
        list.registerObserver("a");
        list.unregisterObserver("never");
        List<String> copy = list.copy();
        List<String> live = list.live();

        // After these changes the snapshot still reads a, b, while the live view reads b, c;
        // unregisterAll then leaves nothing.
        list.unregisterObserver("a");
        list.registerObserver("c");

        assertEquals(List.of("a", "b"), copy);
        assertEquals(List.of("b", "c"), live);
        list.unregisterAll();
        assertEquals(0, list.copy().size());
    }
}
