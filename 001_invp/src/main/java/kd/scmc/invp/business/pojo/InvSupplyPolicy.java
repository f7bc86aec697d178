/*
 * Turns one supply policy record into id sets and priority maps, then builds query filters from
 * them. init fills storage orgs with their priorities, the ticked inventory types, the ticked
 * inventory statuses with their priorities, and the warehouse range mode. Only in mode 2 does it
 * split the warehouse rows into warehouse-level and location-level priority maps keyed by joined
 * ids. getPolicyFilterList adds "in" filters for org, type and status, then a warehouse filter
 * chosen by mode. Mode 3 first queries the target entity, then excludes the matching ids.
 */
package kd.scmc.invp.business.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;

/**
 * @Description 组织过滤
 */
public class InvSupplyPolicy {
    /**
     * Passed as the algo key to QueryServiceHelper.queryDataSet in the exclude-warehouse case.
     */
    public static final String algoKey = "kd.scmc.invp.business.pojo.InvSupplyPolicy";

    //存储组织
    Map<Long, DynamicObject> storageOrgSetMap;
    //存货类型
    Set<Long> storeTypeSet;
    //存货状态
    Map<Long, Integer> storeStateMap;
    //仓库范围
    int warehouseSetting;
    /**
     * Raw warehouse rows. init always stores them, but only modes 2 and 3 read them, through
     * getWarehouseEntryFilter.
     */
    DynamicObjectCollection warehouseEntries;

    //存储组织、仓库、库位的供给优先级
    Map<Long, Integer> storageOrderMap;
    /**
     * Key is the org id and warehouse id joined by "$", for example "100$200".
     */
    Map<String,Integer> warehouseOrderMap;               // 存储组织ID$仓库ID
    /**
     * Key adds the location id, for example "100$200$300"; a row with a location lands only here,
     * not in warehouseOrderMap.
     */
    Map<String,Integer> locationOrderMap;               // 存储组织ID$仓库ID$库位ID

    /**
     * 一个库存组织分配策略对象
     * @param supplyPolicy 供给策略
     */
    public InvSupplyPolicy(DynamicObject supplyPolicy) {
        // Collections are created before init so that every getter returns a non-null map even
        // when a table is empty.
        this.storageOrgSetMap = new HashMap<>();
        this.storeTypeSet = new HashSet<>();
        this.storeStateMap = new HashMap<>();
        this.warehouseSetting = 0;
        this.warehouseEntries = null;

        this.storageOrderMap = new HashMap<>();
        this.warehouseOrderMap = new HashMap<>();
        this.locationOrderMap = new HashMap<>();
        init(supplyPolicy);
    }

