/*
 * The algoKey argument is ignored in this stub, while the platform hands it to its query engine to
 * label the query.
 */
package kd.bos.servicehelper;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.ORM;
import kd.bos.orm.query.EntityQuery;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform type of this name: flat query rows of selected field paths over stored records. */
public class QueryServiceHelper {
    public static boolean exists(String entityName, Object pk) {
        return !ORM.load(EntityMetadataCache.getDataEntityType(entityName), List.of(pk)).isEmpty();
    }

    public static DynamicObjectCollection query(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return EntityQuery.query(entityName, selectFields, filters, orderBys);
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        return EntityQuery.query(entityName, selectFields, filters, null);
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        return EntityQuery.queryDataSet(entityName, selectFields, filters, orderBys);
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        DynamicObjectCollection rows = query(entityName, selectFields, filters);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
