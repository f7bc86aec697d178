/*
 * Computes a daily average consumption for each inventory-level dimension of a consumption scheme
 * and stores it. calc reads the scheme's settings and narrows the inventory-level entries by the
 * scheme's selection rule. For each dimension it then sums the quantities from the source bills
 * over every configured date range, drops rows flagged as exceptions, scales each range by its
 * factor and divides it by its days. The ranges are added up and the total is adjusted. Results
 * become invp_dac_record rows, which are either appended or matched by keycol and scheme. They are
 * optionally also written back into a configured field of the inventory-level entries.
 */
package kd.scmc.invp.common.helper;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterBuilder;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.invp.business.bean.DacExceptionFilter;
import kd.scmc.invp.business.bean.DacSummaryInfo;
import kd.scmc.invp.business.bean.DateRangeFilter;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.map.MultiKeyMap;
import org.apache.commons.lang3.StringUtils;

public class DacModelHelper {

	private static final Log log = LogFactory.getLog(DacModelHelper.class);

	public static void calc(DynamicObject dacSchemeDym) {
		// 读取配置项
		DynamicObject invlevelDym = ModelFilterHelper.loadFullDym(dacSchemeDym.getDynamicObject("invlevel"));
		// The scheme references are reloaded in full so that their configuration entries are
		// readable.
		DynamicObject matchDimensionDym = ModelFilterHelper.loadFullDym(dacSchemeDym.getDynamicObject("matchdimension"));
		DynamicObject modelDym = ModelFilterHelper.loadFullDym(dacSchemeDym.getDynamicObject("consumptionmodel"));
		// 构建读取单据数据的 相关 数据过滤条件
		Map<String, QFilter> srcFilterMap = ModelFilterHelper.buildSrcDataFilter(modelDym);
		// 构建查询的字段
		Map<String, String> selectFieldMap = ModelFilterHelper.buildSelectFields(modelDym);
		// 构建单据类型及主键ID - 单据字段与唯一标识字段映射
		MultiKeyMap<String, BidiMap<String, String>> fieldMap = ModelFilterHelper.buildFieldMap(modelDym);
		// 构建单据字段与 模型字段映射
		BidiMap<String, String> resultFieldMap = ModelFilterHelper.buildDimensionFieldMap();
		// 构建时间范围匹配的过滤条件
		List<DateRangeFilter> dateRangeFilterList = buildDateRangeFilter(dacSchemeDym);
		// This must run before getDimensionMap, so dimensions come only from the entries the rule
		// keeps; the same narrowed object later fixes the row order in updateInvLevelInfo.
		invlevelDym = filterByQFilter(invlevelDym, dacSchemeDym.getString("selectrulejson_tag"));
		// 构建日志记录
		List<DynamicObject> recordList = new ArrayList<>(4);
		List<Map<String, Object>> dimensionList = ModelFilterHelper.getDimensionMap(invlevelDym);
		// 构建异常数据排除逻辑
		DynamicObjectCollection exceptionEntry = dacSchemeDym.getDynamicObjectCollection("exceptionentry");

		// 排除
		Map<String, DacSummaryInfo> summaryInfoMap = new HashMap<>(dimensionList.size());
		// A first pass, run only when exception rows exist, adds up every row's baseqty across all
		// date ranges and source entities into one DacSummaryInfo per dimension key; its average
		// is the baseline the exception filters use.
		if(CollectionUtils.isNotEmpty(exceptionEntry)){
			for (Map<String, Object> dimensionMap : dimensionList) {
				// The same entity keys are rewritten for each date range, so no filter from an
				// earlier range survives.
				Map<String, QFilter> qFilterMap = new HashMap<>();
				Set<Entry<String, QFilter>> entrySet = srcFilterMap.entrySet();
				String keycol = BalKeyHelper.calKeyStr(dimensionMap);

				DacSummaryInfo dacSummaryInfo = new DacSummaryInfo();
				for (DateRangeFilter dateRangeFilter : dateRangeFilterList) {
					for (Entry<String, QFilter> entryKey : entrySet) {
						String entityKey = entryKey.getKey();
						//原始查询过滤器
						QFilter srcFilter = entryKey.getValue();
						// 维度数据过滤条件
						QFilter dimensionQFilter = ModelFilterHelper.buildModelDimensionQFilter(matchDimensionDym, dimensionMap, fieldMap.get("invp_dac_model", entityKey));

						String dateField = fieldMap.get("invp_dac_model", entityKey).get("billdate");
						QFilter mergeFilter = ModelFilterHelper.mergeFilter(srcFilter,dimensionQFilter,dateRangeFilter.getQFilter(dateField));
						qFilterMap.put(entityKey,mergeFilter);
					}
					// Each date range opens and closes its own union data set over all source
					// entities.
					try (DataSet dataSet = ModelFilterHelper.loadUnionDataSet(srcFilterMap.keySet(), selectFieldMap, qFilterMap)){
						while (dataSet.hasNext()) {
							Row row = dataSet.next();
							// 消耗数原始数量
							BigDecimal baseQty = row.getBigDecimal("baseqty");
							//统计 汇总数
							dacSummaryInfo.add(baseQty);
						}
					}
				}
				// The key comes from the same dimension map, so the second pass finds this summary
				// with the same BalKeyHelper call.
				summaryInfoMap.put(keycol,dacSummaryInfo);
			}
		}


		List<BigDecimal> dacQtyList = new ArrayList<>(dimensionList.size());

		for (Map<String, Object> dimensionMap : dimensionList) {
			Map<String, QFilter> qFilterMap = new HashMap<>();
			Set<Entry<String, QFilter>> entrySet = srcFilterMap.entrySet();
			//日均消耗数
			BigDecimal dacQty = new BigDecimal(0);
			String keycol = BalKeyHelper.calKeyStr(dimensionMap);

			//计算过滤条件的 偏差值
			DacSummaryInfo summaryInfo =  summaryInfoMap.get(keycol);
			//平均值
			BigDecimal avgQty;
			// A summary is missing only when the first pass was skipped because exceptionentry was
			// empty; the filter list built next is then empty too, so the zero average is never
			// used.
			if(null != summaryInfo){
				avgQty = summaryInfo.avg();
			}else {
				avgQty = BigDecimal.ZERO;
			}

			// The filters are rebuilt for each dimension because each one carries that dimension's
			// average.
			List<DacExceptionFilter> filterList = buildDacExceptionFilterList(dacSchemeDym,avgQty);
			for (DateRangeFilter dateRangeFilter : dateRangeFilterList) {
				for (Entry<String, QFilter> entryKey : entrySet) {
					String entityKey = entryKey.getKey();
					// 原始查询过滤器
					QFilter srcFilter = entryKey.getValue();
					// 维度数据过滤条件
					QFilter dimensionQFilter = ModelFilterHelper.buildModelDimensionQFilter(matchDimensionDym, dimensionMap, fieldMap.get("invp_dac_model", entityKey));

					String dateField = fieldMap.get("invp_dac_model", entityKey).get("billdate");
					QFilter mergeFilter = ModelFilterHelper.mergeFilter(srcFilter,dimensionQFilter,dateRangeFilter.getQFilter(dateField));
					qFilterMap.put(entityKey,mergeFilter);
				}
				// 时间范围内消耗数
				BigDecimal summaryQty = new BigDecimal(0);
				try (DataSet dataSet = ModelFilterHelper.loadUnionDataSet(srcFilterMap.keySet(), selectFieldMap, qFilterMap)) {
					while (dataSet.hasNext()) {
						Row row = dataSet.next();
						//是否需要消耗数据
						boolean isAdd = true;
						// 消耗数原始数量
						BigDecimal baseQty = row.getBigDecimal("baseqty");
						//数据排除
						for(DacExceptionFilter dacExceptionFilter : filterList){
							// The first filter that matches excludes the row and logs it; later
							// filters are not checked.
							if(dacExceptionFilter.isFilterData(row,baseQty)){
								log.info("异常数据：{}",row);
								isAdd = false;//不需要消耗数据
								break;
							}
						}
						if(isAdd){
							//消耗数量累计
							summaryQty = summaryQty.add(baseQty);
						}
					}
				}
				// 计算 因子
				summaryQty = summaryQty.multiply(dateRangeFilter.getFactor());
				// 计算 日均
				BigDecimal dailAvg = summaryQty.divide(dateRangeFilter.getPeriodDays(), 4, RoundingMode.HALF_UP);
				// Each range adds summaryQty × factor ÷ periodDays, rounded to 4 places HALF_UP;
				// e.g. 300 units with factor 0.5 over 30 days gives 150 / 30 = 5.0000.
				dacQty = dacQty.add(dailAvg);
			}
			//日均消耗数
			BigDecimal adjustfactor = dacSchemeDym.getBigDecimal("adjustfactor");
			// compareTo treats 1.00 as one and leaves the value unscaled; otherwise e.g. 5.0000 ×
			// 1.2 gives 6.0000.
			if(BigDecimal.ONE.compareTo(adjustfactor) != 0){
				dacQty = dacQty.multiply(adjustfactor).setScale(4,RoundingMode.HALF_UP);
			}
			// The list index follows dimensionList order, and updateInvLevelInfo pairs index i
			// with the i-th filtered entry row.
			dacQtyList.add(dacQty);
			DynamicObject record = buildRecord(resultFieldMap, dimensionMap,dacSchemeDym,dacQty);
			recordList.add(record);
		}
		// 保存记录
		String updateType = dacSchemeDym.getString("updatetype");
		// Update type "A" saves every record as new; any other value overwrites an existing record
		// with the same keycol and scheme and inserts only the rest.
		saveDacRecord(recordList, "A".equals(updateType));
		// 保存库存水位
		updateInvLevelInfo(dacSchemeDym, invlevelDym, dacQtyList);
	}

