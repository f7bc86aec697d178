package kd.bos.entity.property;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ComboProp extends FieldProp {
    private final Map<String, String> items = new LinkedHashMap<>();

    /** Combo values and their display names, in order. */
    public Map<String, String> getItems() {
        return items;
    }

    @Override
    public Class<?> getPropertyType() {
        return String.class;
    }

    public String getFilterControlType() {
        return "enum";
    }
}
