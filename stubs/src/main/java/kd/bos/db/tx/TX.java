package kd.bos.db.tx;

import kd.bos.db.DB;

/**
 * Stand-in for the platform type of this name: opens a new, independent database transaction, or
 * joins the thread's open one.
 */
public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle();
    }

    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }

    /** Joins this thread's open transaction, or opens a new one when there is none. */
    public static TXHandle required(String name) {
        return new TXHandle(DB.inTransaction());
    }
}
