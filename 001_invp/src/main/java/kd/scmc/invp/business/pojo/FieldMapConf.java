/*
 * Holds one mapping from a source entity to a target entity and uses it in two ways: to build a
 * query select list and to compute target values from a row of source values. Each mapping row
 * becomes one of three kinds, all keyed by target field in insertion order: a plain column copy, a
 * formula, or a conditional expression. getMatchSelector turns the requested target fields into
 * select fragments and also loads every variable that the formulas need. getTargetValue evaluates
 * all three kinds for one source row, using a formula engine that has the GetRelationOrg function
 * registered.
 */
package kd.scmc.invp.business.pojo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.botp.CRCondition;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.botp.CRValByCondition;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.function.FunctionManage;
import kd.bos.formula.FormulaEngine;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.scmc.invp.business.func.GetRelationOrg;

/**
 * @description: 字段映射配置
 */
public class FieldMapConf {
    /**
     * Both entity numbers are taken from the id of the referenced source and target objects.
     */
    private String sourceEntityNum;
    private String targetEntityNum;
    // 目标字段 - 源字段
    private Map<String, String> fieldMap;
    // 目标字段 - 公式
    private Map<String, String> formulaMap;
    // 目标字段 - 条件表达式
    private Map<String, String> condExpressionMap;
    /**
     * sourceFields holds only the plain-copy source columns, index-aligned with the first entries
     * of targetFields. Formula targets and then conditional targets are appended to targetFields
     * after those.
     */
    private List<String> sourceFields;
    private List<String> targetFields;

    private FunctionManage functionManage;

    /**
     * init runs before the function manager is fetched. Both must be done before getTargetValue is
     * called.
     */
    public FieldMapConf(DynamicObject fieldMapObj) {
        this.fieldMap = new LinkedHashMap<>();
        this.formulaMap = new LinkedHashMap<>();
        this.condExpressionMap = new LinkedHashMap<>();

        sourceFields = new ArrayList<>();
        targetFields = new ArrayList<>();

        init(fieldMapObj);

        functionManage = FunctionManage.get();
        // getTargetValue passes every function in this manager's map to the formula engine, so
        // this registration makes GetRelationOrg callable from mapping formulas.
        functionManage.addFunc("GetRelationOrg", new GetRelationOrg());
    }

    private void init(DynamicObject fieldMapObj) {
        sourceEntityNum = fieldMapObj.getDynamicObject("sourcebill").getString("id");
        targetEntityNum = fieldMapObj.getDynamicObject("targetobj").getString("id");

        DynamicObjectCollection colMaps = fieldMapObj.getDynamicObjectCollection("colsmap");
        for (DynamicObject colMap : colMaps) {
            String selectValue = colMap.getString("selectvalue");
            String sourceFiled = colMap.getString("sourcebillcol");
            String targetFiled = colMap.getString("targetobjcol");
            String sourceFormula = colMap.getString("formula_tag");

            // Select value "0" copies a source column, "1" keeps only the expression parsed out of
            // the JSON condition, and "2" keeps the raw conditional JSON, which is parsed each
            // time it is used. Any other value drops the row. A later row with the same target
            // field replaces the earlier one in its map.
            switch (selectValue) {
                case "0":
                    fieldMap.put(targetFiled, sourceFiled);
                    break;
                case "1":
                    CRCondition crCondition = SerializationUtils.fromJsonString(sourceFormula, CRCondition.class);
                    formulaMap.put(targetFiled, crCondition.getExpression());
                    break;
                case "2":
                    condExpressionMap.put(targetFiled, sourceFormula);
                    break;
            }
        }

        // The mapping is a LinkedHashMap, so this keeps the two lists in the order the rows were
        // read.
        for (Map.Entry<String, String> fieldsEntry : fieldMap.entrySet()) {
            sourceFields.add(fieldsEntry.getValue());
            targetFields.add(fieldsEntry.getKey());
        }
        targetFields.addAll(formulaMap.keySet());
        targetFields.addAll(condExpressionMap.keySet());
    }

