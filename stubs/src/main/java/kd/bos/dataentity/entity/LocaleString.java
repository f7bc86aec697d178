package kd.bos.dataentity.entity;

import java.io.Serializable;

/** Stand-in for the platform's multi-language text: one text, shown in every language. */
public class LocaleString implements Serializable {
    private final String value;

    public LocaleString(String value) {
        this.value = value;
    }

    public String getDefaultItem() {
        return value;
    }

    public String getLocaleValue() {
        return value;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof LocaleString && java.util.Objects.equals(value, ((LocaleString) obj).value);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return value == null ? "" : value;
    }
}
