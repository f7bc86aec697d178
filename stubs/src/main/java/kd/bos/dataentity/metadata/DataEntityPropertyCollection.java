package kd.bos.dataentity.metadata;

import java.util.ArrayList;

/** Stand-in for the platform type of this name: the properties of a type, in order, also found by name in any letter case. */
public class DataEntityPropertyCollection extends ArrayList<IDataEntityProperty> {
    public IDataEntityProperty get(String name) {
        for (IDataEntityProperty property : this) {
            if (property.getName().equalsIgnoreCase(name)) {
                return property;
            }
        }
        return null;
    }
}
