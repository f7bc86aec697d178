/*
 * Combines several select strategies: a field passes if any member accepts it, while entries and
 * base-data fields must pass every member. Both column hooks return empty sets, so base-data nodes
 * expanded under this strategy get no child columns.
 */
package kd.scmc.invp.business.strategy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntryType;
import kd.bos.entity.property.BasedataProp;

/**
 *
 * 组合策略：字段过滤满足其一即可，分录和基础资料过滤需全部满足
 *
 */
public class CompositeStrategy extends DefaultSelectStrategy {

    private List<DefaultSelectStrategy> strategies = new ArrayList<DefaultSelectStrategy>();

    public CompositeStrategy(List<DefaultSelectStrategy> strategies) {
        this.strategies = strategies;
    }

    @Override
    public boolean filterPro(IDataEntityProperty pro) {
        // With an empty list no field passes, because the loop never finds a member that accepts
        // it.
        for (DefaultSelectStrategy strategy : strategies) {
            if (strategy.filterPro(pro))
                return true;
        }

        return false;
    }

    @Override
    public boolean filterEntryPro(EntryType pro) {
        // An empty list accepts every entry, because no member can reject it.
        for (DefaultSelectStrategy strategy : strategies) {
            if (!strategy.filterEntryPro(pro))
                return false;
        }

        return true;
    }
    @Override
    public boolean filterBaseDataPro(BasedataProp pro) {
        for (DefaultSelectStrategy strategy : strategies) {
            if (!strategy.filterBaseDataPro(pro))
                return false;
        }

        return true;
    }

    @Override
    public Set<String> getNeedColsOfBaseData(String baseDataNo) {
        return new HashSet<String>();
    }

    @Override
    public Set<String> getNeedColsOfBaseData(String baseDataNo, BasedataProp basedataProp) {
        return new HashSet<String>();
    }
}
