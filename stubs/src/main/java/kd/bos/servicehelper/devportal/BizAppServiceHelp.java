package kd.bos.servicehelper.devportal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/** Stand-in for the platform type of this name: apps from the stored {@code bos_devp_bizapplist} records. */
public class BizAppServiceHelp {
    /** The id of the app of that number, or null. */
    public static String getAppIdByAppNumber(String appNumber) {
        DynamicObject app = QueryServiceHelper.queryOne("bos_devp_bizapplist", "id", new QFilter("number", "=", appNumber).toArray());
        return app == null ? null : app.getString("id");
    }
}
