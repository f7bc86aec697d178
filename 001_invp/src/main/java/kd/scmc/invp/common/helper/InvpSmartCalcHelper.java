/*
 * Runs smart calculation on an inventory-level document and saves the results into its entry rows.
 * It first loads the smart-calc config that points at the document and rejects a missing config.
 * It then checks that the calc rule and every query schema have the same plan type as the
 * document. Each row then gets factor values from the rule and schemas, and these are written into
 * the row fields mapped to those factors. The document is saved once, after all rows are done, and
 * the caller must have loaded every entry property beforehand.
 */
package kd.scmc.invp.common.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 智能计算工具类
 */
public class InvpSmartCalcHelper {
	
	/**
	 * 作用：逐行计算并逐行更新。
	 * @param invlevelDym 库存水位信息单据，注意：这里没有加载全分录的数据，调用前请加载好分录的所有属性!
	 */
	public static void calc(DynamicObject invlevelDym) {
		
		// 加载智能计算设置。必须存在一个智能计算设置
		DynamicObject smartCalcCfgDym = querySmartCalcCfg(invlevelDym);
		// A missing config stops the run before any row is touched or anything is saved.
		if (null == smartCalcCfgDym) {
			throw new KDBizException(ResManager.loadKDString("库存水位信息【{0}】没有配置智能计算设置，无法执行智能计算。", "InvpSmartCalcHelper_0", "scmc-invp-form", invlevelDym.getString("number")));
		}
		
		// 校验
		validate(invlevelDym, smartCalcCfgDym);
		
		// 加载计算规则全模型
		DynamicObject calcRuleDym = ModelFilterHelper.loadFullDym(smartCalcCfgDym.getDynamicObject("calcrulecfg"));
		// 加载取数方案全模型
		DynamicObjectCollection querySchemas = smartCalcCfgDym.getDynamicObjectCollection("queryschema");
		// Query schemas sit in a multi-basedata collection, so each real schema ID is read through
		// "fbasedataid.id". The order of the IDs follows the config's collection.
		List<Long> ids = querySchemas.stream().map(item -> {
			return item.getLong("fbasedataid.id");
		}).collect(Collectors.toList());
		Collection<DynamicObject> querySchemaDymCollection = ModelFilterHelper.batchLoadFullDym("invp_queryschema", ids);
		
		// 逐行计算并更新
		DynamicObjectCollection rows = invlevelDym.getDynamicObjectCollection("entryentity");
		// Rows are computed one at a time and do not depend on each other. An exception thrown on
		// a later row ends the method before the save, so earlier row changes stay only in memory.
		for (int i = 0; i < rows.size(); i++) {
			// 行
			DynamicObject invlevelRowDym = rows.get(i);
			// 行计算
			Map<String, Object> fieldValueMap = calc(invlevelRowDym, calcRuleDym, querySchemaDymCollection);
			// 更新行
			for (Map.Entry<String, Object> valueEntry : fieldValueMap.entrySet()) {
				invlevelRowDym.set(valueEntry.getKey(), valueEntry.getValue());
			}
		}
		
		// 保存单据
		SaveServiceHelper.save(new DynamicObject[] {invlevelDym});
	}
	
	/**
	 * 作用：按库存水位信息加载智能计算设置
	 */
	private static final DynamicObject querySmartCalcCfg(DynamicObject invlevelDym) {
		// The config is matched on the document's primary key, and only its calc rule and query
		// schema fields are loaded. The full models are loaded later through ModelFilterHelper.
		QFilter qFilter = new QFilter("invlevel", "=", invlevelDym.getPkValue());
		return BusinessDataServiceHelper.loadSingleFromCache("invp_smartcalccfg", 
				"calcrulecfg" + "," + "queryschema", qFilter.toArray());
	}
	
