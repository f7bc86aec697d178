package kd.bos.cache;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface DistributeSessionlessCache {
    boolean contains(String key);

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