    private void init(DynamicObject supplyPolicy) {
        //存储组织
        DynamicObjectCollection orgEntries = supplyPolicy.getDynamicObjectCollection("orgentity");

        for (DynamicObject orgEntry : orgEntries) {
            long storageOrgId=orgEntry.getDynamicObject("invorg").getLong("id");
            // If invorg repeats, the later row replaces both the stored row and its priority.
            this.storageOrgSetMap.put(storageOrgId,orgEntry );
            storageOrderMap.put(storageOrgId,orgEntry.getInt("priority"));
        }

        //存货类型
        DynamicObjectCollection storeTypeEntries = supplyPolicy.getDynamicObjectCollection("invtypeentry");
        //默认加入-1，保证集合不为空
        this.storeTypeSet.add(-1L);
        // Because -1 is always present, the size check in getPolicyFilterList always passes. With
        // no ticked rows, the filter matches type id -1 only.
        for (DynamicObject storeTypeEntry : storeTypeEntries) {
            if (storeTypeEntry.getBoolean("isinvtypecal")) {
                this.storeTypeSet.add(storeTypeEntry.getDynamicObject("invtype").getLong("id"));
            }
        }

        //存货状态
        DynamicObjectCollection storeStateEntries = supplyPolicy.getDynamicObjectCollection("invstatusentry");
        //默认加入-1，保证集合不为空
        storeStateMap.put(-1L, -1);
        // Status id maps to priority. The -1 key keeps the map non-empty, so the status "in"
        // filter is always built when a field name is given.
        for (DynamicObject storeStateEntry : storeStateEntries) {
            if (storeStateEntry.getBoolean("isstatuscal")) {
                // A missing priority is stored as -1; otherwise the entry's integer priority is
                // used.
                int storeStateOrder = storeStateEntry.get("invstatuspriority") == null?-1:storeStateEntry.getInt("invstatuspriority");
                this.storeStateMap.put(storeStateEntry.getDynamicObject("invstatus").getLong("id"), storeStateOrder);
            }
        }

        //仓库范围(0-所有仓库，1-选中仓库，2-自定义仓库，3-排除仓库)
        this.warehouseSetting = supplyPolicy.getInt("warehousesetup");
        this.warehouseEntries = supplyPolicy.getDynamicObjectCollection("warehouseentry");
        // The priority maps are filled only for custom warehouses (2); every other mode leaves
        // them empty.
        if(warehouseSetting == 2){
            //遍历策略明细
            for(DynamicObject warehouseEntry:warehouseEntries){
                //仓库
                DynamicObject location = warehouseEntry.getDynamicObject("location");
                DynamicObject warehouse = warehouseEntry.getDynamicObject("warehouse");
                DynamicObject storageOrg = warehouseEntry.getDynamicObject("warehouseinvorg");
                int order = warehouseEntry.getInt("supplypriority");
                // A row with a location gives a three-part key in locationOrderMap; a row without
                // one gives a two-part key in warehouseOrderMap.
                if(location != null) {  //库位优先
                    String orderSign = storageOrg.getString("id") + "$" + warehouse.getString("id") + "$" + location.getString("id");
                    this.locationOrderMap.put(orderSign,order);
                }else{
                    String orderSign = storageOrg.getString("id") + "$" + warehouse.getString("id");
                    this.warehouseOrderMap.put(orderSign,order);
                }
            }
        }
    }

    /**
     * 提供合并后数据的存储组织、仓库、库位名称；存货类型，存货状态的字段名称，字段名称为null认为该字段已使用在分组条件中，不再用于过滤
     *
     * @param storageOrgField 存储组织字段
     * @param warehouseField  仓库字段
     * @param locationField   库位字段
     * @param storeTypeField  存货类型
     * @param storeStateField 存货状态
     * @param entityNum       排除仓库时查询的实体
     * @return 满足条件
     */
    public List<QFilter> getPolicyFilterList(String storageOrgField, String warehouseField, String locationField, String storeTypeField, String storeStateField,String entityNum) {
        // A null or empty field name skips that filter, because that field is already used as a
        // grouping condition.
        List<QFilter> filterList = new ArrayList<>();
        //存储组织
        if (!StringUtils.isEmpty(storageOrgField) && this.storageOrgSetMap.size() > 0) {
            Set<Long> storageOrgIdSet = this.storageOrgSetMap.keySet();
            if (storageOrgIdSet.size() > 0) {
                // Filters on the key set of storageOrgSetMap, the orgs taken from the policy's org
                // rows.
                QFilter filter = new QFilter(storageOrgField, "in", storageOrgIdSet);
                filterList.add(filter);
            }
        }

        //存货类型
        if (!StringUtils.isEmpty(storeTypeField) && this.storeTypeSet.size() > 0) {
            QFilter filter = new QFilter(storeTypeField, "in", this.storeTypeSet);
            filterList.add(filter);
        }

        //存货状态
        if (!StringUtils.isEmpty(storeStateField) && this.storeStateMap.size() > 0) {
            QFilter filter = new QFilter(storeStateField, "in", this.storeStateMap.keySet());
            filterList.add(filter);
        }

        QFilter warehouseEntryFilter = null;

        //仓库范围(0-所有仓库，1-选中仓库，2-自定义仓库，3-排除仓库)
        switch (this.warehouseSetting) {
            // Mode 1, mode 0 and any unlisted value add no warehouse filter.
            case 1:     //选中仓库
                break;
            case 2:     //自定义仓库
                // One clause per warehouse row, joined with OR, so data must fall inside at least
                // one listed org, warehouse or location combination.
                warehouseEntryFilter = getWarehouseEntryFilter(storageOrgField, warehouseField, locationField);
                break;
            case 3:     //排除仓库
                warehouseEntryFilter = getWarehouseEntryFilter(storageOrgField, warehouseField, locationField);
                // An empty warehouse table excludes nothing. Otherwise the excluded ids are fetched
                // first and then turned into a "not in" on id.
                if (warehouseEntryFilter == null) {
                    // No rows, or no usable field names, means nothing is excluded and no
                    // warehouse filter is added.
                    break;
                }
                Set<Long> idSet = new HashSet<>();
                // Reads the ids in entityNum that match any warehouse row; try-with-resources
                // closes the DataSet after the loop.
                try (DataSet idDataSet = QueryServiceHelper.queryDataSet(InvSupplyPolicy.algoKey ,entityNum, "id", warehouseEntryFilter.toArray(), "")) {
                    for(Row row:idDataSet){
                        idSet.add(row.getLong("id"));
                    }
                }
                // If rows 5 and 8 match, the filter becomes id not in {5, 8}; if nothing matches,
                // the set is empty.
                warehouseEntryFilter = new QFilter("id", "not in", idSet);
                break;
        }

        if (warehouseEntryFilter != null) {
            filterList.add(warehouseEntryFilter);
        }

        return filterList;
    }

