package kd.bos.form;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface IPageCache {
    String get(String key);

    void put(String key, String value);
}
