package kd.bos.db.tx;

import kd.bos.db.DB;

/**
 * Stand-in for the platform type of this name: an open transaction, committed on close unless marked
 * for rollback. A handle that joined an enclosing transaction leaves it open; marked for rollback, its
 * close throws, so the enclosing one cannot commit.
 */
public class TXHandle implements AutoCloseable {
    private final boolean joined;
    private boolean rollback;
    private boolean closed;

    TXHandle() {
        this(false);
    }

    TXHandle(boolean joined) {
        this.joined = joined;
        if (!joined) {
            DB.beginTransaction();
        }
    }

    public void close() {
        if (!closed) {
            closed = true;
            if (!joined) {
                DB.endTransaction(!rollback);
            } else if (rollback) {
                throw new IllegalStateException("The transaction is marked for rollback.");
            }
        }
    }

    public void markRollback() {
        rollback = true;
    }
}
