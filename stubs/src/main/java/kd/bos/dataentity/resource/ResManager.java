package kd.bos.dataentity.resource;

/** Stand-in for the platform type of this name: texts in the one language there is, {0}, {1}... filled in. */
public class ResManager {
    /**
     * resourceId and systemType are ignored here, unlike the platform, which looks the text up by
     * them.
     */
    public static String loadKDString(String description, String resourceId, String systemType, Object... args) {
        if (description == null || args == null) {
            return description;
        }
        String text = description;
        for (int i = 0; i < args.length; i++) {
            text = text.replace("{" + i + "}", String.valueOf(args[i]));
        }
        return text;
    }
}
