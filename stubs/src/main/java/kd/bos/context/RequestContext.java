package kd.bos.context;

/**
 * Stand-in for the platform type of this name: who is working and in which org. It starts from the
 * settings {@code invp.user.id} and {@code invp.org.id}; the host changes it as another user logs in.
 */
public class RequestContext {
    private static final RequestContext CURRENT = new RequestContext();

    private volatile long currUserId = Long.getLong("invp.user.id", 0L);
    private volatile long orgId = Long.getLong("invp.org.id", 0L);

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }
}
