/*
 * Computes inventory-level factor values for one inventory level row from a calculation rule.
 * Every input factor referenced by the rule's entries is fetched, either through a query schema or
 * from a mapped field on the row. Entries whose inputs are all known are then evaluated
 * repeatedly, and each result is fed back so later entries can use it. Factor ids become formula
 * variable names through getFactorKey, and getFactorId reverses that. KDBizException names the
 * factors when inputs cannot be fetched or rules cannot all be resolved.
 */
package kd.scmc.invp.common.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.exception.KDBizException;
import kd.bos.formula.FormulaEngine;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.invp.business.bean.FactorCalcRule;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;

public class InvpCalcRuleHelper {

    /**
     * Collects only the input factors (levelfactors) across every calcruleentry row. Result
     * factors are included only if some row also uses them as inputs.
     */
    private static Set<Long> buildFactorIdSet(DynamicObject calcRuleDym) {
        Set<Long> factorSet = new HashSet<>(4);
        DynamicObjectCollection rows = calcRuleDym.getDynamicObjectCollection("calcruleentry");
        for (DynamicObject row : rows) {
            DynamicObjectCollection factors = row.getDynamicObjectCollection("levelfactors");
            for (DynamicObject factor : factors) {
                factorSet.add(factor.getLong("fbasedataid.id"));
            }
        }
        return factorSet;
    }

    /**
     * Returns only the factors computed by rule entries; raw input values are used for calculation
     * but are not in the returned map. querySchemaMap is keyed by level factor id, as built by
     * buildQuerySchemaMap.
     */
    static Map<Long, Object> calcFactor(DynamicObject invlevelRowDym,
            DynamicObject calcRuleDym, Map<Long, DynamicObject> querySchemaMap){
        Set<Long> factorIdSet = buildFactorIdSet(calcRuleDym);//find all factor
        String plantype = calcRuleDym.getString("plantype");
        Map<Long, Object> factorValMap = new HashMap<>(4);
        for (Long factorId : factorIdSet) {
            DynamicObject querySchemaDym = querySchemaMap.get(factorId);
            // A query schema takes priority; the row field mapping is tried only when no schema
            // exists for the factor.
            if (null != querySchemaDym) {
                factorValMap.put(factorId, InvpQuerySchemaHelper.queryByRule(invlevelRowDym, querySchemaDym));
                continue;
            }
            // The mapping is queried once per factor that has no schema, filtered by the rule's
            // plantype.
            Map<Long, String> fieldMap = InvpLevelFactorHelper.getFieldMap(Collections.singletonList(factorId), plantype);
            String field = fieldMap.get(factorId);
            // With no mapped field the factor is left out of factorValMap rather than stored as
            // null. The null check below therefore skips it, and any rule needing it fails later
            // in the loop.
            if (StringUtils.isNotBlank(field)) {
                factorValMap.put(factorId, invlevelRowDym.get(field));
            }
        }
        //根据取数规则按业务规则计算过之后，优先去定制过的id，对于未取到值的factorId，抛异常提示
        List<Long> exceptionFactorList = new ArrayList<>(factorValMap.size());
        // Only factors that are present but have a null value are reported here.
        for (Map.Entry<Long, Object> entry : factorValMap.entrySet()) {
            if (null == entry.getValue()) {
                exceptionFactorList.add(entry.getKey());
            }
        }
        if (CollectionUtils.isNotEmpty(exceptionFactorList)) {
            List<String>  factorInfoList = getFactorInfoList(exceptionFactorList);
            throw new KDBizException(
                    ResManager.loadKDString("以下库存水位因子 {0} 无法通过取数规则得到结果，请检查配置。",
                    "InvpSmartCalcHelper_4", "scmc-invp-form", factorInfoList));
        }
        Map<Long, Object> resultFactorValMap = new HashMap<>(4);//result facotr value
        List<FactorCalcRule> calcRuleList = buildCalcRuleList(calcRuleDym);
        // Each pass evaluates every remaining rule whose inputs are all known, stores the result
        // and removes the rule. Example: with R2 d=c*2 listed before R1 c=a+b, pass 1 skips R2 and
        // computes c, and pass 2 computes d. The loop ends when no rules remain.
        boolean loop = true;
        while (loop) {
            Iterator<FactorCalcRule> iterator = calcRuleList.iterator();
            int count = calcRuleList.size();
            while (iterator.hasNext()) {
                FactorCalcRule factorCalcRule = iterator.next();
                if (CollectionUtils.containsAll(factorValMap.keySet(), factorCalcRule.getCalcFactorIdSet())) {
                    Long factorId = factorCalcRule.getResultFactorId();
                    Object factorVal = calc(factorValMap, factorCalcRule);
                    // Storing the result as an input lets later rules in the same pass or the next
                    // pass depend on it.
                    factorValMap.put(factorId, factorVal);
                    resultFactorValMap.put(factorId, factorVal);
                    iterator.remove();
                }
            }
            //all calculated, stop loop
            if (calcRuleList.isEmpty()) {
                break;
            }
            //the two count are the same, error
            if (count == calcRuleList.size()) {
                List<Long> factorIdList =  calcRuleList.stream().
                        map(FactorCalcRule::getResultFactorId).collect(Collectors.toList());
                Collection<String> factorList = getFactorInfoList(factorIdList);
                throw new KDBizException(
                        ResManager.loadKDString("以下库存水位因子 {0} 无法通过计算规则得到结果，请检查配置。",
                        "InvpSmartCalcHelper_3", "scmc-invp-form", factorList));
            }
        }
        return resultFactorValMap;
    }

