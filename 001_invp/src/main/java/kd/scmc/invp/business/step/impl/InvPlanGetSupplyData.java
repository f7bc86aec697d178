/*
 * Reads supply records for each organization in the scheme's supply policy map and each configured
 * supply data source, and groups the rows by organization and match key. For every organization
 * and data source pair, getFilters builds the query filters from four parts: the data source
 * filter, inventory policy filters for the real-time balance entity only, a range filter derived
 * from the calculation range, and a supply date window. The resulting DataSet is passed through
 * expression and dimension mapping functions, and balance rows are also ranked and ordered. Each
 * row is then trimmed to the context's supply fields and copied into an array. The grouped map and
 * a field index map are stored on the shared context.
 */
package kd.scmc.invp.business.step.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.invp.business.func.ExpressionCalcFunc;
import kd.scmc.invp.business.func.MatchDimensionTransFunc;
import kd.scmc.invp.business.func.SupplyOrderFunc;
import kd.scmc.invp.business.pojo.FieldMapConf;
import kd.scmc.invp.business.pojo.InvPlanScheme;
import kd.scmc.invp.business.pojo.InvSupplyPolicy;
import kd.scmc.invp.business.pojo.MatchMappingConfig;
import kd.scmc.invp.business.pojo.PlanCalendar;
import kd.scmc.invp.business.pojo.SupplyModel;
import kd.scmc.invp.business.step.AbstractInvPlanStep;
import kd.scmc.invp.common.helper.InvPlanHelper;

public class InvPlanGetSupplyData extends AbstractInvPlanStep {

	@Override
	public void innerExecute() {
		InvPlanScheme scheme = ctx.getScheme();
		List<String> supplyDsList = scheme.getSupplyDsList();
		SupplyModel supplyModel = scheme.getSupplyModel();
		Map<Long, InvSupplyPolicy> supplyPolicyMap = scheme.getSupplyPolicyMap();
		Map<Long, Object[]> id2ValueArrMap = new HashMap<>();
		Map<String, List<Object[]>> supplyBillMap = new HashMap<>();
		List<String> selectorFields = ctx.getSupplyFields();

		// Runs once per organization in the policy map, and every data source is queried again for
		// each one, so two organizations and three sources give six queries.
		supplyPolicyMap.forEach((orgId, supplyPolicy) -> {
			for (String entityNum : supplyDsList) {
				FieldMapConf fieldMapConf = supplyModel.getFieldMapConf(entityNum);
				String selectors = fieldMapConf.getMatchSelector(selectorFields);
				List<QFilter> filters = getFilters(supplyModel, supplyPolicy, entityNum);
				DataSet dataSet = QueryServiceHelper.queryDataSet(getClass().getName(), entityNum, selectors, filters.toArray(new QFilter[0]), "");
				RowMeta rowMeta = dataSet.getRowMeta();
				// Both mapping functions are built from the row meta read before mapping.
				// MatchDimensionTransFunc gets the supply model's match fields and the column name
				// flexmetricid, which the loop below reads as the grouping key.
				dataSet = dataSet.map(new ExpressionCalcFunc(rowMeta, fieldMapConf.getFormulaMap(), fieldMapConf.getCondExpressionMap()))
						.map(new MatchDimensionTransFunc(rowMeta, scheme.getDemand2SupplyMatchCof().getFields("invp_supply_model"), "flexmetricid"));
				if (entityNum.equals("im_inv_realbalance")) {
					dataSet = dataSet.addFields(new String [] {"-1","-1","-1","-1"}, new String [] {"priority","supplypriority","invstatuspriority","invtypepriority"});
					// The meta must be reread after addFields, or SupplyOrderFunc would get a meta
					// without the four priority columns that were just added.
					rowMeta = dataSet.getRowMeta();
					dataSet = dataSet.map(new SupplyOrderFunc(rowMeta, supplyPolicy));
					// Sorts balance rows by inventory type, status, priority and supply priority,
					// in that column order, so each group's list receives them in that sequence.
					dataSet = dataSet.orderBy(new String [] {"invtypepriority","invstatuspriority","priority","supplypriority"});
				}
				// Narrows every row to the context's supply field list, so array positions follow
				// that list; the added priority columns are dropped unless they are listed.
				dataSet = dataSet.select(selectorFields.toArray(new String [] {}));
				// Appends a column originbaseqty holding the value of baseqty, placed after the
				// selected fields.
				dataSet = dataSet.addField("baseqty", "originbaseqty");
				// Built only from the first data set read. Every later set has the same layout
				// because each one is selected with the same field list and gets the same extra
				// column.
				if (ctx.getSupplyFieldIndexMap() == null) {
					ctx.setSupplyFieldIndexMap(InvPlanHelper.getFieldIndexMap(dataSet.getRowMeta()));
				}
				for (Row row : dataSet) {
					processDataCount++;
					Object[] valueArr = RowUtil.toArray(row);
					Long entryId = row.getLong("billentryid");
					// The first array seen for an entry id is kept. If the same entry id is read
					// again, for a second organization or source, that same array instance is
					// added to the second group too. For example, entry 100 read for org 1 and org
					// 2 puts one shared array into both lists.
					id2ValueArrMap.putIfAbsent(entryId, valueArr);
					Object[] rowValue = id2ValueArrMap.get(entryId);
					String matchKey = row.getString("flexmetricid");
					// The key is organization id, "$" and match key; org 1001 with match key A
					// gives "1001$A".
					supplyBillMap.putIfAbsent(orgId + "$" + matchKey, new ArrayList<>());
					supplyBillMap.get(orgId + "$" + matchKey).add(rowValue);
				}
				dataSet.close();
			}
		});
		// Only the lookup map is cleared; the arrays stay referenced from supplyBillMap.
		id2ValueArrMap.clear();
		// The count includes every row read, including entry ids that were read again.
		infoMsgBuilder.append(InvPlanHelper.loadKDString("获取的供应数据共：{0}条。","InvPlanGetSupplyData_0",processDataCount));
		ctx.setSupplyBillMap(supplyBillMap);
	}

