/*
 * Checks that analytics events end up in the tracker's pending store: an app event with its
 * attributes, and, after a login, the login event, the user stamp and mended bad events. Each test
 * polls the store for its last event, as the JSON may fill after the calls return.
 */
package com.netease.mobidroid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import im.yixin.app.qiye.model.state.AppState;
import im.yixin.b.qiye.common.tracking.Analytics;

@RunWith(RobolectricTestRunner.class)
public class DATrackerTest {

    /**
     * Polls up to 100 times at 50 ms, about 5 seconds at most, and returns the last JSON read even
     * without the marker, so a timeout shows as a failed assertion.
     */
    private static String storedAfter(String marker) throws InterruptedException {
        MobidroidStore store = MobidroidStore.getInstance(RuntimeEnvironment.getApplication());
        String json = store.getPendingJson();
        for (int i = 0; i < 100 && !json.contains(marker); i++) {
            Thread.sleep(50);
            json = store.getPendingJson();
        }
        return json;
    }

    @Test
    public void appEventIsRecordedWithItsAttributesAndStored() throws Exception {
        assertNotNull(DATracker.getInstance());
        Map<String, String> props = new HashMap<>();
        props.put("from", "me");
        Analytics.sendEvent("open_settings", props);

        String json = storedAfter("\"id\":\"open_settings\"");
        assertTrue(json.contains("\"id\":\"open_settings\""));
        assertTrue(json.contains("\"from\":\"me\""));
    }

    @Test
    public void loggedInUserIsStampedOnLaterEventsAndBadEventsAreMended() throws Exception {
        AppState.setAccount("alice");
        Analytics.login();
        // An empty name and a negative duration are both bad input: the test expects the first to
        // be left out and the second to be stored with duration 0.
        DATracker.getInstance().trackEvent("", 5);
        DATracker.getInstance().trackEvent("neg_duration", -5);

        String json = storedAfter("\"id\":\"neg_duration\"");
        assertTrue(json.contains("\"id\":\"da_user_login\""));
        assertTrue(json.contains("\"id\":\"neg_duration\",\"duration\":0"));
        assertTrue(json.contains("\"userId\":\"alice\""));
        assertFalse(json.contains("\"id\":\"\""));
    }
}
