package kd.bos.dataentity.serialization;

import java.util.List;

import com.alibaba.fastjson.JSON;

/** Stand-in for the platform type of this name: beans, maps and lists to and from JSON. */
public class SerializationUtils {
    public static <T> T fromJsonString(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }

    public static <T> List<T> fromJsonStringToList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    public static String toJsonString(Object obj) {
        return JSON.toJSONString(obj);
    }
}
