/*
 * Turns each demand row into match-detail rows against time-windowed supply rows, and into
 * inventory planning advices when the level strategy finds the supply too low.
 * matchDemandAndSupply drives the work: for each demand it takes the shared supply list for the
 * demand's org and match dimension, consumes supply inside a date window around the demand date,
 * and records adjustment suggestions. It then asks the strategy whether to order and how much,
 * builds and dates the advices, and merges them into grouped advice documents. Each new advice is
 * also turned into a supply row and appended to the same shared list, so later demands can use its
 * leftover quantity. Results go to the context's match detail, advice map and shared entry
 * sequence counter.
 */
package kd.scmc.invp.business.step.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.db.DB;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.invp.business.pojo.AdjustInfo;
import kd.scmc.invp.business.pojo.FieldMapConf;
import kd.scmc.invp.business.pojo.InvPlanScheme;
import kd.scmc.invp.business.pojo.MatchGroup;
import kd.scmc.invp.business.pojo.PlanCalendar;
import kd.scmc.invp.business.step.AbstractInvPlanStep;
import kd.scmc.invp.business.step.strategy.IInvPlanStrategy;
import kd.scmc.invp.business.step.strategy.InvPlanMinMaxStrategy;
import kd.scmc.invp.business.step.strategy.InvPlanPeriodicStrategy;
import kd.scmc.invp.business.step.strategy.InvPlanReorderPointStrategy;
import kd.scmc.invp.common.consts.InvpMatchDetailConstants;
import kd.scmc.invp.common.consts.InvpSchemeConstants;
import kd.scmc.invp.common.helper.InvPlanHelper;

/**
 * 匹配需求，生成建议
 * （目前适用于采购领域）
 */
public class InvPlanCalcPurDemand extends AbstractInvPlanStep {

    /**
     * 记录已整单调整过的供应分录id，同一分录下次不再整单调整
     */
    private Set<Long> wholeAdjustIds = new HashSet<>();

    /**
     * Runs the whole matching pass, then reports as processed count every entry now in the
     * context's match detail, including the level-occupancy rows as well as the demand-supply
     * rows.
     */
    @Override
    public void innerExecute() {

        // 匹配需求与供应，生成匹配结果和计划建议
        matchDemandAndSupply();
        // Counted after matching because rows are added to this collection throughout
        // matchDemandAndSupply.
        processDataCount = ctx.getMatchDetailInfo().getDynamicObjectCollection("entryentity").size();
    }

    /**
     * 构建计划建议汇总信息
     *
     * @param mergeBillFields 合并字段分组
     * @param planAdviseMap   分组建议key为分组字段拼接，分组字段可能为空，则分组key为新建议的id，不能分组
     * @param planAdvise      计划建议数据
     */
    private void buildAdviseInfo(List<String> mergeBillFields, Map<String, DynamicObject> planAdviseMap, Map<String, Object> planAdvise) {
        // An empty merge field list gives an empty key, which sends the advice down the no-merge
        // branch below.
        String mergeKey = getMergeKey(planAdvise, mergeBillFields);

        // With a non-empty key, the first advice with that key creates the document and later
        // advices with the same key are appended to it as entries.
        if (!StringUtils.isEmpty(mergeKey)) {//分组字段不为空，则判断是否已经存在分组
            if (!planAdviseMap.containsKey(mergeKey)) {//不存在，则新建建议
                planAdviseMap.put(mergeKey, createNewAdvise(planAdvise));
            }
        } else {//分组字段为空，不能合并到当前建议，生成新建议，以生成的id作为’分组字段‘
            DynamicObject newAdvise = createNewAdvise(planAdvise);
            // The fresh global id is used as the map key, so no other advice can collide with this
            // one and merge into it.
            mergeKey = newAdvise.getString("id");
            planAdviseMap.put(mergeKey, newAdvise);
        }

        //已经在map中存在分组前建议
        DynamicObject adviseInfo = planAdviseMap.get(mergeKey);
        // Records the id of the owning advice document in the advice map before the entry is
        // copied and before advise2Supply maps the same map.
        planAdvise.put("billno", adviseInfo.getString("id"));
        //将建议信息添加到分录中
        createNewAdviseEntry(adviseInfo, planAdvise);

    }

    /**
     * 创建建议分录
     *
     * @param adviseInfo
     * @param planAdvise
     */
    private void createNewAdviseEntry(DynamicObject adviseInfo, Map<String, Object> planAdvise) {
        // The new row is added first, so the collection size read next already counts it; the
        // first entry of a document gets seq 1, the third gets seq 3.
        DynamicObject entry = adviseInfo.getDynamicObjectCollection("entryentity").addNew();
        int seq = adviseInfo.getDynamicObjectCollection("entryentity").size();
        entry.set("seq", seq);
        // Stored under an entry-prefixed key so that the copy loop below writes it onto the entry
        // along with the other entry fields.
        planAdvise.put("entryentity.seq", seq);
        for (Map.Entry<String, Object> adviseEntry : planAdvise.entrySet()) {
            if (adviseEntry.getKey().contains("entryentity")) {
                // Any key containing the entry prefix is written to the entry with that prefix
                // stripped, e.g. "entryentity.qty" sets "qty"; header keys are left to
                // createNewAdvise.
                entry.set(adviseEntry.getKey().replace("entryentity.", ""), adviseEntry.getValue());
            }
        }
    }

