package kd.bos.db;

import java.util.List;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class DB {
    public static boolean execute(DBRoute dbRoute, String sql, Object[] params) {
        throw new UnsupportedOperationException("DB.execute");
    }

    public static int[] executeBatch(DBRoute dbRoute, String sql, List<Object[]> params) {
        throw new UnsupportedOperationException("DB.executeBatch");
    }

    public static long genGlobalLongId() {
        throw new UnsupportedOperationException("DB.genGlobalLongId");
    }
}