	/**
	 * A blank rule returns the object unchanged. Otherwise the stored FilterCondition JSON is
	 * turned into a QFilter on invp_invlevel and limited to this header's id. The matching entry
	 * ids are collected, and the entry collection of the passed object itself is replaced by the
	 * matching rows, kept in their original order.
	 */
	private static DynamicObject filterByQFilter(DynamicObject invlevelDym, String filterJson) {
		if(StringUtils.isBlank(filterJson)){
			return invlevelDym;
		}
		MainEntityType entityType = MetadataServiceHelper.getDataEntityType("invp_invlevel");
		FilterCondition condition = SerializationUtils.fromJsonString(filterJson, FilterCondition.class);
		FilterBuilder filterBuilder = new FilterBuilder(entityType, condition);
		filterBuilder.buildFilter();
		QFilter qFilter = new QFilter("id","=",invlevelDym.getPkValue());
		qFilter.and(filterBuilder.getQFilter());
		Set<Long> entryIdSet = new HashSet<>(4);
		try(DataSet dataSet = QueryServiceHelper.queryDataSet(DacModelHelper.class.getName(),"invp_invlevel","entryentity.id",qFilter.toArray(),null)){
			while (dataSet.hasNext()){
					Row row = dataSet.next();
					Long entryId = row.getLong("entryentity.id");
					entryIdSet.add(entryId);
			}
		}
		DynamicObjectCollection newRows = new DynamicObjectCollection();
		DynamicObjectCollection rows = invlevelDym.getDynamicObjectCollection("entryentity");
		for(DynamicObject row : rows){
			Long entryId = row.getLong("id");
			if(entryIdSet.contains(entryId)){
				newRows.add(row);
			}
		}
		invlevelDym.set("entryentity", newRows);
		return invlevelDym;
	}

