/*
 * Loads a daily average consumption scheme record by the primary key passed in the parameter map,
 * then hands it to DacModelHelper, which performs the calculation.
 */
package kd.scmc.invp.mservice.api.impl;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.invp.common.helper.DacModelHelper;
import kd.scmc.invp.mservice.api.DailyAvgConsumptionService;

/**
 * 物料日均消耗定义 Service 服务
 */
public class DailyAvgConsumptionServiceImpl implements DailyAvgConsumptionService {

	/**
	 * 物料日均消耗定义基础资料
	 */
	private static final String DACI_META = "invp_dailyavgcomsumption";

	/**
	 * 根据方案计算参数执行计算（提供上层调用）
	 * 
	 * @param paramMap 方案主键参数传递 字段：schemaId
	 */
	@Override
	public void calc(Map<String, Object> paramMap) {

		// The map must hold a Long under "schemaId"; a value of any other type makes this cast
		// throw ClassCastException.
		Long schemeId = (Long) paramMap.get("schemaId");
		DynamicObject dacSchemeDym = BusinessDataServiceHelper.loadSingle(schemeId, DACI_META);
		DacModelHelper.calc(dacSchemeDym);
	}

}
