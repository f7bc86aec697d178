package kd.scmc.invp.mservice.api;

import java.util.Map;

/**
 * @description: 安全库存计算服务，参数 schemaId 为安全库存方案主键
 */
public interface SafeStockService {

    /**
     * Expects key "schemaId" holding the primary key of the scheme.
     */
    void executeCal(Map<String, Object> paramMap);
}