    /**
     * 创建新建议
     *
     * @param planAdvise
     * @return
     */
    private DynamicObject createNewAdvise(Map<String, Object> planAdvise) {
        // Creates the advice header only; keys containing "entryentity" are skipped here and
        // filled per entry by createNewAdviseEntry.
        DynamicObject adviseInfo = BusinessDataServiceHelper.newDynamicObject("invp_plan_advice");
        Long id = DB.genGlobalLongId();
        adviseInfo.set("id", id);
        for (Map.Entry<String, Object> adviseEntry : planAdvise.entrySet()) {
            if (!adviseEntry.getKey().contains("entryentity")) {
                adviseInfo.set(adviseEntry.getKey(), adviseEntry.getValue());
            }
        }
        return adviseInfo;
    }

    /**
     * 根据需求和转换规则，获取计划建议
     *
     * @param lastDemandData 需求数据
     * @param resultMapConf  转换映射
     * @param invLevelEntry  层级行
     * @param orderQty       下单数量
     * @return 计划建议数据
     */
    private Map<String, Object> demand2Advise(Map<String, Object> lastDemandData, FieldMapConf resultMapConf, DynamicObject invLevelEntry, BigDecimal orderQty) {
        // The configured field mapping supplies the base advice fields from the demand row's field
        // map; the puts below add or override scheme, org, user and quantity values.
        Map<String, Object> planAdvise = resultMapConf.getTargetValue(lastDemandData);
        planAdvise.put("entryentity.unpushqty", planAdvise.getOrDefault("entryentity.qty", BigDecimal.ZERO));
        planAdvise.put("plancalnum", ctx.getCalcNum());//设置计算序号
        planAdvise.put("planscheme", ctx.getSchemeId());//存方案id
        planAdvise.put("org", ctx.getPlanOrg());//规划组织
        planAdvise.put("creator", RequestContext.get().getCurrUserId());//创建人
        planAdvise.put("entryentity.planuser", invLevelEntry.get("planner"));
        planAdvise.put("entryentity.plangroup", invLevelEntry.get("plangroup"));
        // The strategy's order quantity replaces any mapped quantity, and the confirmed and
        // not-yet-pushed quantities start equal to it.
        planAdvise.put("entryentity.qty", orderQty);
        planAdvise.put("entryentity.confirmqty", orderQty);
        planAdvise.put("entryentity.unpushqty", orderQty);

        return planAdvise;
    }

    /**
     * 将需求和建议转供应为供应组匹配
     *
     * @param demandBill
     * @param advise2Supply
     */
    private void matchDemAndAdviseSup(Object[] demandBill, Object[] advise2Supply, String dateMsg) {
        // Matches the still-open demand quantity against a freshly created advice supply row;
        // nothing is recorded when the demand is already fully met.
        Integer demandQtyIndex = ctx.getDemandFieldIndexMap().get("qty");
        Integer supplyQtyIndex = ctx.getSupplyFieldIndexMap().get("baseqty");
        BigDecimal demandQty = (BigDecimal) demandBill[demandQtyIndex];
        if (demandQty.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal supplyBaseQty = advise2Supply[supplyQtyIndex] == null ? BigDecimal.ZERO : (BigDecimal) advise2Supply[supplyQtyIndex];
            // Matches the smaller of the two; e.g. 20 open demand against an advice of 30 matches
            // 20, leaving 10 on the advice and 0 on the demand.
            BigDecimal matchQty = demandQty.compareTo(supplyBaseQty) < 0 ? demandQty : supplyBaseQty;
            addMatchResultEntry(demandBill, advise2Supply, new AdjustInfo(InvpMatchDetailConstants.ADVISE_NOT_CHANGE, BigDecimal.ZERO, null), matchQty, dateMsg);
            // Both arrays are updated in place, so the later level-occupancy check and any later
            // demand see the reduced quantities.
            advise2Supply[supplyQtyIndex] = supplyBaseQty.subtract(matchQty);
            demandBill[demandQtyIndex] = demandQty.subtract(matchQty);
        }
    }

