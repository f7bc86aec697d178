package kd.bos.dataentity.entity;

import java.io.Serializable;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class LocaleString implements Serializable {
    private String value;
    private String defaultItem;
    private String localeValue;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getDefaultItem() {
        return defaultItem;
    }

    public String getLocaleValue() {
        return localeValue;
    }
}
