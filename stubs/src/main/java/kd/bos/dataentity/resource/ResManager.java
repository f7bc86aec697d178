package kd.bos.dataentity.resource;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ResManager {
    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        throw new UnsupportedOperationException("ResManager.loadKDString");
    }
}
