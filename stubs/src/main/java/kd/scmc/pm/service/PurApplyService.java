package kd.scmc.pm.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the purchase app's requisition service, called through
 * {@code DispatchServiceHelper.invokeBizService("scmc", "pm", "PurApplyService", ...)}.
 */
public class PurApplyService {
    /**
     * The requisition bills with their defaults, as copies (a remote call returns new objects): an
     * empty currency becomes that of the org's latest stored requisition with a currency.
     */
    public List<DynamicObject> batchSetPRDefValue(List<DynamicObject> bills) {
        List<DynamicObject> result = new ArrayList<>(bills.size());
        for (DynamicObject bill : bills) {
            DynamicObject copy = (DynamicObject) OrmUtils.clone(bill, bill.getDataEntityType(), true, false);
            DynamicObject org = copy.getDynamicObject("org");
            if (copy.getDynamicObject("currency") == null && org != null) {
                QFilter filter = new QFilter("org", "=", org.getPkValue()).and("currency", ">", 0L);
                DynamicObjectCollection latest = QueryServiceHelper.query(getClass().getName(), "pur_requisition", "currency",
                        filter.toArray(), "id desc");
                if (!latest.isEmpty()) {
                    copy.set("currency", latest.get(0).get("currency"));
                }
            }
            result.add(copy);
        }
        return result;
    }
}
