package kd.bos.db.tx;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class TX {
    public static TXHandle requiresNew() {
        throw new UnsupportedOperationException("TX.requiresNew");
    }

    public static TXHandle requiresNew(String name) {
        throw new UnsupportedOperationException("TX.requiresNew");
    }
}
