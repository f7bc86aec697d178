/*
 * Checks safe stock settings before save: the inventory level, the match-dimension mapping and the
 * days model must be set, and the mapping's entry fields must cover the level's dimension fields
 * exactly once. validate first calls cacheData, which batch-loads each referenced level, mapping
 * config and dimension into maps keyed by primary key. Later checks read those maps, so cacheData
 * must run first. For each entity, checkBaseData gates the rest, getDimensions builds the required
 * dimension set, and checkMatchCfg compares the mapping entries against it. A referenced object
 * missing from the loaded maps throws and stops the whole operation.
 */
package kd.scmc.invp.validator;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * @Description 安全库存设置全面校验器
 *
 */
public class InvpSafeStockSaveValidator extends AbstractValidator {
	private static Log logger = LogFactory.getLog(InvpSafeStockSaveValidator.class);

	/**
	 * 缓存当前操作单据数据，以减少数据库查询压力，避免循环读数据库
	 * @key: 库存水位单据标识
	 */
	private Map<Object, DynamicObject> invLevelDymMap = new HashMap<>(16);
	/**
	 * 缓存当前操作单据数据，以减少数据库查询压力，避免循环读数据库
	 * @key: 匹配维度映射配置单据标识
	 */
	private Map<Object, DynamicObject> matchCfgDymMap = new HashMap<>(16);
	/**
	 * 缓存当前操作单据数据，以减少数据库查询压力，避免循环读数据库
	 * @key: 库存水位的维度标识
	 */
	private Map<Object, DynamicObject> dimensionDymMap = new HashMap<>(16);

	/**
	 * 操作校验
	 */
	@Override
	public void validate() {
		// 获取当前对象的数据包进行校验
		ExtendedDataEntity[] dataEntities = this.dataEntities;
		// This must come before the loop, because checkBaseData and checkLevelToMatchCfgMapping
		// look objects up in the maps filled here.
		cacheData();

		for (ExtendedDataEntity dataEntity : dataEntities) {
			// 校验库存水位与匹配维度映射是否匹配
			checkLevelToMatchCfgMapping(dataEntity);
		}
	}

	/**
	 * 缓存当前操作的单据数据，以减少数据库的查询
	 */
	private void cacheData() {
		// Sets drop repeated keys, so entities that share a level or config ask for it only once.
		Set<Object> invLevelPks = new HashSet<>(this.dataEntities.length);
		Set<Object> matchCfgPks = new HashSet<>(this.dataEntities.length);
		Set<Object> dimensionPks = new HashSet<>(this.dataEntities.length);

		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			DynamicObject safeStockDym = dataEntity.getDataEntity();
			DynamicObject invLevel = safeStockDym.getDynamicObject("invlevel");
			DynamicObject matchCfg = safeStockDym.getDynamicObject("demmapping");

			if (matchCfg != null) {
				matchCfgPks.add(matchCfg.getPkValue());
			}

			if (invLevel != null) {
				invLevelPks.add(invLevel.getPkValue());

				// The dimension key is taken from the bill's level reference. A level with no
				// dimension adds nothing here and is reported later by checkBaseData.
				DynamicObject dimension = invLevel.getDynamicObject("dimension");
				if (dimension != null) {
					dimensionPks.add(dimension.getPkValue());
				}
			}
		}

