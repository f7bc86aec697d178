package kd.scmc.invp.common.consts;

import java.util.List;
import java.util.Map;

/**
 * @description: 库存维度
 */
public class InventoryDimension {

    public InventoryDimension(Object dimensionId) {
        throw new UnsupportedOperationException("InventoryDimension");
    }

    public List<String> getEntityNames() {
        throw new UnsupportedOperationException("InventoryDimension.getEntityNames");
    }

    public Map<String, String> getEntityToNameMap() {
        throw new UnsupportedOperationException("InventoryDimension.getEntityToNameMap");
    }

    public boolean hasMtAndGrp() {
        throw new UnsupportedOperationException("InventoryDimension.hasMtAndGrp");
    }
}
