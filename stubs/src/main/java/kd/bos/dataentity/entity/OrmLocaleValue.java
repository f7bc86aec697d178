package kd.bos.dataentity.entity;

/** Stand-in for the platform type of this name: the value a multi-language field holds in a data entity. */
public class OrmLocaleValue extends LocaleString {

    public OrmLocaleValue(String value) {
        super(value);
    }
}