    /**
     * 匹配需求和供应，生成匹配分组数据
     *
     * @return
     */
    private Map<Long, MatchGroup> matchDemandAndSupply() {

        // Scheme settings read once per pass; the delay and lead allowances are day counts used to
        // build each demand's supply window.
        InvPlanScheme scheme = ctx.getScheme();
        Integer allowDelayTime = scheme.getAllowDelayTime();
        Integer allowLeadTime = scheme.getAllowLeadTime();
        Map<String, String> adjustPolicyMap = scheme.getAdjustPolicyMap();
        Map<String, Integer> supplyFieldIndex = ctx.getSupplyFieldIndexMap();
        Map<String, Integer> demandFieldIndex = ctx.getDemandFieldIndexMap();
        Map<Long, MatchGroup> matchGroupMap = new HashMap<>();
        Integer demandQtyIndex = demandFieldIndex.get("qty");
        int supplyQtyIndex = supplyFieldIndex.get("baseqty");
        IInvPlanStrategy invPlanStrategy = getStrategy();
        Boolean leadTimeLackAsc = scheme.getLeadTimeLackAsc();
        PlanCalendar planCalendar = ctx.getPlanCalendar();
        Map<String, DynamicObject> planAdviseMap = new HashMap<>();
        List<String> mergeBillFields = scheme.getMergeBillFields();
        // Demand rows are processed in list order, and earlier demands consume shared supply
        // first, so this order decides which demand gets which supply.
        List<Object[]> demandBills = ctx.getDemandBills();
        for (Iterator<Object[]> iterator = demandBills.iterator(); iterator.hasNext(); ) {
            Object[] demandBill = iterator.next();

            //根据需求行ORG与FLEXMETRIC获取供应集合
            List<Object[]> invpSupplyBill = getSupplyBills(demandBill);
            //查找层级相关的业务行
            String invLevelMatchKey =(String) demandBill[demandFieldIndex.get("invlevelmatchkey")];
            // Demand rows whose level key is outside the calculation range are skipped entirely:
            // no match rows and no advice.
            if(ctx.getCalRange().get(invLevelMatchKey)==null) {
            	continue;
            }
            // The calc-range row's id selects the level entry that carries the planner, plan
            // group, lead times and strategy parameters.
            Long invLevelEntryId = (Long)ctx.getCalRange().get(invLevelMatchKey).get("id");
            DynamicObject invLevelEntry = scheme.getInvLevel().getInvLevelEntry(invLevelEntryId);

            Date demandDate = (Date) demandBill[demandFieldIndex.get("demanddate")];
            BigDecimal usableBaseQty = BigDecimal.ZERO;
            BigDecimal demandBaseQty = (BigDecimal) demandBill[demandQtyIndex];
            // usableBaseQty starts at minus the demand and gains every in-window supply; e.g.
            // demand 100 with supplies 30 and 50 in the window ends at -20, the figure the
            // strategy judges.
            usableBaseQty = usableBaseQty.subtract(demandBaseQty);
            // The window runs from allowDelayTime days before to allowLeadTime days after the
            // demand date, both ends inclusive; with 2 and 3, supply from two days earlier through
            // three days later qualifies.
            Date supplyBeginDate = getPastOrFutureDate(demandDate, -1 * allowDelayTime);
            Date supplyEndDate = getPastOrFutureDate(demandDate, allowLeadTime);

            for (Iterator<Object[]> it = invpSupplyBill.iterator(); it.hasNext(); ) {
                Object[] supplyBill = it.next();
                BigDecimal supplyBaseQty = (BigDecimal) supplyBill[supplyQtyIndex];
                // Exhausted supply rows are removed from the shared list so no later demand scans
                // them again.
                if (supplyBaseQty.compareTo(BigDecimal.ZERO) == 0) {
                    it.remove();
                    continue;
                }
                Date supplyDate = (Date) supplyBill[supplyFieldIndex.get("supplydate")];
                // Only supply dated inside the window counts toward usable quantity and can be
                // matched; rows outside it stay in the list for other demands.
                if (supplyDate.compareTo(supplyBeginDate) >= 0 && supplyDate.compareTo(supplyEndDate) <= 0) {
                    usableBaseQty = usableBaseQty.add(supplyBaseQty);
                    // Match quantity is the smaller of open demand and remaining supply; once the
                    // demand reaches zero it is zero, so no match row is written but the supply
                    // still counts as usable.
                    BigDecimal matchBaseQty = demandBaseQty.compareTo(supplyBaseQty) > 0 ? supplyBaseQty : demandBaseQty;
                    String adjustPolicy = adjustPolicyMap.get((String) supplyBill[supplyFieldIndex.get("srcbill")]);//调整策略
                    if (matchBaseQty.compareTo(BigDecimal.ZERO) != 0) {
                        // The adjust policy is looked up by the supply's source bill type, so
                        // different source documents can follow different date adjustment rules.
                        AdjustInfo adjustInfo = buildAdjustInfo(demandDate, (Long) supplyBill[supplyFieldIndex.get("billentryid")], supplyBaseQty, supplyDate, matchBaseQty, adjustPolicy);
                        addMatchResultEntry(demandBill, supplyBill, adjustInfo, matchBaseQty, "");
                        // Under whole adjustment the supply row's date moves to the demand date,
                        // so later demands evaluate this supply at its new date.
                        if (InvpSchemeConstants.WHOLE_ADJUST.equals(adjustPolicy) && adjustInfo.getAdjustDate() != null) {
                            supplyBill[supplyFieldIndex.get("supplydate")] = adjustInfo.getAdjustDate();//改变供应日期
                        }
                        demandBaseQty = demandBaseQty.subtract(matchBaseQty);
                        supplyBaseQty = supplyBaseQty.subtract(matchBaseQty);

                        demandBill[demandQtyIndex] = demandBaseQty;
                        supplyBill[supplyQtyIndex] = supplyBaseQty;
                    }

                  //无论是否调整，两者能匹配到，则生成匹配详情的层级匹配详情信息
                    addLevelMatchResultEntry(demandBill, supplyBill, invLevelEntry, "");

                    // Fully consumed supply is dropped here, after the level-occupancy step, which
                    // writes nothing for a zero supply.
                    if(((BigDecimal)supplyBill[supplyQtyIndex]).compareTo(BigDecimal.ZERO)==0) {
                        it.remove();
                    }
                }
            }

            //需求行匹配完了，判断需不需要生成计划建议
            if (invPlanStrategy.needCreateAdvise(usableBaseQty, invLevelEntry)) {
                // Reached only when the strategy says the usable quantity needs a new advice; a
                // zero or negative order quantity produces nothing.
                BigDecimal orderQty = invPlanStrategy.calcOrderQty(usableBaseQty, invLevelEntry);
                if (orderQty.compareTo(BigDecimal.ZERO) > 0) {
                    FieldMapConf resultMapConf = scheme.getDemandModel().getResultMapConf();//获取需求转出单结果字段
                    Map<String, Object> planAdvise = demand2Advise(getBillMap(demandBill, demandFieldIndex), resultMapConf, invLevelEntry, orderQty);
                    calcAdviseDate(leadTimeLackAsc, planCalendar, demandDate, invLevelEntry, planAdvise);//计算建议日期
                    List<Map<String, Object>> adviseList = new ArrayList<>();
                    adviseList.add(planAdvise);
                    // The first advice's quantity is counted as usable before the strategy is
                    // asked again, so the loop below sees the improved position.
                    usableBaseQty = usableBaseQty.add(orderQty);
                    // For plan type "A" further copies are added until the strategy stops asking;
                    // e.g. usable -50 with orderQty 30 is checked again at -20, then 10, and so
                    // on.
                    if ("A".equals(scheme.getInvLevel().getPlanType())) {
                        while (invPlanStrategy.needCreateAdvise(usableBaseQty, invLevelEntry)) {
                            Map<String, Object> newPlanAdvise = new HashMap<>();
                            // Each copy is a new map filled from the first advice, so header and
                            // entry values, dates included, match the first advice.
                            newPlanAdvise.putAll(planAdvise);
                            adviseList.add(newPlanAdvise);
                            usableBaseQty = usableBaseQty.add(orderQty);
                        }
                    }
                    //匹配生成建议的详细流转信息
                    for (Map<String, Object> advise : adviseList) {
                        //将建议汇总到计划建议
                        buildAdviseInfo(mergeBillFields, planAdviseMap, advise);
                        //计划建议转供应map
                        Object[] advise2Supply = advise2Supply(advise);
                        // Appended to the shared supply list for this org and dimension, so
                        // quantity left after this demand is available to later demands.
                        invpSupplyBill.add(advise2Supply);
                        // Warnings about advice dates that fall before the plan date are attached
                        // to both match rows written for this advice.
                        String dateMsg = getAdviseDateExpMsg(advise);
                        //【需求-建议】生成匹配详情
                        matchDemAndAdviseSup(demandBill, advise2Supply, dateMsg);
                      //【层级-建议】生成匹配详情的层级匹配详情信息
                        addLevelMatchResultEntry(demandBill, advise2Supply, invLevelEntry, dateMsg);
                    }
                }
            }
        }
        // All grouped advice documents from this pass are handed to the context for later steps.
        ctx.setPlanAdviseMap(planAdviseMap);//存储计划建议

        return matchGroupMap;
    }

