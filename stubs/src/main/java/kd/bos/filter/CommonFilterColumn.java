package kd.bos.filter;

import java.util.List;
import kd.bos.form.field.ComboItem;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class CommonFilterColumn extends FilterColumn {
    private List<ComboItem> comboItems;
    private String defaultValue;
    private List<Object> defaultValues;

    public List<ComboItem> getComboItems() {
        return comboItems;
    }

    public void setComboItems(List<ComboItem> comboItems) {
        this.comboItems = comboItems;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDefaultValues(List<Object> defaultValues) {
        this.defaultValues = defaultValues;
    }
}
