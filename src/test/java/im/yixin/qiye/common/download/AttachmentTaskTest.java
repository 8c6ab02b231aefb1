/*
 * Checks that an AttachmentTask passes start, refresh and fail on to its DownloadProcessor only in
 * states that allow them, and that processor events reach the task's listener. A recording
 * processor logs each call by name. The test drives a fixed sequence of calls, then compares that
 * log, what the listener saw and the task's final state.
 */
package im.yixin.qiye.common.download;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AttachmentTaskTest {

    /**
     * Records each processor call in order, so the test can compare the exact sequence the task
     * produced.
     */
    private static final class CountingProcessor implements DownloadProcessor<Object> {
        final List<String> calls = new ArrayList<>();

        @Override
        public void start() {
            calls.add("start");
        }

        @Override
        public void cancel() {
            calls.add("cancel");
        }

        @Override
        public void refresh() {
            calls.add("refresh");
        }
    }

    @Test
    public void processorIsDrivenOnlyFromTheStatesThatAllowIt() {
        CountingProcessor processor = new CountingProcessor();
        AttachmentTask task = new AttachmentTask("/sdcard/a.pdf", processor);
        List<Object> seen = new ArrayList<>();
        // Inside the callback the listener records the task's state at that moment and the event's
        // first argument, or null when the event has none.
        task.setListener((state, args) -> {
            seen.add(task.getState());
            seen.add(args.length > 0 ? args[0] : null);
        });

        task.refresh();
        task.start();
        task.refresh();
        task.start();
        task.onEvent(TaskState.TASK_RUNNING, 10L);
        task.start();
        task.refresh();
        task.fail();
        task.start();

        // Of the nine calls that drive the task, only four reach the processor: two starts, one
        // refresh and a closing cancel. The other calls are ignored in the state they arrive in.
        assertEquals(List.of("start", "start", "refresh", "cancel"), processor.calls);
        // The listener fired exactly once, for the running event. It saw the task already in
        // TASK_RUNNING, with 10L as the argument.
        assertEquals(List.of(TaskState.TASK_RUNNING, 10L), seen);
        assertEquals(TaskState.TASK_FAILED, task.getState());
    }
}