    /**
     * 判断新增计划建议日期计算提示
     *
     * @param advise
     * @return
     */
    private String getAdviseDateExpMsg(Map<String, Object> advise) {
        // Builds one line per advice date (prepare, start, finish) earlier than the plan date;
        // dates that are absent are skipped.
        Date planDate = ctx.getPlanDate();
        Date prepareDate = (Date) advise.get("entryentity.plandate");
        Date startDate = (Date) advise.get("entryentity.startdate");
        Date finishDate = (Date) advise.get("entryentity.finishdate");
        StringBuilder expMsgSb = new StringBuilder();
        //当新增计划日期小于计划日期，需要提示
        if (prepareDate != null && prepareDate.before(planDate)) {
            expMsgSb.append(InvPlanHelper.loadKDString("新增计划准备日期在过去", "InvPlanCalcPurDemand_5")).append("\n");
        }
        if (startDate != null && startDate.before(planDate)) {
            expMsgSb.append(InvPlanHelper.loadKDString("新增计划开始日期在过去", "InvPlanCalcPurDemand_6")).append("\n");
        }
        if (finishDate != null && finishDate.before(planDate)) {
            expMsgSb.append(InvPlanHelper.loadKDString("新增计划结束日期在过去", "InvPlanCalcPurDemand_7")).append("\n");
        }
        // Returns an empty string when no advice date is in the past, so callers can append it
        // without checks.
        return expMsgSb.toString();
    }