    /**
     * 自定义仓库时，根据自定义仓库范围过滤数据
     *
     * @param storageOrgField 存储组织字段
     * @param warehouseField  仓库字段
     * @param locationField   库位字段
     * @return 满足条件
     */
    private QFilter getWarehouseEntryFilter(String storageOrgField, String warehouseField, String locationField) {
        // Returns null when there are no rows, or when every field name is empty so that no row
        // yields a clause.
        if (this.warehouseEntries != null && this.warehouseEntries.size() > 0) {
            List<QFilter> warehouseEntryFilterList = new ArrayList<>();
            for (DynamicObject warehouseEntry : this.warehouseEntries) {
                QFilter filter = null;

                // Each row ANDs an org clause, a warehouse clause and a location clause, taking
                // only those whose field name is non-empty.
                if (!StringUtils.isEmpty(storageOrgField)) {
                    long storageOrgId = warehouseEntry.getDynamicObject("warehouseinvorg").getLong("id");
                    filter = new QFilter(storageOrgField, "=", storageOrgId);
                }

                if (!StringUtils.isEmpty(warehouseField)) {
                    long warehouseId = warehouseEntry.getDynamicObject("warehouse").getLong("id");
                    if (filter == null) {
                        filter = new QFilter(warehouseField, "=", warehouseId);
                    } else {
                        filter.and(new QFilter(warehouseField, "=", warehouseId));
                    }
                }

                // The location clause needs both a location field name and a location on the row.
                // A warehouse-only row therefore matches every location in that warehouse.
                if (!StringUtils.isEmpty(locationField) && warehouseEntry.get("location") != null) {
                    long locationId = warehouseEntry.getDynamicObject("location").getLong("id");
                    if (filter == null) {
                        filter = new QFilter(locationField, "=", locationId);
                    } else {
                        filter.and(new QFilter(locationField, "=", locationId));
                    }
                }

                if (filter != null) {
                    warehouseEntryFilterList.add(filter);
                }
            }

            if (warehouseEntryFilterList.size() > 0) {
                QFilter filter = warehouseEntryFilterList.get(0);
                for (int i = 1, size = warehouseEntryFilterList.size(); i < size; i++) {
                    // Rows A, B and C combine as A or B or C; a single row is returned as it is.
                    filter = filter.or(warehouseEntryFilterList.get(i));
                }

                return filter;
            }
        }

        return null;
    }

    public Map<Long, DynamicObject> getStorageOrgSetMap() {
        return storageOrgSetMap;
    }

    public Map<Long, Integer> getStoreStateMap() {
        return storeStateMap;
    }

    public int getWarehouseSetting() {
        return warehouseSetting;
    }

    public DynamicObjectCollection getWarehouseEntries() {
        return warehouseEntries;
    }

    public Map<Long, Integer> getStorageOrderMap() {
        return storageOrderMap;
    }

    public Map<String, Integer> getWarehouseOrderMap() {
        return warehouseOrderMap;
    }

    public Map<String, Integer> getLocationOrderMap() {
        return locationOrderMap;
    }
}
