package kd.mpscmm.mscommon;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * Stand-in for the data-group service of another app (called through {@code DispatchServiceHelper}):
 * the groups of data records, read from the stored group relation ({@code bos_datagrouprelation})
 * of the data and group entities and from the records it names: the data record's own group field
 * (relation type "in") or the rows of the relation entity.
 */
public class DataGroupService {

    /** Data id to the ids of its groups, for each of the given ids that has a group. */
    public Map<Long, List<Long>> getGroupIds(String dataType, Collection<?> dataIds, String groupType) {
        DynamicObject relation = QueryServiceHelper.queryOne("bos_datagrouprelation",
                "relationtype,relationobj,groupkey,datakey",
                new QFilter("dataobj", "=", dataType).and("groupobj", "=", groupType).toArray());
        if (relation == null) {
            throw new KDBizException("No group relation of " + dataType + " to " + groupType + ".");
        }
        boolean inData = "in".equals(relation.getString("relationtype"));
        String entity = inData ? dataType : relation.getString("relationobj");
        String dataKey = inData ? "id" : relation.getString("datakey");
        Map<Long, List<Long>> groups = new HashMap<>();
        for (DynamicObject row : QueryServiceHelper.query(entity, dataKey + " as d," + relation.getString("groupkey") + " as g",
                new QFilter(dataKey, "in", dataIds).toArray())) {
            groups.computeIfAbsent(row.getLong("d"), id -> new ArrayList<>()).add(row.getLong("g"));
        }
        return groups;
    }
}
