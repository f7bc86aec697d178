package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class DynamicObject implements Serializable {
    private DynamicObjectType dynamicObjectType;
    private DataEntityState dataEntityState;
    private DynamicObjectType dataEntityType;
    private Object pkValue;

    public DynamicObject(DynamicObjectType dynamicObjectType) {
        this.dynamicObjectType = dynamicObjectType;
    }

    public Object get(String name) {
        throw new UnsupportedOperationException("DynamicObject.get");
    }

    public BigDecimal getBigDecimal(String name) {
        throw new UnsupportedOperationException("DynamicObject.getBigDecimal");
    }

    public boolean getBoolean(String name) {
        throw new UnsupportedOperationException("DynamicObject.getBoolean");
    }

    public DataEntityState getDataEntityState() {
        return dataEntityState;
    }

    public DynamicObjectType getDataEntityType() {
        return dataEntityType;
    }

    public Date getDate(String name) {
        throw new UnsupportedOperationException("DynamicObject.getDate");
    }

    public DynamicObject getDynamicObject(String name) {
        throw new UnsupportedOperationException("DynamicObject.getDynamicObject");
    }

    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        throw new UnsupportedOperationException("DynamicObject.getDynamicObjectCollection");
    }

    public int getInt(String name) {
        throw new UnsupportedOperationException("DynamicObject.getInt");
    }

    public LocaleString getLocaleString(String name) {
        throw new UnsupportedOperationException("DynamicObject.getLocaleString");
    }

    public long getLong(String name) {
        throw new UnsupportedOperationException("DynamicObject.getLong");
    }

    public Object getPkValue() {
        return pkValue;
    }

    public String getString(String name) {
        throw new UnsupportedOperationException("DynamicObject.getString");
    }

    public void set(String name, Object value) {
        throw new UnsupportedOperationException("DynamicObject.set");
    }
}
