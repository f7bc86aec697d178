/*
 * Loads a plan dimension through the cache and keeps its entries as entity number to dimension
 * name, in entry order, for callers asking which entities it covers.
 */
package kd.scmc.invp.common.consts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.invp.common.helper.MrpMaterialGroupStandardHelper;
import kd.scmc.invp.common.helper.MrpMaterialGroupStandardHelper.InvpInvDimensionEntry;

/**
 * @description: 库存维度（msplan_plan_dimension）：维度的实体编码及名称，按分录顺序
 */
public class InventoryDimension {

    private final Map<String, String> entityToNameMap = new LinkedHashMap<>();

    public InventoryDimension(Object dimensionId) {
        List<InvpInvDimensionEntry> entries = MrpMaterialGroupStandardHelper.getInventoryDimension(
                BusinessDataServiceHelper.loadSingleFromCache(dimensionId, "msplan_plan_dimension"));
        for (InvpInvDimensionEntry entry : entries) {
            // A repeated entity keeps its first position but takes the last name.
            entityToNameMap.put(entry.getAssociationobject(), entry.getDimensionname());
        }
    }

    /**
     * 维度实体编码，即库存水位分录上的维度字段标识
     */
    public List<String> getEntityNames() {
        // A copy, so changing the list leaves the map alone; the map getter below hands out the
        // live map.
        return new ArrayList<>(entityToNameMap.keySet());
    }

    public Map<String, String> getEntityToNameMap() {
        return entityToNameMap;
    }

    /**
     * 同时包含物料和物料分组维度
     */
    public boolean hasMtAndGrp() {
        return entityToNameMap.containsKey("bd_material") && entityToNameMap.containsKey("bd_materialgroup");
    }
}
