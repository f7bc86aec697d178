package kd.bos.servicehelper.org;

import java.util.List;
import java.util.Map;
import kd.bos.org.model.OrgRelationParam;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class OrgUnitServiceHelper {
    public static boolean checkOrgFunction(Long orgId, String orgFuncId) {
        throw new UnsupportedOperationException("OrgUnitServiceHelper.checkOrgFunction");
    }

    public static List<Long> getAllSubordinateOrgs(String viewType, List<Long> orgIds, boolean includeSelf) {
        throw new UnsupportedOperationException("OrgUnitServiceHelper.getAllSubordinateOrgs");
    }

    public static List<Long> getAllSuperiorOrgs(String viewType, Long orgId) {
        throw new UnsupportedOperationException("OrgUnitServiceHelper.getAllSuperiorOrgs");
    }

    public static Map<Long,Long> getDirectSuperiorOrg(String viewType, List<Long> orgIds) {
        throw new UnsupportedOperationException("OrgUnitServiceHelper.getDirectSuperiorOrg");
    }

    public static Map<String,Object> getOrgRelation(OrgRelationParam param) {
        throw new UnsupportedOperationException("OrgUnitServiceHelper.getOrgRelation");
    }
}