	/**
	 * Does nothing when no target field is configured. The i-th computed quantity goes to the
	 * stored row with the id of the i-th calculated row.
	 */
	private static void updateInvLevelInfo(DynamicObject dacSchemeDym, DynamicObject calcLevelDym, List<BigDecimal> dacQtyList) {
		// The value is read again from the scheme; a blank value skips the write-back, and the
		// records have already been saved by then.
		String invleveFieldKey = dacSchemeDym.getString("invlevelfieldkey");
		if(StringUtils.isBlank(invleveFieldKey)){
			log.info("没有配置库存水位信息字段，无需更新");
			return;
		}
		// The stored header is loaded fresh, with the configured field as its select list, and it
		// is this copy that gets saved, not the calculated object.
		DynamicObject invlevelDym = BusinessDataServiceHelper.loadSingle(calcLevelDym.getPkValue(), "invp_invlevel", invleveFieldKey);
		// The field key is resolved to a property so that the value can be set on entry rows
		// through it.
		IDataEntityProperty property = RowDataModel.findProperty((MainEntityType)invlevelDym.getDataEntityType(),invleveFieldKey);
		DynamicObjectCollection rows = invlevelDym.getDynamicObjectCollection("entryentity");
		for(int rowIdx = 0; rowIdx < dacQtyList.size(); rowIdx++){
			// The id comes from the calculated, filtered entries at the same index, so positions
			// follow the filtered rows, not the stored ones.
			Object entryId = calcLevelDym.getDynamicObjectCollection("entryentity").get(rowIdx).getPkValue();
			DynamicObject invlevelRow = rows.stream().filter(row -> entryId.equals(row.getPkValue())).findFirst().get();
			property.setValue(invlevelRow,dacQtyList.get(rowIdx));
		}
		SaveServiceHelper.update(invlevelDym,OperateOption.create());
	}

