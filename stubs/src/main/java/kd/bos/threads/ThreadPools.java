package kd.bos.threads;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Stand-in for the platform type of this name: runs work in the background on a pool of threads. */
public class ThreadPools {
    private static final AtomicInteger RUNNING = new AtomicInteger();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "invp-pool");
        thread.setDaemon(true);
        return thread;
    });

    public static void executeOnce(String name, Runnable runnable) {
        RUNNING.incrementAndGet();
        POOL.execute(() -> {
            try {
                runnable.run();
            } finally {
                RUNNING.decrementAndGet();
            }
        });
    }

    /** Waits until the background work started so far has ended; for the host, which plays the waiting user. */
    public static boolean awaitIdle(long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (RUNNING.get() > 0) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            TimeUnit.MILLISECONDS.sleep(20);
        }
        return true;
    }
}
