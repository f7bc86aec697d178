/*
 * Row mapper that stamps each stock row with sort keys from a supply policy: status priority,
 * inventory org priority, warehouse or location supply priority, and owner-type priority. Each key
 * is looked up in maps held by InvSupplyPolicy and written into its column of a copy of the row.
 * The layout is unchanged, so every target column must exist in rowMeta.
 */
package kd.scmc.invp.business.func;

import java.util.Map;

import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;
import kd.bos.util.StringUtils;
import kd.scmc.invp.business.pojo.InvSupplyPolicy;

/**
 * 供应顺序计算
 */
public class SupplyOrderFunc extends MapFunction {
    private RowMeta rowMeta;

    private InvSupplyPolicy supplyPolicy;

    public SupplyOrderFunc(RowMeta rowMeta, InvSupplyPolicy supplyPolicy) {
        this.rowMeta = rowMeta;
        this.supplyPolicy = supplyPolicy;
    }

    @Override
    public Object[] map(Row row) {

        Object[] valueArr = RowUtil.toArray(row);

        //状态优先级
        Map<Long, Integer> storeStateMap = supplyPolicy.getStoreStateMap();
        // Status priority is set only when the policy has a map containing the row's status id.
        // Otherwise the column keeps its copied value.
        if (storeStateMap != null && storeStateMap.containsKey(row.getLong("invstatus"))) {
            Integer storeStateOrder = storeStateMap.get(row.getLong("invstatus"));
            valueArr[rowMeta.getFieldIndex("invstatuspriority")] = storeStateOrder;
        }

        //库存组织优先级
        Map<Long, Integer> storageOrderMap = supplyPolicy.getStorageOrderMap();
        // Unlike status, the org priority is always written, as null when the org is missing from
        // the map, which itself must be non-null.
        Integer storageOrgOrder = storageOrderMap.get(row.getLong("invorg"));
        valueArr[rowMeta.getFieldIndex("priority")] = storageOrgOrder;

        // 计算供货定义中的供应优先级
        // 仓库供货
        int warehouseSetting = supplyPolicy.getWarehouseSetting();
        // Supply priority is computed only for warehouse setting 2 with at least one warehouse
        // entry; otherwise the column keeps its copied value.
        if (warehouseSetting == 2 && supplyPolicy.getWarehouseEntries() != null && !supplyPolicy.getWarehouseEntries().isEmpty()) {
            // 此处库存维度为库存组织$供货仓库$仓位
            // 根据仓位计算优先级
            String location = row.getString("supplylocation");
            // An empty or "0" location means no location, giving a key such as "100$200" for the
            // warehouse map. Any other location gives "100$200$300" for the location map.
            if (StringUtils.isEmpty(location) || "0".equals(location)) {
                String orderSign = row.getString("invorg") + "$" + row.getString("supplywarehouse");
                if (supplyPolicy.getWarehouseOrderMap().containsKey(orderSign)) {
                    Integer warehouseOrder = supplyPolicy.getWarehouseOrderMap().get(orderSign);
                    valueArr[rowMeta.getFieldIndex("supplypriority")] = warehouseOrder;
                }
            } else {
                // 根据库存组织，库存仓库，仓位
                String orderSign = row.getString("invorg") + "$" + row.getString("supplywarehouse") + "$" + location;

                if (supplyPolicy.getLocationOrderMap().containsKey(orderSign)) {
                    Integer locationOrder = supplyPolicy.getLocationOrderMap().get(orderSign);
                    valueArr[rowMeta.getFieldIndex("supplypriority")] = locationOrder;
                }
            }
        }

        //供货类型优先级
        String ownerType = row.getString("onwertype");
        // Supplier-owned stock gets 2 and every other owner type gets 1, read from the column
        // spelled onwertype.
        if ("bd_supplier".equals(ownerType)) {
            valueArr[rowMeta.getFieldIndex("invtypepriority")] = 2;
        } else {
            valueArr[rowMeta.getFieldIndex("invtypepriority")] = 1;
        }
        return valueArr;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }
}