	/**
	 * 作用：校验库存水位信息、智能计算配置是否一致。
	 */
	private static void validate(DynamicObject invlevelDym, DynamicObject smartCalcCfgDym) {
		
		String plantype = invlevelDym.getString("mainplantype");
		DynamicObject calcRuleDym = smartCalcCfgDym.getDynamicObject("calcrulecfg"); 
		// The config can exist with an empty calc rule field. That case is rejected here with the
		// same message as a missing config.
		if (null == calcRuleDym) {
			throw new KDBizException(ResManager.loadKDString("库存水位信息【{0}】没有配置智能计算设置，无法执行智能计算。", "InvpSmartCalcHelper_0", "scmc-invp-form", invlevelDym.getString("number")));
		}
		calcRuleDym = ModelFilterHelper.loadFullDym(calcRuleDym);
		DynamicObjectCollection querySchemas = smartCalcCfgDym.getDynamicObjectCollection("queryschema");
		List<Long> ids = new ArrayList<>(querySchemas.size());
		for (DynamicObject querySchema : querySchemas) {
			ids.add(querySchema.getLong("fbasedataid.id"));
		}
		Collection<DynamicObject> querySchemaDymList = ModelFilterHelper.batchLoadFullDym("invp_queryschema", ids);
		
		
		String levelNumber = invlevelDym.getString("number");
		// 校验库存水位信息的计划类型与智能计算设置的计算规则计划类型、取数方案计划类型一致。
		if (!plantype.equals(calcRuleDym.getString("plantype"))) {
			throw new KDBizException(ResManager.loadKDString("库存水位信息【{0}】的计划类型与智能计算设置计算规则类型不一致，无法执行智能计算。", "InvpSmartCalcHelper_1", "scmc-invp-form", levelNumber));
		}
		// Every schema must match the plan type. An empty schema list passes this check.
		for (DynamicObject querySchemaDym : querySchemaDymList) {
			if (!plantype.equals(querySchemaDym.getString("plantype"))) {
				throw new KDBizException(ResManager.loadKDString("库存水位信息【{0}】的计划类型与智能计算设置取数方案类型不一致，无法执行智能计算。", "InvpSmartCalcHelper_2", "scmc-invp-form", levelNumber));
			}
		}
	}
	
	/**
	 * Works out one row's values without changing the row and returns field name to value. Factor
	 * values come from InvpCalcRuleHelper, keyed by factor ID. InvpLevelFactorHelper then turns
	 * each factor ID into the inventory-level field that receives it, looked up under the rule's
	 * plan type.
	 */
	public static Map<String, Object> calc(DynamicObject invlevelRowDym, DynamicObject calcRuleDym, Collection<DynamicObject> querySchemaDymCollection) {
		IDataEntityType entryType = invlevelRowDym.getDataEntityType();	// 注：这里取的是行的 DynamicObjectType
		// 构造行计算的模型
		RowDataModel rowDataModel = new RowDataModel(entryType.getName(), 
				MetadataServiceHelper.getDataEntityType("invp_invlevel"));
		// 设置当前计算行
		rowDataModel.setRowContext(invlevelRowDym);
		
		// The rule's plan type has already been checked against the document's plan type by
		// validate when called through calc(DynamicObject). Direct callers get no such check.
		String plantype = calcRuleDym.getString("plantype");
		// 计算
		Map<Long, DynamicObject> querySchemaMap = InvpCalcRuleHelper.buildQuerySchemaMap(querySchemaDymCollection);
		// 结果是：因子ID => 因子值。
		Map<Long, Object> resultFactorValMap = InvpCalcRuleHelper.calcFactor(invlevelRowDym, calcRuleDym, querySchemaMap);
		// 因子ID => 因子取库存水位信息的字段名
		Map<Long, String> levelFieldMap = InvpLevelFactorHelper.getFieldMap(resultFactorValMap.keySet(), plantype);
		// 组装待赋值字段名 => 字段值 的映射集合
		Map<String, Object> assignMap = new HashMap<>(levelFieldMap.size());
		for (Map.Entry<Long, Object> factorEntry : resultFactorValMap.entrySet()) {
			Long factorId = factorEntry.getKey();
			Object factorVal = factorEntry.getValue();
			// 根据因子获取字段名
			String fieldName = levelFieldMap.get(factorId);
			// A factor with no mapped field, or a blank one, is dropped. For example, values {1→5,
			// 2→7} with field map {1→"fieldA"} give {"fieldA"→5}.
			if (StringUtils.isNotBlank(fieldName)) {
				assignMap.put(fieldName, factorVal);
			}
		}
		return assignMap;
	}
}
