/*
 * Loads one inventory level: its dimension list, plan type, id and number from the given object.
 * It then queries the level's entry rows that are valid today and indexes them by entry id.
 * getSelector builds the column list for that query from plan-type-specific columns, columns
 * common to all plan types, and one column per dimension. The dimension must be built before
 * getSelector runs, because the selector reads it.
 */
package kd.scmc.invp.business.pojo;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * @description: 库存层级
 */
public class InvLevel {
    // 维度
    private InvLevelDimension dimension;
    // 库存计划类型
    private String planType;

    private Long id;

    private String number;

    /**
     * Keyed by the entry id, which the selector aliases as "id", not by the level header id.
     */
    private Map<Long, DynamicObject> invLevelEntryMap;

    public InvLevel(DynamicObject invLevel) {
        init(invLevel);
    }

    public DynamicObject getInvLevelEntry(Long entryId) {
        return invLevelEntryMap.get(entryId);
    }

    /**
     * The dimension is built first because getSelector, called below, iterates its fields.
     */
    private void init(DynamicObject invLevel) {
        DynamicObject dimensionObj = invLevel.getDynamicObject("dimension");
        dimension = new InvLevelDimension(dimensionObj);

        id = invLevel.getLong("id");
        number = invLevel.getString("number");

        invLevelEntryMap = new HashMap<>();
        planType = invLevel.getString("mainplantype");

        String selector = getSelector(planType);
        // Both date bounds are inclusive, so an entry ending today is still loaded.
        Date today = TimeServiceHelper.today();
        // 仅取当天有效的分录
        QFilter filter = new QFilter("id", "=", id)
                .and("entryentity.dateend", ">=", today)
                .and("entryentity.datestart", "<=", today);

        DynamicObjectCollection invLevelEntries =
                QueryServiceHelper.query("invp_invlevel", selector, filter.toArray());

        // Rows sharing an entry id would overwrite one another, leaving the last one read.
        for (DynamicObject invLevelEntry : invLevelEntries) {
            invLevelEntryMap.put(invLevelEntry.getLong("id"), invLevelEntry);
        }
    }

    /**
     * Plan type "A" adds reorder and economic batch columns, "D" adds five columns covering days,
     * consumption and supply, and "B" adds max and min. Any other value, or null, adds none of
     * these. Every fragment ends with a comma except the final dateend column, so the string never
     * ends with a comma. Example: type "B" with dimension [material] gives "entryentity.max
     * max,entryentity.min min,…,entryentity.material material,entryentity.planner
     * planner,…,entryentity.dateend dateend".
     */
    public String getSelector(String planType) {
        StringBuilder selectorBuilder = new StringBuilder();
        if ("A".equals(planType)) {
            selectorBuilder.append("entryentity.reorder reorder,");
            selectorBuilder.append("entryentity.ecobatch ecobatch,");
        }

        if ("D".equals(planType)) {
            selectorBuilder.append("entryentity.tgtinvdays tgtinvdays,");
            selectorBuilder.append("entryentity.dailyconsume dailyconsume,");
            selectorBuilder.append("entryentity.urgentinvdays urgentinvdays,");
            selectorBuilder.append("entryentity.supplytype supplytype,");
            selectorBuilder.append("entryentity.supplyday supplyday,");
        }

        if ("B".equals(planType)) {
            selectorBuilder.append("entryentity.max max,");
            selectorBuilder.append("entryentity.min min,");
        }

        selectorBuilder.append("entryentity.postprocessingtime postprocessingtime,");
        selectorBuilder.append("entryentity.deliverytime deliverytime,");
        selectorBuilder.append("entryentity.preprocessingtime preprocessingtime,");
        selectorBuilder.append("entryentity.leadtime leadtime,");
        selectorBuilder.append("entryentity.id id,");
        selectorBuilder.append("entryentity.seq seq,");

        // Each dimension field id serves as both the entry path segment and the column alias, so
        // rows can be read by that id.
        for (String dimensionField : dimension.getDimensions()) {
            selectorBuilder.append("entryentity.").append(dimensionField)
                    .append(" ").append(dimensionField).append(",");
        }

        selectorBuilder.append("entryentity.planner planner,");
        selectorBuilder.append("entryentity.plangroup plangroup,");
        selectorBuilder.append("entryentity.datestart datestart,");
        selectorBuilder.append("entryentity.dateend dateend");

        return selectorBuilder.toString();
    }

    public String getPlanType() {
        return planType;
    }

    public InvLevelDimension getDimension() {
        return dimension;
    }

    public Long getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    /**
     * Returns the live map, not a copy.
     */
    public Map<Long, DynamicObject> getInvLevelEntryMap() {
        return invLevelEntryMap;
    }
}