    /**
     * Loads factor names from cache for the given ids, for error text. Ids not found are dropped,
     * and names follow the cached map's order.
     */
    private static List<String> getFactorInfoList(Collection<Long> factorIdList) {
        QFilter qFilter = new QFilter("id", "in", factorIdList);
        Map<Object, DynamicObject> factorMap = BusinessDataServiceHelper.
                loadFromCache("invp_levelfactor",
                        "name", qFilter.toArray());
        return factorMap.values().stream().map(item -> item.getString("name")).
                collect(Collectors.toList());
    }

    /**
     * Builds the variable map with getFactorKey names and evaluates the Excel-style formula, so
     * the expression must refer to factor 123 as "a123a".
     */
    private static Object calc(Map<Long, Object> factorValMap, FactorCalcRule factorCalcRule) {
        String calcExp = factorCalcRule.getCalcExp();
        Map<String, Object> factorMap = new HashMap<>(4);
        for (Long factorId : factorCalcRule.getCalcFactorIdSet()) {
            String factorKey = getFactorKey(factorId);
            Object factorVal = factorValMap.get(factorId);
            factorMap.put(factorKey, factorVal);
        }
        return FormulaEngine.execExcelFormula(calcExp, factorMap);
    }

    private static List<FactorCalcRule>  buildCalcRuleList(DynamicObject calcRuleDym) {
        List<FactorCalcRule> calcRuleList = new ArrayList<>(4);
        DynamicObjectCollection rows = calcRuleDym.getDynamicObjectCollection("calcruleentry");
        for (DynamicObject row : rows) {
            DynamicObject resultFactor = row.getDynamicObject("levelfactor");
            String calcExpJson = row.getString("calcrulejson_tag");
            // The expression is stored as CRCondition JSON, and only its expression text is used.
            CRCondition condition = SerializationUtils.fromJsonString(calcExpJson, CRCondition.class);
            String calcExp = condition.getExpression();
            DynamicObjectCollection factors = row.getDynamicObjectCollection("levelfactors");
            Set<Long> calcFactorSet = new HashSet<>(4);
            for (DynamicObject factor : factors) {
                calcFactorSet.add(factor.getLong("fbasedataid.id"));
            }
            calcRuleList.add(new FactorCalcRule((Long)resultFactor.getPkValue(), calcExp, calcFactorSet));
        }
        return calcRuleList;
    }

    /**
     * Loads the full object for each schema and keys it by its level factor id. A later schema for
     * the same factor replaces an earlier one.
     */
    static  Map<Long, DynamicObject> buildQuerySchemaMap(Collection<DynamicObject> querySchemaDymCollection) {
        Map<Long, DynamicObject> querySchemaMap = new HashMap<>(4);
        for (DynamicObject querySchema : querySchemaDymCollection) {
            querySchema = ModelFilterHelper.loadFullDym(querySchema);
            Long levelFactorId = querySchema.getLong("levelfactor.id");
            querySchemaMap.put(levelFactorId, querySchema);
        }
        return querySchemaMap;
    }

    /**
     * Wraps the id in "a" on both sides, so 123 gives "a123a", the name used in formulas.
     */
    public static String getFactorKey(Object factorId) {
        return StringUtils.wrap(String.valueOf(factorId), "a");
    }

    /**
     * Drops the first and last character and parses the rest, so "a123a" gives 123. Text that is
     * not a number gives 0 through NumberUtils.toLong.
     */
    public static Long getFactorId(String factorKey) {
        String factorId = StringUtils.substring(factorKey, 1, factorKey.length() - 1);
        return NumberUtils.toLong(factorId);
    }
}
