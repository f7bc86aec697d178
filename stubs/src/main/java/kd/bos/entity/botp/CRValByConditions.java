package kd.bos.entity.botp;

import java.util.List;

/** Stand-in for the platform type of this name: a bean kept as JSON in the configuration it belongs to. */
public class CRValByConditions {
    private List<CRValByCondition> items;

    public List<CRValByCondition> getItems() {
        return items;
    }

    public void setItems(List<CRValByCondition> items) {
        this.items = items;
    }
}
