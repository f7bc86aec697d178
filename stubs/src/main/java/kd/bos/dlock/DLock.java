package kd.bos.dlock;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class DLock {
    public static DLock create(String key, String description) {
        throw new UnsupportedOperationException("DLock.create");
    }

    public boolean tryLock() {
        throw new UnsupportedOperationException("DLock.tryLock");
    }

    public void unlock() {
        throw new UnsupportedOperationException("DLock.unlock");
    }
}
