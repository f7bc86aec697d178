package kd.bos.db.tx;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class TXHandle implements AutoCloseable {
    public void close() {
        throw new UnsupportedOperationException("TXHandle.close");
    }

    public void markRollback() {
        throw new UnsupportedOperationException("TXHandle.markRollback");
    }
}