	/**
	 * 构建日志记录
	 *
	 * @param resultFieldMap
	 * @param dimensionMap
	 * @return
	 */
	private static DynamicObject buildRecord(BidiMap<String, String> resultFieldMap, Map<String, Object> dimensionMap, DynamicObject schemaDym, BigDecimal dailAvgCnt) {
		// Each dimension field is renamed through resultFieldMap into the matching record field;
		// keycol uses the same hashing as the summary lookup, so the records of a scheme are
		// matched by dimension set.
		DynamicObject record = BusinessDataServiceHelper.newDynamicObject("invp_dac_record");
		record.set("schema", schemaDym);
		record.set("createtime", new Date());
		record.set("consumeperday", dailAvgCnt);
		for (Entry<String, Object> dimensionEntry : dimensionMap.entrySet()) {
			String dimensionField = dimensionEntry.getKey();
			String recordField = resultFieldMap.get(dimensionField);
			record.set(recordField, dimensionEntry.getValue());
		}
		String keycol = BalKeyHelper.calKeyStr(dimensionMap);
		record.set("keycol", keycol);
		return record;
	}

	/**
	 * 异常数据排除过滤构建
	 * @param dacSchemeDym
	 * @param avgBaseQty
	 * @return
	 */
	private static List<DacExceptionFilter> buildDacExceptionFilterList(DynamicObject dacSchemeDym, BigDecimal avgBaseQty) {
		DynamicObjectCollection cfgRows = dacSchemeDym.getDynamicObjectCollection("exceptionentry");
		List<DacExceptionFilter> filterList = new ArrayList<>(cfgRows.size());
		for(DynamicObject cfgRow : cfgRows){
			String filter = cfgRow.getString("preruleformula_tag");
			BigDecimal overpercent = cfgRow.getBigDecimal("overpercent");
			BigDecimal underpercent = cfgRow.getBigDecimal("underpercent");
			// Every exception row gets the same average for this dimension, paired with its own
			// over and under percentages and its rule formula on invp_dac_model.
			DacExceptionFilter dacExceptionFilter = new DacExceptionFilter("invp_dac_model",filter,avgBaseQty,overpercent,underpercent);
			filterList.add(dacExceptionFilter);
		}
		return filterList;
	}

	private static void saveDacRecord(List<DynamicObject> records, boolean isAppend) {
		if (isAppend) {
			log.info("追加写入日志记录，总计 {} 条", records.size());
			SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
			return;
		}

		// 更新逻辑
		List<DynamicObject> updateRecordList = new ArrayList<>(records.size());
		// The iterator removes matched records from the caller's list, so afterwards it holds only
		// records with no history and can be saved as new.
		Iterator<DynamicObject> iterator = records.iterator();
		while (iterator.hasNext()) {
			DynamicObject record = iterator.next();
			Long pkId = findHistory(record);
			if (null != pkId) {
				// Setting the existing id makes the later update overwrite that stored record.
				record.set("id", pkId);
				updateRecordList.add(record);
				iterator.remove();
			}
		}
		if (CollectionUtils.isNotEmpty(updateRecordList)) {
			log.info("覆蓋写入日志记录，总计 {} 条", updateRecordList.size());
			SaveServiceHelper.update(updateRecordList.toArray(new DynamicObject[0]));
		}
		if (CollectionUtils.isNotEmpty(records)) {
			log.info("新增写入日志记录，总计 {} 条", records.size());
			SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
		}
	}

	private static Long findHistory(DynamicObject record){
		QFilter filter = buildRecordQFilter(record);
		// One query runs per record; if several records share the key and scheme, a single one of
		// their ids is returned.
		DynamicObject historyRecord = QueryServiceHelper.queryOne("invp_dac_record", "id", filter.toArray());
		if(null != historyRecord){
			return historyRecord.getLong("id");
		}
		return null;
	}

	private static QFilter buildRecordQFilter(DynamicObject record){
		String keycol = record.getString("keycol");
		Long schemaId = record.getDynamicObject("schema").getLong("id");
		// Matching on both keycol and scheme keeps schemes with the same dimensions from
		// overwriting each other's records.
		QFilter qFilter = new QFilter("keycol","=",keycol);
		qFilter.and("schema","=",schemaId);
		return qFilter;
	}

	// 构建时间范围匹配的过滤条件
	private static List<DateRangeFilter> buildDateRangeFilter(DynamicObject cfgDym) {
		// All ranges are anchored to the same today value, one range per matchentry row, with the
		// selector, begin, end and factor taken as stored.
		Date today = KDDateUtils.today();
		List<DateRangeFilter> filterList = new ArrayList<>(4);
		DynamicObjectCollection rows = cfgDym.getDynamicObjectCollection("matchentry");
		for (DynamicObject row : rows) {
			Integer preYear = row.getInt("dateselector");
			Integer start = row.getInt("begindate");
			Integer end = row.getInt("enddate");
			BigDecimal factor = row.getBigDecimal("factor");

			DateRangeFilter dateRangeFilter = new DateRangeFilter(today, preYear, start, end, factor);
			filterList.add(dateRangeFilter);
		}
		return filterList;
	}
}
