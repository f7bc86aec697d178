package kd.bos.threads;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ThreadPools {
    public static void executeOnce(String name, Runnable runnable) {
        throw new UnsupportedOperationException("ThreadPools.executeOnce");
    }
}
