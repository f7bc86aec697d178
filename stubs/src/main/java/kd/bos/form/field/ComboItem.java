package kd.bos.form.field;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ComboItem {
    private LocaleString caption;
    private String value;

    public ComboItem(LocaleString caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
