/*
 * Checks that RemoteDispatcher hands each posted remote to its registered handlers, unless its
 * filter rejects it. Each delivery is a message whose what is the remote's what and whose obj is
 * the remote itself. Delivery is not immediate, so results are awaited by pumping the main looper.
 */
package im.yixin.qiye.common.content;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RemoteDispatcherTest {

    private static final class Recorder extends Handler {
        final List<Integer> whats = new ArrayList<>();
        final List<Object> objs = new ArrayList<>();

        Recorder() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            whats.add(msg.what);
            objs.add(msg.obj);
        }
    }

    /**
     * Waits up to five seconds for count messages, then 200 ms more and one last idle, so a remote
     * that should not arrive has time to show up and fail the asserts.
     */
    private static void pumpUntil(Recorder r, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end && r.whats.size() < count) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // let a wrongly delivered remote arrive before the caller checks
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void postedRemotesReachRegisteredHandlersThatTheFilterAccepts() throws Exception {
        // The filter rejects action 2, so Remote(8, 2) must never arrive; the null post and the
        // removed handler must add nothing either.
        RemoteDispatcher dispatcher = new RemoteDispatcher(remote -> remote.getAction() != 2);
        Recorder kept = new Recorder();
        Recorder removed = new Recorder();
        dispatcher.addHandler(kept);
        dispatcher.addHandler(removed);
        dispatcher.removeHandler(removed);

        Remote accepted = new Remote(7, 1);
        dispatcher.post(accepted);
        dispatcher.post(new Remote(8, 2));
        dispatcher.post(null);
        pumpUntil(kept, 1);

        assertEquals(List.of(7), kept.whats);
        assertEquals(accepted, kept.objs.get(0));
        assertEquals(0, removed.whats.size());
    }

    @Test
    public void withoutFilterEveryRemoteIsDispatched() throws Exception {
        // A null filter lets every remote through, including one with action 2.
        RemoteDispatcher dispatcher = new RemoteDispatcher(null);
        Recorder handler = new Recorder();
        dispatcher.addHandler(handler);
        dispatcher.post(new Remote(9, 2));
        pumpUntil(handler, 1);
        assertEquals(List.of(9), handler.whats);
    }
}
