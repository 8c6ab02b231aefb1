package im.yixin.b.qiye.common.task.executor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import im.yixin.b.qiye.network.http.task.HttpTask;
import im.yixin.b.qiye.network.http.task.HttpTaskManager;
import im.yixin.b.qiye.network.http.trans.base.HttpTrans;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Test helper: keeps the app's HTTP tasks (those HttpTaskManager hands to the shared executor) from
 * going out, records their trans, and answers them through HttpTaskManager.onSubmit, the path a
 * finished task takes. Every other job on the shared executor still runs.
 */
public final class HeldRequests {
    public final List<HttpTrans> sent = new ArrayList<>();
    private final TaskExecutor common = TaskExecutor.getInstance().getExecutor();
    private final ThreadPoolExecutor original = common.executor;

    public HeldRequests() {
        common.executor = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60L, TimeUnit.SECONDS, new SynchronousQueue<>()) {
            @Override
            public void execute(Runnable command) {
                if (command.getClass().getEnclosingClass() == HttpTaskManager.class) {
                    synchronized (sent) {
                        sent.add(taskOf(command).trans);
                    }
                } else {
                    super.execute(command);
                }
            }
        };
    }

    private static HttpTask taskOf(Runnable r) {
        try {
            Field f = r.getClass().getDeclaredField("val$task");
            f.setAccessible(true);
            return (HttpTask) f.get(r);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public void close() {
        common.executor = original;
    }

    @SuppressWarnings("unchecked")
    public <T extends HttpTrans> T last(Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        synchronized (sent) {
            for (int i = sent.size() - 1; i >= 0; i--) {
                if (type.isInstance(sent.get(i))) {
                    return (T) sent.get(i);
                }
            }
        }
        return null;
    }

    /** Answers the trans with the given code and body, the way a finished HttpTask submits it. */
    public static void reply(HttpTrans trans, int code, Serializable body) {
        trans.setResCode(code);
        trans.setResData(body);
        HttpTaskManager.getInstance().onSubmit(trans);
        idle(300);
    }

    /** Idles the main looper for about ms, letting background work finish. */
    public static void idle(long ms) {
        idleUntil(() -> false, ms);
    }

    public static boolean idleUntil(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
        return cond.getAsBoolean();
    }
}
