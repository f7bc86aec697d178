package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the platform type of this name: a record of a data entity type. Values sit in the
 * slots of the type's properties. A base-data field {@code x} holds the referenced record and
 * {@code x_id} its primary key; whichever is set, the other follows (the record is loaded when it
 * is first read; an item-class field's from the entity its type field holds). Names with dots
 * ({@code material.number}) are read through references. Setting a field to a different value
 * marks the record changed. A multi-select base-data field set to ids or
 * records (a list or an array) gets a row per chosen record, its {@code fbasedataid} pointing at it.
 */
public class DynamicObject implements Serializable {
    private final DynamicObjectType dynamicObjectType;
    private final Object[] values;
    private final DataEntityState dataEntityState = new DataEntityState();

    public DynamicObject(DynamicObjectType dynamicObjectType) {
        this.dynamicObjectType = dynamicObjectType;
        this.values = new Object[dynamicObjectType.getProperties().size()];
        for (int i = 0; i < values.length; i++) {
            DynamicProperty property = (DynamicProperty) dynamicObjectType.getProperties().get(i);
            if (property.getDefaultValue() != null) {
                values[i] = property.getDefaultValue();
            }
        }
    }

    public DynamicObjectType getDataEntityType() {
        return dynamicObjectType;
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public Object getPkValue() {
        DynamicProperty primaryKey = dynamicObjectType.getPrimaryKey();
        if (primaryKey != null) {
            return values[primaryKey.getOrdinal()];
        }
        DynamicProperty id = dynamicObjectType.getProperty("id");
        return id == null ? null : values[id.getOrdinal()];
    }

    public Object get(String name) {
        DynamicProperty property = dynamicObjectType.getProperty(name);
        if (property != null) {
            return get(property);
        }
        int dot = name.indexOf('.');
        if (dot > 0 && dynamicObjectType.getProperty(name.substring(0, dot)) != null) {
            Object head = get(name.substring(0, dot));
            return head instanceof DynamicObject ? ((DynamicObject) head).get(name.substring(dot + 1)) : null;
        }
        throw new IllegalArgumentException("No property " + name + " on " + dynamicObjectType.getName());
    }

    public Object get(DynamicProperty property) {
        int slot = property.getOrdinal();
        Object value = values[slot];
        if (value == null && property instanceof EntryProp) {
            value = new DynamicObjectCollection(((EntryProp) property).getItemType(), this);
            values[slot] = value;
        } else if (value == null && property instanceof BasedataProp) {
            BasedataProp basedataProp = (BasedataProp) property;
            Object pk = values[basedataProp.getRefIdProp().getOrdinal()];
            if (!isEmptyPk(pk)) {
                value = BusinessDataServiceHelper.loadSingleFromCache(pk, property instanceof ItemClassProp
                        ? getString(((ItemClassProp) property).getTypePropName()) : basedataProp.getBaseEntityId());
                values[slot] = value;
            }
        }
        return value;
    }

    public void set(String name, Object value) {
        DynamicProperty property = dynamicObjectType.getProperty(name);
        if (property == null) {
            throw new IllegalArgumentException("No property " + name + " on " + dynamicObjectType.getName());
        }
        set(property, value);
    }

    public void set(DynamicProperty property, Object value) {
        if (property instanceof MulBasedataProp && !(value instanceof DynamicObjectCollection)) {
            DynamicObjectCollection rows = (DynamicObjectCollection) get(property);
            rows.clear();
            for (Object chosen : value == null ? List.of() : value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value)) {
                rows.addNew().set("fbasedataid", chosen);
            }
        } else if (property instanceof BasedataProp) {
            BasedataProp basedataProp = (BasedataProp) property;
            boolean isObject = value instanceof DynamicObject;
            values[property.getOrdinal()] = isObject ? value : null;
            values[basedataProp.getRefIdProp().getOrdinal()] = isObject ? ((DynamicObject) value).getPkValue() : value;
        } else if (property.getName().endsWith("_id") && isRefIdOf(property)) {
            BasedataProp basedataProp = (BasedataProp) dynamicObjectType
                    .getProperty(property.getName().substring(0, property.getName().length() - 3));
            DynamicObject current = (DynamicObject) values[basedataProp.getOrdinal()];
            if (current != null && !current.getPkValue().equals(value)) {
                values[basedataProp.getOrdinal()] = null;
            }
            values[property.getOrdinal()] = value;
        } else {
            Object converted = convert(value, property.getPropertyType());
            if (same(values[property.getOrdinal()], converted)) {
                return;
            }
            values[property.getOrdinal()] = converted;
        }
        dataEntityState.setChanged(true);
    }

    private static boolean same(Object current, Object value) {
        if (current instanceof BigDecimal && value instanceof BigDecimal) {
            return ((BigDecimal) current).compareTo((BigDecimal) value) == 0;
        }
        return current == null ? value == null : current.equals(value);
    }

    private boolean isRefIdOf(DynamicProperty property) {
        String name = property.getName();
        DynamicProperty owner = dynamicObjectType.getProperty(name.substring(0, name.length() - 3));
        return owner instanceof BasedataProp && ((BasedataProp) owner).getRefIdProp() == property;
    }

    public BigDecimal getBigDecimal(String name) {
        Object value = get(name);
        return value == null ? BigDecimal.ZERO : (BigDecimal) convert(value, BigDecimal.class);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        return value != null && (Boolean) convert(value, Boolean.class);
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    public DynamicObject getDynamicObject(String name) {
        return (DynamicObject) get(name);
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        return (DynamicObjectCollection) get(name);
    }

    public int getInt(String name) {
        Object value = get(name);
        return value == null ? 0 : ((Number) convert(value, Integer.class)).intValue();
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? 0L : ((Number) convert(value, Long.class)).longValue();
    }

    public LocaleString getLocaleString(String name) {
        Object value = get(name);
        return value == null || value instanceof LocaleString ? (LocaleString) value : new LocaleString(value.toString());
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return dynamicObjectType.getName() + "#" + getPkValue();
    }

    static boolean isEmptyPk(Object pk) {
        return pk == null || "".equals(pk) || (pk instanceof Number && ((Number) pk).longValue() == 0L);
    }

    /** The value as the given property type, leaving it as it is when there is no type or no plain way to convert. */
    public static Object convert(Object value, Class<?> type) {
        if (value == null || type == null || type.isInstance(value)) {
            return value;
        }
        String text = value.toString().trim();
        if (type == String.class) {
            return value instanceof Character || value instanceof LocaleString || value instanceof Number ? text : value;
        }
        if (type == LocaleString.class) {
            return new OrmLocaleValue(text);
        }
        if (type == Boolean.class) {
            return "1".equals(text) || "true".equalsIgnoreCase(text);
        }
        if (Number.class.isAssignableFrom(type) && (value instanceof Number || !text.isEmpty())) {
            BigDecimal number = value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(text);
            if (type == BigDecimal.class) {
                return number;
            }
            return type == Long.class ? (Object) number.longValue() : (Object) number.intValue();
        }
        return Number.class.isAssignableFrom(type) ? null : value;
    }
}