	/**
	 * Combines the data source filter, balance policy filters, range filter and date filter, in
	 * that order. queryDataSet applies the array of filters together, so a row must pass all of
	 * them.
	 */
	private List<QFilter> getFilters(SupplyModel supplyModel, InvSupplyPolicy supplyPolicy, String entityNum) {
		List<QFilter> filters = new ArrayList<>();
		FieldMapConf fieldMapConf = supplyModel.getFieldMapConf(entityNum);
		QFilter dataSourceFilter = supplyModel.getDataSourceFilter(entityNum);
		filters.add(dataSourceFilter);
		if(entityNum.equals("im_inv_realbalance"))
		{
			//库存供应策略过滤
			String storageOrgField = fieldMapConf.getFieldMap().get("invorg");
			String warehouseField = fieldMapConf.getFieldMap().get("supplywarehouse");
			String locationField = fieldMapConf.getFieldMap().get("supplylocation");
			String storeStateField = fieldMapConf.getFieldMap().get("invstatus");
			String storeTypeField = fieldMapConf.getFieldMap().get("invtype");
			// Passes store type before store state, which is a different order from the lines that
			// read them.
			List<QFilter> policyFilterList = supplyPolicy.getPolicyFilterList(storageOrgField, warehouseField, locationField, storeTypeField, storeStateField,entityNum);
			filters.addAll(policyFilterList);
		}

		//范围过滤校验
		QFilter rangeFilter = getRangeFilter(fieldMapConf);
		if(rangeFilter!=null)
			filters.add(rangeFilter);

		//供应开始时间过滤
		QFilter dateFilter = getDateFilter(fieldMapConf);
		if(dateFilter!=null)
			filters.add(dateFilter);
		return filters;
	}

	/**
	 * 获取供应日期过滤
	 */
	private QFilter getDateFilter(FieldMapConf fieldMapConf) {
		// Returns no filter when the source has no supplydate mapping. Otherwise both ends of the
		// window are inclusive, using the plan calendar that InvPlanInitCalendar puts on the
		// context.
		String dateField = fieldMapConf.getFieldMap().get("supplydate");
		if(StringUtils.isEmpty(dateField))
			//没有维护供应日期,不需要供应日期过滤
			return null;
		PlanCalendar planCalendar = ctx.getPlanCalendar();
		Date supplyStartDate = planCalendar.getSupplyStartDate();
		Date endDate = planCalendar.getEndDate();
		return new QFilter(dateField, ">=", supplyStartDate).and(dateField,"<=",endDate);
	}

	/**
	 * 获取供应的范围筛选
	 */
	private QFilter getRangeFilter(FieldMapConf fieldMapConf) {
		// Maps each calculation range field to a source field in three hops: range field to demand
		// field, demand field to supply model field, then supply model field to the entity field.
		// Values for the same source field are pooled across all ranges. For example, ranges
		// {material: 5} and {material: 7} give one filter, material in (5, 7).
		MatchMappingConfig demand2LevelMatchCof = ctx.getScheme().getDemand2LevelMatchCof();
		Map<String, String> target2SourceMap =  demand2LevelMatchCof.getFieldMap("invp_invlevel","invp_demand_model");
		Map<String, String> demand2SupMap = ctx.getScheme().getDemand2SupplyMatchCof().getFieldMap("invp_demand_model","invp_supply_model");
		Map<String, String> fieldMap = fieldMapConf.getFieldMap();
		Map<String, Map<String, Object>> calRange = ctx.getCalRange();
		Map<String, Set<Object>> valueMap = new HashMap<>();
		for (Map<String, Object> range : calRange.values()) {
			range.forEach((field,value) -> {
				String demandField = target2SourceMap.get(field);
				//找到需求生成的供应字段
				if (demand2SupMap.containsKey(demandField)) {
					String supplyField = fieldMap.get(demand2SupMap.get(demandField));
					//供应字段存在
					if(!StringUtils.isEmpty(supplyField))
					{
						// Using a set means a value repeated across ranges appears once in the
						// in-list.
						valueMap.putIfAbsent(supplyField, new HashSet<>());
						valueMap.get(supplyField).add(value);
					}
				}
			});
		}
		QFilter rangeFilter = null;
		// When no range field reaches a supply field, null is returned and the caller adds no
		// range filter. Separate fields are joined with and.
		if (!valueMap.isEmpty()) {
			for (Map.Entry<String, Set<Object>> valueEntry : valueMap.entrySet()) {
				if (rangeFilter == null) {
					rangeFilter = new QFilter(valueEntry.getKey(), "in", valueEntry.getValue());
				} else {
					rangeFilter = rangeFilter.and(valueEntry.getKey(), "in", valueEntry.getValue());
				}
			}
		}
		return rangeFilter;
	}
}
