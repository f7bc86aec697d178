package kd.bos.isv;

/** Stand-in for the platform type of this name: a developer's identity. */
public class ISVInfo {
    private final String id;

    public ISVInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