    /**
     * 根据需求日期，按层级行的后处理、交货、前处理时间（不全大于0时用提前期）倒推建议日期；
     * 准备日期早于计划日期且缺料向前时，从计划日期重新顺推
     *
     * @param leadTimeLackAsc
     * @param planCalendar
     * @param demandDate
     * @param invLevelInfo
     * @param planAdvise
     */
    private void calcAdviseDate(Boolean leadTimeLackAsc, PlanCalendar planCalendar, Date demandDate, DynamicObject invLevelInfo, Map<String,Object> planAdvise) {

        //计算建议的相关日期
        int postTime = invLevelInfo.getInt("postprocessingtime");
        // All four values come from the level entry and are passed to the plan calendar as day
        // counts.
        int deliveryTime = invLevelInfo.getInt("deliverytime");
        int preTime = invLevelInfo.getInt("preprocessingtime"); 
        int leadTime = invLevelInfo.getInt("leadtime"); 
        // The three-stage chain is used only when post-processing, delivery and pre-processing
        // times are all positive; otherwise the single lead time is used.
        if(postTime>0 && deliveryTime>0 && preTime>0  ) {
        	Date usableDate = demandDate;
        	// Walks back from the demand date through the stages, each step starting from the
        	// previous result, with the flag true here and false in the forward recomputation
        	// below.
        	Date planFinishDate = planCalendar.getDate(usableDate, true, postTime).getTime();
        	Date planStartDate = planCalendar.getDate(planFinishDate, true, deliveryTime).getTime();
        	Date planPrepareDate = planCalendar.getDate(planStartDate, true, preTime).getTime();
        	// When the backward chain starts before the plan date and the scheme allows pushing
        	// forward, the prepare date is set to the plan date and every later date is recomputed
        	// forward, so the available date can end up later than the demand date.
        	if(planPrepareDate.before(ctx.getPlanDate()) && leadTimeLackAsc) {
    			planPrepareDate = ctx.getPlanDate();
    			planStartDate = planCalendar.getDate(planPrepareDate, false, preTime).getTime();
    			planFinishDate = planCalendar.getDate(planStartDate, false, deliveryTime).getTime();
    			usableDate = planCalendar.getDate(planFinishDate, false, postTime).getTime();
    		}
        	
        	planAdvise.put("entryentity.date", usableDate);
        	planAdvise.put("entryentity.finishdate", planFinishDate);
        	planAdvise.put("entryentity.startdate", planStartDate);
        	planAdvise.put("entryentity.plandate", planPrepareDate);
        }else {
        	// The lead-time branch sets only the available and prepare dates; start and finish
        	// stay unset, and the past-date warnings skip them.
        	Date usableDate = demandDate;
        	Date planPrepareDate = planCalendar.getDate(usableDate, true, leadTime).getTime();
        	// Same forward push as the staged branch, with one lead-time step from the plan date
        	// to the available date.
        	if(planPrepareDate.before(ctx.getPlanDate()) && leadTimeLackAsc) {
    			planPrepareDate = ctx.getPlanDate();
    			usableDate = planCalendar.getDate(planPrepareDate, false, leadTime).getTime();
    		}
        	planAdvise.put("entryentity.date",usableDate);
        	planAdvise.put("entryentity.plandate",planPrepareDate);
        }
    }

    /**
     * 计划建议转为供应，计划建议转为供应为同一个供应组
     *
     * @param planAdvise
     * @return
     */
    private Object[] advise2Supply(Map<String, Object> planAdvise) {
        FieldMapConf result2supMapConf = ctx.getScheme().getSupplyModel().getResult2supMapConf();
        // The result-to-supply mapping turns the advice map into supply fields; every resulting
        // key must exist in the supply field index for the array fill below.
        Map<String, Object> supplyBill = result2supMapConf.getTargetValue(planAdvise);
        //将原始数量默认为供应数量，否则后续无法进行匹配得数量计算
        supplyBill.put("originbaseqty", supplyBill.get("baseqty"));
        // The match dimension key is built from the configured match fields, in the same form used
        // to group supply rows.
        List<String> matchFields = ctx.getScheme().getDemand2SupplyMatchCof().getFields("invp_supply_model");
        supplyBill.put("flexmetricid", getMatchDimensionValue(supplyBill, matchFields));
        Map<String, Integer> supFieldIndex = ctx.getSupplyFieldIndexMap();
        // The array matches the layout of supply rows from the database; fields not produced by
        // the mapping stay null.
        Object[] supplyValues = new Object[supFieldIndex.size()];
        for (Map.Entry<String, Object> supplyBillEntry : supplyBill.entrySet()) {
            supplyValues[supFieldIndex.get(supplyBillEntry.getKey())] = supplyBillEntry.getValue();
        }
        return supplyValues;
    }

