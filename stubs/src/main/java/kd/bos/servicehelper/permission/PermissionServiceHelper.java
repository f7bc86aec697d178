package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the platform's permission service: the orgs in which the current user holds a
 * permission. By default the user holds every stored org; the setting {@code invp.perm.orgs}
 * (org ids, comma separated) limits the user to those orgs, whatever app, form or item is asked.
 */
public class PermissionServiceHelper {
    /**
     * This stub ignores the user, app, form and item, while the platform answers for that user's
     * permission.
     */
    public static HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entityNumber, String permItemId) {
        String limit = System.getProperty("invp.perm.orgs");
        List<Long> orgIds = new ArrayList<>();
        if (limit == null) {
            for (DynamicObject org : QueryServiceHelper.query("bos_org", "id", null)) {
                orgIds.add(org.getLong("id"));
            }
        } else {
            for (String orgId : limit.split(",")) {
                if (!orgId.isBlank()) {
                    orgIds.add(Long.valueOf(orgId.trim()));
                }
            }
        }
        return new HasPermOrgResult() {
            @Override
            public List<Long> getHasPermOrgs() {
                return orgIds;
            }

            @Override
            public boolean hasAllOrgPerm() {
                return limit == null;
            }
        };
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNumber, String permItemId) {
        return getAllPermOrgs(userId, appId, entityNumber, permItemId);
    }
}
