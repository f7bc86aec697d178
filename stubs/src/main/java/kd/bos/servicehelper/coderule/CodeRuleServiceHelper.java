package kd.bos.servicehelper.coderule;

import kd.bos.dataentity.entity.DynamicObject;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class CodeRuleServiceHelper {
    public static String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        throw new UnsupportedOperationException("CodeRuleServiceHelper.getNumber");
    }
}