    /**
     * 根据配置的匹配维度，生成并获取flexval的值
     *
     * @param supplyBill
     */
    private String getMatchDimensionValue(Map<String, Object> supplyBill, List<String> matchFields) {
        // Builds a key by joining each match field's value with a trailing "$"; e.g. values A and
        // B give "A$B$".
        StringBuilder filedSb = new StringBuilder();
        Object fieldValue = null;
        for (String matchField : matchFields) {
            fieldValue = supplyBill.get(matchField);
            // Reference fields contribute their id rather than the whole object, so equal records
            // give equal keys.
            if (supplyBill.get(matchField) instanceof DynamicObject) {
                fieldValue = ((DynamicObject) supplyBill.get(matchField)).get("id");
            }
            // A missing or null field becomes the text "null" so that the key keeps one slot per
            // field.
            if (fieldValue == null) {
                fieldValue = "null";
            }
            filedSb.append(fieldValue).append("$");
        }
        return filedSb.toString();
    }

    /**
     * 获取分组字段对应值得拼接；分组字段可能不存在于建议，那么默认给’null‘进行拼接；分组字段为空时返回空串；
     *
     * @param planAdvise
     * @param mergeBillFields
     * @return
     */
    private String getMergeKey(Map<String, Object> planAdvise, List<String> mergeBillFields) {
        // Joins the values of the merge fields in order, each followed by "$"; e.g. fields
        // supplier and material with supplier absent give "null$" followed by the material value
        // and "$".
        StringBuilder mergeKeyBuilder = new StringBuilder();
        for (String mergeBillField : mergeBillFields) {
            if (planAdvise.containsKey(mergeBillField)) {
                mergeKeyBuilder.append(planAdvise.get(mergeBillField));
            } else {
                mergeKeyBuilder.append("null");
            }
            // The separator is added even after the last field, so the key is empty only when the
            // field list is empty.
            mergeKeyBuilder.append("$");
        }

        return mergeKeyBuilder.toString();
    }

    /**
     * 根据需求行的组织与匹配维度获取供应集合
     *
     * @param demandBill
     * @return
     */
    private List<Object[]> getSupplyBills(Object[] demandBill) {
        Map<String, List<Object[]>> supplyBillMap = ctx.getSupplyBillMap();
        Map<String, Integer> demandFieldIndex = ctx.getDemandFieldIndexMap();
        // Supply groups are keyed as org id, "$", then the demand's match dimension, e.g. org 10
        // with dimension "A$B$" gives "10$A$B$".
        Long demandOrgId = (Long) demandBill[demandFieldIndex.get("org")];
        String flexMetric = (String) demandBill[demandFieldIndex.get("flexmetricid")];
        // A missing group is created and stored in the shared map, so advice supply rows added for
        // this demand are seen by later demands with the same key.
        if (!supplyBillMap.containsKey(demandOrgId + "$" + flexMetric)) {
            supplyBillMap.put(demandOrgId + "$" + flexMetric, new ArrayList<Object[]>());
        }
        return supplyBillMap.get(demandOrgId + "$" + flexMetric);
    }

   /**
    * 需求已满足而供应仍有剩余时，生成库存水位占用的匹配详情
    * @param demandBill
    * @param supplyBill
    * @param invLevelInfo
    * @param expMsg
    */
    private void addLevelMatchResultEntry(Object[] demandBill, Object[] supplyBill, DynamicObject invLevelInfo, String expMsg) {
        // Writes a level-occupancy row only when the demand is fully met and the supply row still
        // has quantity left; otherwise it does nothing.
        Map<String, Integer> supplyFieldIndexMap = ctx.getSupplyFieldIndexMap();
        Map<String, Integer> demandFieldIndexMap = ctx.getDemandFieldIndexMap();
        BigDecimal supplyQty = (BigDecimal) supplyBill[supplyFieldIndexMap.get("baseqty")];
        BigDecimal demandQty =  (BigDecimal) demandBill[demandFieldIndexMap.get("qty")];
        // Callers run this after matching, so it sees the reduced quantities; e.g. demand 0 with
        // supply 10 records 10 held at the inventory level.
        if(demandQty.compareTo(BigDecimal.ZERO)==0 && supplyQty.compareTo(BigDecimal.ZERO)!=0) {
        	DynamicObject matchResultInfo = ctx.getMatchDetailInfo();
        	DynamicObject matchResultEntry = matchResultInfo.getDynamicObjectCollection("entryentity").addNew();
        	Map<String, String> demandFieldMap = ctx.getDemand2MatchMap();
        	Map<String, String> supplyFieldMap = ctx.getSupply2MatchMap();
        	for (Map.Entry<String, String> demandEntry : demandFieldMap.entrySet()) {
        		Object demandValue = demandBill[demandFieldIndexMap.get(demandEntry.getKey())];
        		if (!ObjectUtils.isEmpty(demandValue)) {
        			matchResultEntry.set(demandEntry.getValue(), demandValue);
        		}
        	}
        	for (Map.Entry<String, String> supplyEntry : supplyFieldMap.entrySet()) {
        		Object supplyValue = supplyBill[supplyFieldIndexMap.get(supplyEntry.getKey())];
        		if (!ObjectUtils.isEmpty(supplyValue)) {
        			matchResultEntry.set(supplyEntry.getValue(), supplyValue);
        		}
        	}
        	
        	// The leftover supply quantity fills the supply, demand and source demand quantities,
        	// since the level itself is treated as the demand.
        	matchResultEntry.set("supplyqty", supplyQty);
        	matchResultEntry.set("demandqty", supplyQty);
        	matchResultEntry.set("srcdemandqty", supplyQty);
        	// The supply date stands in for the demand date, and the inventory level bill type,
        	// number and entry seq identify the demand side.
        	matchResultEntry.set("demanddate", supplyBill[supplyFieldIndexMap.get("supplydate")]);
        	matchResultEntry.set("dembilltype", "invp_invlevel");
        	matchResultEntry.set("billno", ctx.getScheme().getInvLevel().getNumber());
        	matchResultEntry.set("dembillseq", invLevelInfo.get("seq"));
        	matchResultEntry.set("adjustsuggest", InvpMatchDetailConstants.ADVISE_NOT_CHANGE);
        	// Appends the level-occupancy text to any date warnings passed in.
        	expMsg=expMsg+InvPlanHelper.loadKDString("库存水位占用", "InvPlanCalcPurDemand_0");
        	matchResultEntry.set("exception", expMsg);
        	// The exception text is cut to at most 250 characters before it is written for the
        	// last time.
        	if (expMsg.length() > 250) {
        		expMsg = expMsg.substring(0, 250);
        	}
        	matchResultEntry.set("exception", expMsg);
        	// Takes the next value from the context's shared counter, so level rows and normal
        	// match rows share one continuous numbering.
        	matchResultEntry.set("seq", ctx.getMatchEntrySeq().getAndIncrement());
        }
    }
    