		// Each map is replaced by the result of one batch load, so there are three loads however
		// many entities are saved.
		this.invLevelDymMap = BusinessDataServiceHelper.loadFromCache(invLevelPks.toArray(), "invp_invlevel");
		this.matchCfgDymMap = BusinessDataServiceHelper.loadFromCache(matchCfgPks.toArray(), "invp_matchmapping_config");
		this.dimensionDymMap = BusinessDataServiceHelper.loadFromCache(dimensionPks.toArray(), "msplan_plan_dimension");
	}

	/**
	 * 校验库存水位与匹配维度映射
	 * @param dataEntity
	 */
	private void checkLevelToMatchCfgMapping(ExtendedDataEntity dataEntity) {
		DynamicObject safeStockDym = dataEntity.getDataEntity();
		DynamicObject invLevel = safeStockDym.getDynamicObject("invlevel");
		DynamicObject matchCfg = safeStockDym.getDynamicObject("demmapping");
		DynamicObject model = safeStockDym.getDynamicObject("consumptionmodel");

		// 检查基础数据，是否为空
		if (!checkBaseData(dataEntity, invLevel, matchCfg, model)) {
			// The base-data errors are already recorded; returning here avoids reading fields of
			// null references below.
			return;
		}
		// Swaps the bill's reference for the object loaded in cacheData, which supplies the target
		// entity and entries read later. checkBaseData has already thrown if it was absent, so
		// this get is not null.
		matchCfg = matchCfgDymMap.get(matchCfg.getPkValue());

		// 获取库存水位的维度
		DynamicObject dimension = invLevel.getDynamicObject("dimension");
		// The same swap as for the config: the loaded dimension supplies the entry rows that
		// getDimensions walks.
		dimension = dimensionDymMap.get(dimension.getPkValue());
		Map<String, String> dimensionMap = getDimensions(dimension, dataEntity);

		// 校验匹配维度
		checkMatchCfg(dataEntity, matchCfg, dimensionMap);
	}

	/**
	 * 基础数据校验
	 * @param dataEntity、invLevel、matchCfg
	 * @return 是否符合下一层校验
	 */
	private boolean checkBaseData(ExtendedDataEntity dataEntity, DynamicObject invLevel, DynamicObject matchCfg,
			DynamicObject model) {
		// All three null checks run before returning, so the user sees every missing field in one
		// pass.
		boolean missing = false;	// 控制是否继续检测值，但不阻止提示框

		// 存在基础数据为空时，弹出提示
		if (invLevel == null) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("请录入库存水位信息。", "InvpSafeStockSaveValidator_0",
							"scmc-invp-form", new Object[0]));
			missing = true;
		}
		if (matchCfg == null) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("请录入匹配维度映射。", "InvpSafeStockSaveValidator_1",
							"scmc-invp-form", new Object[0]));
			missing = true;
		}
		if (model == null) {
			this.addErrorMessage(dataEntity,
					ResManager.loadKDString("请录入安全库存天数模型。", "InvpSafeStockSaveValidator_12",
							"scmc-invp-form", new Object[0]));
			missing = true;
		}
		if (missing) {
			return false;
		}

		// 检查缓存的 库存水位/匹配维度映射，是否为空
		if (this.invLevelDymMap.get(invLevel.getPkValue()) == null) {
			// A referenced level that the batch load did not return throws instead of adding a
			// message, which ends validation for every entity in the operation.
			throw new KDBizException(
					ResManager.loadKDString("数据异常，没有查寻到对应的库存水位信息。", "InvpSafeStockSaveValidator_2",
							"scmc-invp-form",new Object[0]));
		}
		if (this.matchCfgDymMap.get(matchCfg.getPkValue()) == null) {
			throw new KDBizException(
					ResManager.loadKDString("数据异常，没有查寻到对应的匹配维度映射。", "InvpSafeStockSaveValidator_3",
							"scmc-invp-form",new Object[0]));
		}

		// 检查库存水位的维度，是否维度为空
		DynamicObject dimension = invLevel.getDynamicObject("dimension");
		// A level with no dimension is reported by the level's number. This returns false rather
		// than throwing, because the fault is in user data.
		if (dimension == null) {
			this.addErrorMessage(dataEntity,
					String.format(ResManager.loadKDString("编码为“%s”的库存水位信息的库存水位维度不能为空，请检查后重新录入。", "InvpSafeStockSaveValidator_4",
							"scmc-invp-form",new Object[0]),invLevel.getLocaleString("number")));
			return false;
		}

		// 检查缓存的库存水位的维度，是否为空
		if (this.dimensionDymMap.get(dimension.getPkValue()) == null) {
			throw new KDBizException(
					ResManager.loadKDString("数据异常，没有查寻到对应的库存水位维度。","InvpSafeStockSaveValidator_5",
							"scmc-invp-form",new Object[0]));
		}

		return true;
	}

	/**
	 * 校验匹配维度映射
	 * @param matchCfg、map：映射配置、库存水位维度
	 */
	private void checkMatchCfg(ExtendedDataEntity dataEntity, DynamicObject matchCfg, Map<String, String> dimensionMap) {
		//// 获取目标实体，并实体进行区分，获取目标字段或来源字段用于取值
		DynamicObject targetEntity = matchCfg.getDynamicObject("tgtentity");
		String fieldKey = "";
		String fieldKeyName = "";

		// When the target entity is the inventory level, its fields sit in the target column;
		// otherwise they sit in the source column. The label chosen here names that column in the
		// messages.
		if ("invp_invlevel".equals(targetEntity.get("number"))) {
			// 实体为库存水位时，获取“目标实体字段”分录编码
			fieldKey = "tgtmatchfieldkey";
			fieldKeyName = ResManager.loadKDString("目标实体字段", "InvpSafeStockSaveValidator_6", "scmc-invp-form", new Object[0]);
		} else {
			// 实体为其他时，获取“来源实体字段”分录编码
			fieldKey = "srcmatchfieldkey";
			fieldKeyName = ResManager.loadKDString("来源实体字段", "InvpSafeStockSaveValidator_7", "scmc-invp-form", new Object[0]);
		}

		//// 设置初始数据
		// 缓存库存水位的维度
		Set<String> dimensions = new HashSet<>(dimensionMap.keySet());
		// 缓存匹配维度的值，判断是否重复
		Set<String> levelFields = new HashSet<>(16);
		// 获取匹配维度分录
		DynamicObjectCollection matchEntry = matchCfg.getDynamicObjectCollection("matchentry");

		for (int i = 0; i < matchEntry.size(); i++) {
			DynamicObject entry = matchEntry.get(i);
			String matchEntryKey = entry.getString(fieldKey);
			// 判断分录字段值是否重复
			if (!levelFields.add(matchEntryKey)) {
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("匹配维度映射分录第%1$s行，%2$s不能重复，请检查后重新录入。", "InvpSafeStockSaveValidator_11",
								"scmc-invp-form",new Object[0]), i + 1, fieldKeyName));
				continue;
			}

			// 判断字段值是否与库存维度对应，如果实体为库存水位，则需要将实体前缀类型移除
			if (matchEntryKey.contains("entryentity")) {
				matchEntryKey = matchEntryKey.substring(matchEntryKey.indexOf(".") + 1);
			}
			// 与库存水位的维度比较，若不符合则弹出错误提示
			if (!dimensions.remove(matchEntryKey)) {
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("匹配维度映射分录第%1$s行，%2$s必须为库存水位信息中的水位维度字段，请检查后重新录入。", "InvpSafeStockSaveValidator_8",
								"scmc-invp-form", new Object[0]), i + 1, fieldKeyName));
			}
		}

		// 校验缓存的库存水位维度的维度还存在的数据
		for (String dimension : dimensions) {
			String dimensionName = dimensionMap.get(dimension);
			this.addErrorMessage(dataEntity,
					String.format(ResManager.loadKDString("库存水位信息的水位维度“%1$s”必须在匹配维度映射中配置，请检查后重新录入。", "InvpSafeStockSaveValidator_9",
							"scmc-invp-form", new Object[0]), dimensionName));
		}
	}

	/**
	 * 获取库存水位的维度
	 * @param dimension、dataEntity
	 * @return 返回映射，key为实体标识，value为实体名，用于后续判断和提示
	 */
	private Map<String, String> getDimensions(DynamicObject dimension, ExtendedDataEntity dataEntity) {
		// 获取维度分录，对分录进行遍历，设置值缓存，要用于映射配置的校验
		DynamicObjectCollection dimensions = dimension.getDynamicObjectCollection("entryentity");
		Map<String, String> signToNameMap = new HashMap<>();

		for (int i = 0; i < dimensions.size(); i++) {
			DynamicObject row = dimensions.get(i);
			DynamicObject associationObject = row.getDynamicObject("associationobject");

			// 检查维度实体是否为空
			if (associationObject == null) {
				this.addErrorMessage(dataEntity,
						String.format(ResManager.loadKDString("编码为“%1$s”的库存水位维度,分录第%2$s行关联对象不能为空，请检查后重新录入。", "InvpSafeStockSaveValidator_10",
								"scmc-invp-form", new Object[0]), dimension.getLocaleString("number"), i + 1));
				// A row with no association object is reported with the dimension's number and its
				// 1-based row, and is left out of the map.
				continue;
			}

			// 维度实体为物料分组时跳过
			String entityKey = associationObject.getString("number");
			// Material group standard rows are left out, so the mapping need not cover them. Rows
			// with the same entity number share one key and keep the last row's name.
			if (!"bd_materialgroupstandard".equals(entityKey)) {
				// 获取维度名称，作为映射的value用于提示
				String dimensionName = row.getString("dimensionname");
				// map映射，key为实体标识，value为实体名
				signToNameMap.put(entityKey, dimensionName);
			}
		}

		// Keys are association entity numbers compared with mapping fields; values are dimension
		// names used only in messages.
		return signToNameMap;
	}

}
