package kd.bos.servicehelper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class QueryServiceHelper {
    public static boolean exists(String entityName, Object pk) {
        throw new UnsupportedOperationException("QueryServiceHelper.exists");
    }

    public static DynamicObjectCollection query(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        throw new UnsupportedOperationException("QueryServiceHelper.query");
    }

    public static DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        throw new UnsupportedOperationException("QueryServiceHelper.query");
    }

    public static DataSet queryDataSet(String algoKey, String entityName, String selectFields, QFilter[] filters, String orderBys) {
        throw new UnsupportedOperationException("QueryServiceHelper.queryDataSet");
    }

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        throw new UnsupportedOperationException("QueryServiceHelper.queryOne");
    }
}
