package kd.bos.servicehelper.permission;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the platform type of this name: a user's org permissions on an entity's
 * permission item, from the stored {@code perm_orgperm} rows (an org, or all orgs).
 */
public class PermissionServiceHelper {
    public static HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entityNumber, String permItemId) {
        List<Long> orgs = new ArrayList<>();
        boolean all = false;
        for (DynamicObject row : QueryServiceHelper.query("perm_orgperm", "org,allorg", new QFilter[] {
                new QFilter("user", "=", userId), new QFilter("entity", "=", entityNumber), new QFilter("permitem", "=", permItemId)})) {
            all |= row.getBoolean("allorg");
            if (!row.getBoolean("allorg")) {
                orgs.add(row.getLong("org"));
            }
        }
        boolean allOrgs = all;
        return new HasPermOrgResult() {
            @Override
            public List<Long> getHasPermOrgs() {
                return allOrgs ? new ArrayList<>() : orgs;
            }

            @Override
            public boolean hasAllOrgPerm() {
                return allOrgs;
            }
        };
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNumber, String permItemId) {
        return getAllPermOrgs(Long.valueOf(userId), appId, entityNumber, permItemId);
    }
}
