package kd.bos.isv;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ISVInfo {
    private String id;

    public String getId() {
        return id;
    }
}