    /**
     * Builds a comma-separated select list. A plainly mapped field becomes "source as target". A
     * formula or conditional field becomes a "null as target" placeholder, and the variables it
     * uses are collected. An unmapped field also becomes "null as field". Example: fieldMap {qty:
     * baseqty} and a formula on amt whose variables the engine extracts as price and num, called
     * with [qty, amt, note], give "baseqty as qty,null as amt,null as note,price as price_XX,num
     * as num_XX".
     */
    public String getMatchSelector(List<String> selectorFields) {
        StringBuilder selectorBuilder = new StringBuilder();
        MainEntityType dataEntityType = MetadataServiceHelper.getDataEntityType(targetEntityNum);
        Set<String> formulaSelector = new HashSet<>();
        for (String selectorField : selectorFields) {
            if (selectorBuilder.length() > 0) {
                selectorBuilder.append(",");
            }

            if (targetFields.contains(selectorField)) {
                IDataEntityProperty iDataEntityProperty = dataEntityType.getFields().get(selectorField);
                if (fieldMap.containsKey(selectorField)) {
                    selectorBuilder.append(fieldMap.get(selectorField))
                            .append(" as ").append(selectorField);
                }

                if (formulaMap.containsKey(selectorField)) {
                    // 公式字段，虚拟字段
                    selectorBuilder.append("null as ").append(selectorField);
                    String expression = formulaMap.get(selectorField);
                    String[] variables = FormulaEngine.extractVariables(expression);
                    for (String variable : variables) {
                        // The variable columns go into a HashSet, so a variable shared by several
                        // formulas is selected only once, and their order in the output is not
                        // fixed.
                        formulaSelector.add(variable + " as " + variable + "_XX");
                    }
                }

                if (condExpressionMap.containsKey(selectorField)) {
                    selectorBuilder.append("null as ").append(selectorField);
                    String condExpression = condExpressionMap.get(selectorField);
                    CRValByConditions valByConditions =
                            SerializationUtils.fromJsonString(condExpression, CRValByConditions.class);
                    List<CRValByCondition> conditionItems = valByConditions.getItems();
                    for (CRValByCondition conditionItem : conditionItems) {
                        CRCondition condition = conditionItem.getCondition();
                        CRFormula formula = conditionItem.getFormula();

                        String[] variables = FormulaEngine.extractVariables(formula.getExpression());
                        for (String variable : variables) {
                            formulaSelector.add(variable + " as " + variable + "_XX");
                        }

                        // For conditional fields, variables from both the condition and its result
                        // formula are loaded.
                        variables = FormulaEngine.extractVariables(condition.getExpression());
                        for (String variable : variables) {
                            formulaSelector.add(variable + " as " + variable + "_XX");
                        }
                    }
                }

            } else {
                // 未映射字段，虚拟字段
                selectorBuilder.append("null as ").append(selectorField);
            }
        }

        // Variable columns always follow every requested field, with a separating comma only when
        // something precedes them.
        if (!formulaSelector.isEmpty()) {
            if (selectorBuilder.length() > 0) {
                selectorBuilder.append(",");
            }
            selectorBuilder.append(String.join(",", formulaSelector));
        }
        return selectorBuilder.toString();
    }

    /**
     * Computes the target values for one source row, looked up by source field name. A plain copy
     * stores null when the source key is missing. A formula stores whatever the engine returns.
     * For a conditional field the items are tried in order, and the first item whose condition is
     * true sets the value. If no item matches, the target key is left out of the result rather
     * than set to null.
     */
    public Map<String, Object> getTargetValue(Map<String, Object> sourceValue) {
        Map<String, Object> targetValue = new HashMap<>(16);
        // Gathers every function registered on the manager, including GetRelationOrg, for each
        // engine call below.
        BOSUDFunction[] bosUdFunctions = functionManage.getFuncMap().values().toArray(new BOSUDFunction[0]);
        // 字段映射
        for (Map.Entry<String, String> fieldMapEntry : fieldMap.entrySet()) {
            String targetField = fieldMapEntry.getKey();
            String sourceField = fieldMapEntry.getValue();

            targetValue.put(targetField, sourceValue.get(sourceField));
        }

        // 公式映射
        for (Map.Entry<String, String> formulaEntry : formulaMap.entrySet()) {
            String targetField = formulaEntry.getKey();
            String formula = formulaEntry.getValue();

            Object result = FormulaEngine.execExcelFormula(formula, sourceValue, bosUdFunctions);
            targetValue.put(targetField, result);
        }

        // 条件表达式映射
        for (Map.Entry<String, String> condExpressionEntry : condExpressionMap.entrySet()) {
            String targetField = condExpressionEntry.getKey();
            String condExpression = condExpressionEntry.getValue();

            CRValByConditions valByConditions = SerializationUtils.fromJsonString(condExpression,
                    CRValByConditions.class);
            List<CRValByCondition> conditionItems = valByConditions.getItems();
            for (CRValByCondition conditionItem : conditionItems) {
                String filterExpression = conditionItem.getCondition().getExpression();
                String formulaExpression = conditionItem.getFormula().getExpression();

                Boolean ok = (Boolean) FormulaEngine.execExcelFormula(filterExpression, sourceValue,
                        bosUdFunctions);
                if (ok) {
                    // 满足表达式，执行公式
                    Object result = FormulaEngine.execExcelFormula(formulaExpression, sourceValue,
                            bosUdFunctions);
                    targetValue.put(targetField, result);
                    // Stops at the first matching item, so later items cannot overwrite its
                    // result.
                    break;
                }
            }
        }
        return targetValue;
    }

    /**
     * Returns the source list for the source number and the target list for the target number. If
     * both numbers are equal, the source list is returned. Any other number, null included, gives
     * a new empty list. The two stored lists are returned directly, so a caller that modifies them
     * changes this configuration.
     */
    public List<String> getFields(String entityNum) {
        List<String> fields = new ArrayList<>();
        if (!sourceEntityNum.equals(entityNum) && !targetEntityNum.equals(entityNum)) {
            return fields;
        }
        if (entityNum.equals(sourceEntityNum)) {
            return sourceFields;
        } else {
            return targetFields;
        }
    }

    public String getSourceEntityNum() {
        return sourceEntityNum;
    }

    public String getTargetEntityNum() {
        return targetEntityNum;
    }

    /**
     * The three map getters return the live maps, not copies.
     */
    public Map<String, String> getFieldMap() {
        return fieldMap;
    }

    public Map<String, String> getFormulaMap() {
        return formulaMap;
    }

    public Map<String, String> getCondExpressionMap() {
        return condExpressionMap;
    }
}
