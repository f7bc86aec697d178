package kd.bos.dataentity.serialization;

import java.util.List;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class SerializationUtils {
    public static <T> T fromJsonString(String json, Class<T> clazz) {
        throw new UnsupportedOperationException("SerializationUtils.fromJsonString");
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> clazz) {
        throw new UnsupportedOperationException("SerializationUtils.fromJsonStringToList");
    }

    public static String toJsonString(Object obj) {
        throw new UnsupportedOperationException("SerializationUtils.toJsonString");
    }
}
