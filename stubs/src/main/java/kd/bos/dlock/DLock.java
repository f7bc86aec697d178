package kd.bos.dlock;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Stand-in for the platform type of this name: a lock on a key, held until unlocked, whatever thread asks. */
public class DLock {
    /**
     * Process-local here; the platform's DLock spans nodes.
     */
    private static final Set<String> HELD = ConcurrentHashMap.newKeySet();

    private final String key;
    private boolean locked;

    private DLock(String key) {
        this.key = key;
    }

    public static DLock create(String key, String description) {
        return new DLock(key);
    }

    public synchronized boolean tryLock() {
        if (!locked) {
            locked = HELD.add(key);
        }
        return locked;
    }

    public synchronized void unlock() {
        if (locked) {
            HELD.remove(key);
            locked = false;
        }
    }
}
