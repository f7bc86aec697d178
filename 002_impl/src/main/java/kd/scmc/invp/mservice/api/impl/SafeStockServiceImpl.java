/*
 * Loads a safe stock scheme by the key in the parameter map and passes it to
 * InvpSafeStockCalHelper for calculation.
 */
package kd.scmc.invp.mservice.api.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.invp.common.helper.InvpSafeStockCalHelper;
import kd.scmc.invp.mservice.api.SafeStockService;

public class SafeStockServiceImpl implements SafeStockService {

    @Override
    public void executeCal(Map<String, Object> paramMap) {
        // The "schemaId" entry must be a Long, or the cast throws.
        Long schemeId = (Long) paramMap.get("schemaId");
        DynamicObject schemeDym = BusinessDataServiceHelper.loadSingle(schemeId,
                "invp_safestock_scheme");
        InvpSafeStockCalHelper.calculateSafeStock(schemeDym);
    }
}
