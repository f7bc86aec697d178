package kd.bos.context;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class RequestContext {
    private long currUserId;
    private long orgId;

    public static RequestContext get() {
        throw new UnsupportedOperationException("RequestContext.get");
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public long getOrgId() {
        return orgId;
    }
}
