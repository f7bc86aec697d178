package kd.bos.servicehelper.coderule;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the platform's code-rule service: each entity's numbers are its number in capitals,
 * a dash and a six-digit serial; the next serial follows the highest one stored under the entity
 * or already handed out (numbers handed out for records not yet saved are not given again).
 */
public class CodeRuleServiceHelper {
    private static final Map<String, Long> ISSUED = new HashMap<>();

    public static synchronized String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        String prefix = entityNumber.toUpperCase() + "-";
        long serial = ISSUED.getOrDefault(entityNumber, 0L);
        for (DynamicObject row : QueryServiceHelper.query(entityNumber, "number",
                new QFilter[] {new QFilter("number", "like", prefix + "%")})) {
            String tail = row.getString("number").substring(prefix.length());
            if (tail.matches("\\d{1,18}")) {
                serial = Math.max(serial, Long.parseLong(tail));
            }
        }
        ISSUED.put(entityNumber, serial + 1);
        return prefix + String.format("%06d", serial + 1);
    }
}
