package kd.bos.servicehelper;

import java.util.Map;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BusinessDataServiceHelper {
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        throw new UnsupportedOperationException("BusinessDataServiceHelper.load");
    }

    public static Map<Object,DynamicObject> loadFromCache(Object[] pks, String entityName) {
        throw new UnsupportedOperationException("BusinessDataServiceHelper.loadFromCache");
    }

    public static Map<Object,DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        throw new UnsupportedOperationException("BusinessDataServiceHelper.loadFromCache");
    }

    public static Map<Object,DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        throw new UnsupportedOperationException("BusinessDataServiceHelper.loadFromCache");
    }

    public static Map<Object,DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        throw new UnsupportedOperationException("BusinessDataServiceHelper.loadFromCache");
    }

    public static void loadRefence(Object[] dataEntities, IDataEntityType dataEntityType) {
        throw new UnsupportedOperationException("BusinessDataServiceHelper.loadRefence");
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        throw new UnsupportedOperationException("BusinessDataServiceHelper.loadSingle");
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        throw new UnsupportedOperationException("BusinessDataServiceHelper.loadSingle");
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        throw new UnsupportedOperationException("BusinessDataServiceHelper.loadSingleFromCache");
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        throw new UnsupportedOperationException("BusinessDataServiceHelper.loadSingleFromCache");
    }

    public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
        throw new UnsupportedOperationException("BusinessDataServiceHelper.loadSingleFromCache");
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        throw new UnsupportedOperationException("BusinessDataServiceHelper.loadSingleFromCache");
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        throw new UnsupportedOperationException("BusinessDataServiceHelper.loadSingleFromCache");
    }

    public static DynamicObject newDynamicObject(String entityName) {
        throw new UnsupportedOperationException("BusinessDataServiceHelper.newDynamicObject");
    }
}
