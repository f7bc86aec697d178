/*
 * Shows only the fields whose names are in a given list, never entry-type properties, and can
 * optionally limit entries to that list as well. Both column hooks return empty sets, so expanded
 * base-data nodes get no child columns.
 */
package kd.scmc.invp.business.strategy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;

/**
 *
 * 过滤指定字段策略
 *
 */
public class FilterStrategy extends DefaultSelectStrategy {
    private List<String> filterField = new ArrayList<String>(4);
    private boolean filtEntryFlag = false;

    public FilterStrategy(List<String> filterField) {
        this.filterField = filterField;
    }
    public FilterStrategy(List<String> filterField, boolean filtEntryFlag) {
        this.filterField = filterField;
        this.filtEntryFlag = filtEntryFlag;
    }
    @Override
    public boolean filterPro(IDataEntityProperty pro) {
        String name = pro.getName();
        // An entry property is rejected even when its name is in the list.
        return filterField.contains(name)&&!(pro instanceof EntryProp);
    }

    @Override
    public boolean filterEntryPro(EntryType pro) {
        // When the flag is off, entry filtering falls back to the inherited rule.
        if(filtEntryFlag){
            String name = pro.getName();
            return filterField.contains(name);
        }
        return super.filterEntryPro(pro);
    }
    @Override
    public Set<String> getNeedColsOfBaseData(String baseDataNo) {
        return new HashSet<>();
    }

    @Override
    public Set<String> getNeedColsOfBaseData(String baseDataNo, BasedataProp basedataProp) {
        return new HashSet<>();
    }
}