    /**
     * 在匹配结果中添加数据
     *
     * @param demandBill
     * @param supplyBill
     * @param adjustInfo
     * @param matchQty
     * @param dateMsg
     */
    private void addMatchResultEntry(Object[] demandBill, Object[] supplyBill, AdjustInfo adjustInfo, BigDecimal matchQty, String dateMsg) {
        // Writes one match-detail row for a demand-supply pairing with the matched quantity,
        // copying mapped fields from both rows and then the warnings and adjustment data.
        StringBuilder expMsgSb = new StringBuilder();
        Map<String, Integer> supplyFieldIndexMap = ctx.getSupplyFieldIndexMap();
        Map<String, Integer> demandFieldIndexMap = ctx.getDemandFieldIndexMap();
        DynamicObject matchResultInfo = ctx.getMatchDetailInfo();
        DynamicObject matchResultEntry = matchResultInfo.getDynamicObjectCollection("entryentity").addNew();
        Map<String, String> demandFieldMap = ctx.getDemand2MatchMap();
        Map<String, String> supplyFieldMap = ctx.getSupply2MatchMap();
        // Mapped values that ObjectUtils.isEmpty treats as empty are not written, so the entry
        // keeps its default for those fields.
        for (Map.Entry<String, String> demandEntry : demandFieldMap.entrySet()) {
            Object demandValue = demandBill[demandFieldIndexMap.get(demandEntry.getKey())];
            if (!ObjectUtils.isEmpty(demandValue)) {
                matchResultEntry.set(demandEntry.getValue(), demandValue);
            }
        }
        for (Map.Entry<String, String> supplyEntry : supplyFieldMap.entrySet()) {
            Object supplyValue = supplyBill[supplyFieldIndexMap.get(supplyEntry.getKey())];
            if (!ObjectUtils.isEmpty(supplyValue)) {
                matchResultEntry.set(supplyEntry.getValue(), supplyValue);
            }
        }

        // Demand and supply dates before the plan date each add a warning line ahead of the
        // caller's date message.
        Date planDate = ctx.getPlanDate();
        Date demandDate = (Date) demandBill[demandFieldIndexMap.get("demanddate")];
        Date supplyDate = (Date) supplyBill[supplyFieldIndexMap.get("supplydate")];
        if (demandDate != null && demandDate.before(planDate)) {
            expMsgSb.append(InvPlanHelper.loadKDString("需求日期在过去", "InvPlanCalcPurDemand_3")).append("\n");
        }
        if (supplyDate != null && supplyDate.before(planDate)) {
            expMsgSb.append(InvPlanHelper.loadKDString("供应日期在过去", "InvPlanCalcPurDemand_4")).append("\n");
        }
        // The caller's advice date warnings are appended here; an empty string adds nothing.
        expMsgSb.append(dateMsg);

        matchResultEntry.set("supplyqty", matchQty);
        // The adjustment suggestion, quantity and date are written only when adjust info is given;
        // advance and delay suggestions also add a warning line.
        if (adjustInfo != null) {
            String adjustType = adjustInfo.getAdjustType();
            matchResultEntry.set("adjustsuggest", adjustType);
            if (InvpMatchDetailConstants.ADVISE_ADVANCE.equals(adjustType)) {
                expMsgSb.append(InvPlanHelper.loadKDString("建议提前", "InvPlanCalcPurDemand_1")).append("\n");
            }
            if (InvpMatchDetailConstants.ADVISE_DELAY.equals(adjustType)) {
                expMsgSb.append(InvPlanHelper.loadKDString("建议延后", "InvPlanCalcPurDemand_2")).append("\n");
            }
            matchResultEntry.set("adjustqty", adjustInfo.getAdjustQty());
            matchResultEntry.set("adjustdate", adjustInfo.getAdjustDate());
        }

        // Numbered from the context's shared counter so entries stay ordered across both row
        // types.
        matchResultEntry.set("seq", ctx.getMatchEntrySeq().getAndIncrement());

        String expMsg = expMsgSb.toString();
        // The full text goes to exception_tag; exception gets the full text when it is 250
        // characters or fewer, else only its first 200 characters.
        matchResultEntry.set("exception_tag", expMsg);
        if (expMsg.length() > 250) {
            expMsg = expMsg.substring(0, 200);
        }

        matchResultEntry.set("exception", expMsg);
    }

