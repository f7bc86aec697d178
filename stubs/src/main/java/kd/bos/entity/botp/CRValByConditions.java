package kd.bos.entity.botp;

import java.util.List;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class CRValByConditions {
    private List<CRValByCondition> items;

    public List<CRValByCondition> getItems() {
        return items;
    }
}
