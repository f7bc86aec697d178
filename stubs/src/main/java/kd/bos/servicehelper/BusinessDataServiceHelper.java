package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.exception.KDBizException;
import kd.bos.orm.ORM;
import kd.bos.orm.query.EntityQuery;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in for the platform type of this name: loads whole records (header and entries) from
 * storage. The select lists only name what the caller will read, so whole records serve them all.
 */
public class BusinessDataServiceHelper {
    /**
     * The select list is ignored here, so whole records come back, while the platform loads only
     * the named properties.
     */
    public static DynamicObject[] load(String entityName, String selectProperties, QFilter[] filters) {
        return EntityQuery.load(entityName, filters).toArray(new DynamicObject[0]);
    }

    /**
     * This reads storage directly through the ORM, while the platform's loadFromCache serves
     * records from its cache and falls back to the database.
     */
    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        Map<Object, DynamicObject> records = new LinkedHashMap<>();
        for (DynamicObject record : ORM.load(EntityMetadataCache.getDataEntityType(entityName), Arrays.asList(pks))) {
            records.put(record.getPkValue(), record);
        }
        return records;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadFromCache(entityName, filters);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters, String orderBy) {
        Set<Object> pks = new LinkedHashSet<>();
        EntityQuery.query(entityName, "id", filters, orderBy).forEach(row -> pks.add(row.get("id")));
        Map<Object, DynamicObject> loaded = loadFromCache(pks.toArray(), entityName);
        Map<Object, DynamicObject> records = new LinkedHashMap<>();
        pks.forEach(pk -> records.put(pk, loaded.get(pk)));
        return records;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityName, QFilter[] filters) {
        Map<Object, DynamicObject> records = new LinkedHashMap<>();
        for (DynamicObject record : EntityQuery.load(entityName, filters)) {
            records.put(record.getPkValue(), record);
        }
        return records;
    }

    /** Loads the records that the base-data fields of the given records refer to. */
    public static void loadRefence(Object[] dataEntities, IDataEntityType dataEntityType) {
        for (Object dataEntity : dataEntities) {
            for (IDataEntityProperty property : ((DynamicObject) dataEntity).getDataEntityType().getProperties()) {
                if (property instanceof BasedataProp) {
                    ((DynamicObject) dataEntity).get(property.getName());
                }
            }
        }
    }

    public static DynamicObject loadSingle(Object pk, String entityName) {
        DynamicObject record = loadSingleFromCache(pk, entityName);
        if (record == null) {
            throw new KDBizException("No " + entityName + " record " + pk + ".");
        }
        return record;
    }

    public static DynamicObject loadSingle(Object pk, String entityName, String selectProperties) {
        return loadSingle(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        List<DynamicObject> records = ORM.load(EntityMetadataCache.getDataEntityType(entityName), List.of(pk));
        return records.isEmpty() ? null : records.get(0);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName, String selectProperties) {
        return loadSingleFromCache(pk, entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, DynamicObjectType type) {
        return loadSingleFromCache(pk, type.getName());
    }

    public static DynamicObject loadSingleFromCache(String entityName, String selectProperties, QFilter[] filters) {
        return loadSingleFromCache(entityName, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityName, QFilter[] filters) {
        List<DynamicObject> records = EntityQuery.load(entityName, filters);
        return records.isEmpty() ? null : records.get(0);
    }

    public static DynamicObject newDynamicObject(String entityName) {
        MainEntityType type = EntityMetadataCache.getDataEntityType(entityName);
        DynamicObject record = new DynamicObject(type);
        record.getDataEntityState().setChanged(false);
        return record;
    }
}
