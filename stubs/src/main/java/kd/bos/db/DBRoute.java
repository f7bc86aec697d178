package kd.bos.db;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class DBRoute {
    private String routeKey;

    public DBRoute(String routeKey) {
        this.routeKey = routeKey;
    }

    public static DBRoute of(String routeKey) {
        throw new UnsupportedOperationException("DBRoute.of");
    }
}
