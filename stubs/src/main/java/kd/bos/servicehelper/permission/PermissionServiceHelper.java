package kd.bos.servicehelper.permission;

import kd.bos.permission.api.HasPermOrgResult;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class PermissionServiceHelper {
    public static HasPermOrgResult getAllPermOrgs(Long userId, String appId, String entityNumber, String permItemId) {
        throw new UnsupportedOperationException("PermissionServiceHelper.getAllPermOrgs");
    }

    public static HasPermOrgResult getAllPermOrgs(long userId, String orgViewType, String appId, String entityNumber, String permItemId) {
        throw new UnsupportedOperationException("PermissionServiceHelper.getAllPermOrgs");
    }
}
