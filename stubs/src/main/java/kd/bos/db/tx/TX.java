package kd.bos.db.tx;

/** Stand-in for the platform type of this name: opens a new, independent database transaction. */
public class TX {
    public static TXHandle requiresNew() {
        return new TXHandle();
    }

    public static TXHandle requiresNew(String name) {
        return new TXHandle();
    }
}
