package kd.scmc.invp.mservice.api;

import java.util.Map;

/**
 * @description: 日均消耗量计算服务，参数 schemaId 为日均消耗量方案主键
 */
public interface DailyAvgConsumptionService {

    /**
     * Expects key "schemaId" holding the primary key of the scheme.
     */
    void calc(Map<String, Object> paramMap);
}
