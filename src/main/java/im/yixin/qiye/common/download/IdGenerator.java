package im.yixin.qiye.common.download;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Produces unique ids "T1", "T2" and so on from one atomic counter shared by all threads.
 */
public class IdGenerator {
    private static AtomicInteger counter = new AtomicInteger(0);
    public static String nextId() {
        return "T" + counter.incrementAndGet();
    }
}
