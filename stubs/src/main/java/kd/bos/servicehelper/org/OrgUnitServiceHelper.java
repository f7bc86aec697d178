package kd.bos.servicehelper.org;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgRelationParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the platform type of this name: the org structure, read from the stored
 * {@code bos_org_structure} rows (org, parent org) of a view, the view named by its number. An
 * org has a function when it stands in the view of that number.
 */
public class OrgUnitServiceHelper {
    public static boolean checkOrgFunction(Long orgId, String orgFuncId) {
        return parents(orgFuncId).containsKey(orgId);
    }

    public static List<Long> getAllSubordinateOrgs(String viewType, List<Long> orgIds, boolean includeSelf) {
        Map<Long, Long> parents = parents(viewType);
        List<Long> result = new ArrayList<>();
        if (includeSelf) {
            result.addAll(orgIds);
        }
        List<Long> level = new ArrayList<>(orgIds);
        while (!level.isEmpty()) {
            List<Long> next = new ArrayList<>();
            parents.forEach((org, parent) -> {
                if (level.contains(parent) && !result.contains(org)) {
                    next.add(org);
                }
            });
            result.addAll(next);
            level.clear();
            level.addAll(next);
        }
        return result;
    }

    public static List<Long> getAllSuperiorOrgs(String viewType, Long orgId) {
        Map<Long, Long> parents = parents(viewType);
        List<Long> result = new ArrayList<>();
        for (Long parent = parents.get(orgId); parent != null && parent != 0L && !result.contains(parent); parent = parents.get(parent)) {
            result.add(parent);
        }
        return result;
    }

    public static Map<Long, Long> getDirectSuperiorOrg(String viewType, List<Long> orgIds) {
        Map<Long, Long> parents = parents(viewType);
        Map<Long, Long> result = new LinkedHashMap<>();
        for (Long orgId : orgIds) {
            Long parent = parents.get(orgId);
            if (parent != null && parent != 0L) {
                result.put(orgId, parent);
            }
        }
        return result;
    }

    /**
     * The orgs related to the param's org from the stored {@code bos_org_relation} records between
     * the two views: direction "toorg" reads the org as source and gives the targets, otherwise the
     * reverse. Result: "data", a list of maps holding the related org under "orgId".
     */
    public static Map<String, Object> getOrgRelation(OrgRelationParam param) {
        boolean toOrg = "toorg".equals(param.getDirectViewType());
        String from = toOrg ? "from" : "to";
        String to = toOrg ? "to" : "from";
        List<HashMap<String, Object>> data = new ArrayList<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org_relation", to + "org", new QFilter[] {
                new QFilter(from + "org", "=", param.getOrgId()), new QFilter(from + "view.number", "=", param.getFromViewType()),
                new QFilter(to + "view.number", "=", param.getToViewType())})) {
            HashMap<String, Object> org = new HashMap<>();
            org.put("orgId", row.getLong(to + "org"));
            data.add(org);
        }
        Map<String, Object> result = new HashMap<>();
        result.put("data", data);
        return result;
    }

    /** Each org of the view with its parent org (0 for a root). */
    private static Map<Long, Long> parents(String viewNumber) {
        Map<Long, Long> parents = new LinkedHashMap<>();
        for (DynamicObject row : QueryServiceHelper.query("bos_org_structure", "org, parent",
                new QFilter[] {new QFilter("view.number", "=", viewNumber)})) {
            parents.put(row.getLong("org"), row.getLong("parent"));
        }
        return parents;
    }
}
