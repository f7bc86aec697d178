package kd.bos.servicehelper.basedata;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BaseDataServiceHelper {
    public static QFilter getBaseDataFilter(String entityNumber, Long orgId) {
        throw new UnsupportedOperationException("BaseDataServiceHelper.getBaseDataFilter");
    }

    public static String getBdCtrlStrgy(String entityNumber, String orgId) {
        throw new UnsupportedOperationException("BaseDataServiceHelper.getBdCtrlStrgy");
    }

    public static DynamicObject getCtrlview(String entityNumber) {
        throw new UnsupportedOperationException("BaseDataServiceHelper.getCtrlview");
    }

    public static DynamicObject getMUConv(Long materialId, Long srcUnitId, Long desUnitId) {
        throw new UnsupportedOperationException("BaseDataServiceHelper.getMUConv");
    }
}
