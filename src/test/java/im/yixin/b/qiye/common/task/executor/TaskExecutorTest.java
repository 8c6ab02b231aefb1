/*
 * Checks that TaskExecutor.clearQueue discards tasks still waiting in the queue, while the task
 * already running finishes and tasks submitted later still run. Three latches order the steps: one
 * confirms the first task has started, one holds that task until the queue is cleared, and one
 * signals that the later task is done.
 */
package im.yixin.b.qiye.common.task.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskExecutorTest {

    @Test
    public void clearQueueDropsWaitingTasksButNotTheRunningOne() throws Exception {
        TaskExecutor executor = new TaskExecutor();
        // The test needs this pool to run one task at a time. Otherwise the two waiting tasks
        // would start on free threads instead of queueing behind the blocked one.
        executor.initFixedPool(1, 1000);
        List<String> ran = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);

        executor.execute(() -> {
            started.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            ran.add("running");
        });
        // Waiting for the start guarantees the first task holds the worker and is not itself in
        // the queue when clearQueue runs.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        executor.execute(() -> ran.add("waiting1"));
        executor.execute(() -> ran.add("waiting2"));
        // Both waiting tasks are still queued here, so both should be dropped; the running task is
        // untouched.
        executor.clearQueue();
        release.countDown();
        // Submitting after the clear shows the executor still accepts and runs work.
        executor.execute(() -> {
            ran.add("later");
            done.countDown();
        });

        assertTrue(done.await(5, TimeUnit.SECONDS));
        // The exact list proves the running task completed, neither waiting task ran, and the
        // later one ran after it.
        assertEquals(List.of("running", "later"), ran);
    }
}
