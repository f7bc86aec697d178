package kd.bos.db.tx;

import kd.bos.db.DB;

/** Stand-in for the platform type of this name: an open transaction, committed on close unless marked for rollback. */
public class TXHandle implements AutoCloseable {
    private boolean rollback;
    private boolean closed;

    TXHandle() {
        DB.beginTransaction();
    }

    public void close() {
        if (!closed) {
            closed = true;
            DB.endTransaction(!rollback);
        }
    }

    public void markRollback() {
        rollback = true;
    }
}