    /**
     * 根据是供应提前还是供应延后，判断调整类型，是否构建调整信息以及调整信息
     *
     * @param demandDate
     * @param supplyBaseQty
     * @param supplyDate
     * @param adjustPolicy
     * @return
     */
    private AdjustInfo buildAdjustInfo(Date demandDate, Long entryId, BigDecimal supplyBaseQty, Date supplyDate, BigDecimal matchQty, String adjustPolicy) {
        // Defaults to no change with zero quantity and no date, returned as-is when the policy is
        // empty or set to not adjust.
        String adjustType = InvpMatchDetailConstants.ADVISE_NOT_CHANGE;
        BigDecimal adjustBaseQty = BigDecimal.ZERO;
        Date adjustDate = null;
        if (StringUtils.isEmpty(adjustPolicy) || InvpSchemeConstants.NOT_ADJUST.equals(adjustPolicy)) {
            return new AdjustInfo(adjustType, adjustBaseQty, adjustDate);
        }
        // Supply earlier than the demand gets a delay suggestion and later supply an advance
        // suggestion; equal dates keep no change.
        if (supplyDate.before(demandDate)) {
            adjustType = InvpMatchDetailConstants.ADVISE_DELAY;
        }
        if (supplyDate.after(demandDate)) {
            adjustType = InvpMatchDetailConstants.ADVISE_ADVANCE;
        }
        if (adjustType.equals(InvpMatchDetailConstants.ADVISE_NOT_CHANGE)) {
            return new AdjustInfo(adjustType, adjustBaseQty, adjustDate);
        }
        // The suggested date is always the demand date, and partial adjustment moves only the
        // matched quantity.
        adjustDate = demandDate;
        adjustBaseQty = matchQty;
        if (InvpSchemeConstants.WHOLE_ADJUST.equals(adjustPolicy)) {
            // Under whole adjustment only the first match of a supply entry id suggests moving its
            // full quantity; any later match of the same entry returns no change.
            if (wholeAdjustIds.add(entryId)) {
                adjustBaseQty = supplyBaseQty;
            }else {
                adjustType = InvpMatchDetailConstants.ADVISE_NOT_CHANGE;
                adjustBaseQty = BigDecimal.ZERO;
                adjustDate = null;
            }
        }
        return new AdjustInfo(adjustType, adjustBaseQty, adjustDate);
    }

    /**
     * 获取之前或之后的时间
     *
     * @param originDate
     * @param dayCount
     * @return
     */
    private Date getPastOrFutureDate(Date originDate, int dayCount) {
        // Plain calendar-day shift in the default time zone, negative counts going back; unlike
        // the advice dates, the plan calendar is not used.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(originDate);
        calendar.add(Calendar.DATE, dayCount);
        return calendar.getTime();
    }

    /**
     * @return 根据计划方案获取计划策略
     */
    private IInvPlanStrategy getStrategy() {
        // The level's plan type selects the strategy that decides whether to order and how much.
        String planType = ctx.getScheme().getInvLevel().getPlanType();
        // Min-max is the default for any plan type other than "A" or "D".
        IInvPlanStrategy invPlanStrategy = new InvPlanMinMaxStrategy();
        switch (planType) {
            case "A"://再订货点
                invPlanStrategy = new InvPlanReorderPointStrategy();//再订货点库存规划策略
                break;
            case "D"://周期性
                invPlanStrategy = new InvPlanPeriodicStrategy();//周期性库存规划策略
                break;
            default:
                break;
        }

        return invPlanStrategy;
    }

    /**
     * Turns a positional row into a field-name map using the index map, so field mapping config
     * can read values by name.
     */
    public Map<String, Object> getBillMap(Object[] bill, Map<String, Integer> indexMap) {
        Map<String, Object> demandData = new HashMap<>(16);
        for (Map.Entry<String, Integer> indexEntry : indexMap.entrySet()) {
            demandData.put(indexEntry.getKey(), bill[indexEntry.getValue()]);
        }
        return demandData;
    }

}
