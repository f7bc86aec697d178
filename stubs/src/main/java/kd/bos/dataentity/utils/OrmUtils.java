package kd.bos.dataentity.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

/** Stand-in for the platform type of this name: deep copies of data entities. */
public class OrmUtils {
    /** A copy of the record with copies of its entry rows; with clearPrimaryKeyValue the copies have no keys yet. */
    public static Object clone(Object dataEntity, IDataEntityType dataEntityType, boolean onlyDbProperty, boolean clearPrimaryKeyValue) {
        DynamicObject source = (DynamicObject) dataEntity;
        DynamicObject copy = new DynamicObject(source.getDataEntityType());
        // onlyDbProperty is only handed on to the row copies and never read, so every property is
        // copied, stored or not, unlike the platform's clone, which with it true copies only
        // stored properties.
        for (IDataEntityProperty property : source.getDataEntityType().getProperties()) {
            DynamicProperty dynamicProperty = (DynamicProperty) property;
            if (property instanceof EntryProp) {
                DynamicObjectCollection rows = copy.getDynamicObjectCollection(property.getName());
                for (DynamicObject row : source.getDynamicObjectCollection(property.getName())) {
                    rows.add((DynamicObject) clone(row, row.getDataEntityType(), onlyDbProperty, clearPrimaryKeyValue));
                }
            } else if (property instanceof BasedataProp) {
                copy.set(dynamicProperty, source.get(((BasedataProp) property).getRefIdProp()));
            } else if (property != source.getDataEntityType().getPrimaryKey() || !clearPrimaryKeyValue) {
                copy.set(dynamicProperty, source.get(dynamicProperty));
            }
        }
        return copy;
    }
}
