/*
 * Row mapper that fills computed fields of each dataset row by evaluating formulas. map gathers
 * the row's columns ending in _XX into a parameter map under names with that suffix removed. It
 * then writes each plain formula's result into its target column. Last, it evaluates conditional
 * assignments, each a JSON-serialized list of condition/formula items. GetRelationOrg is
 * registered at construction so formulas can call it, and the output keeps the input row layout.
 */
package kd.scmc.invp.business.func;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRValByCondition;
import kd.bos.entity.botp.CRValByConditions;
import kd.bos.entity.function.BOSUDFunction;
import kd.bos.entity.function.FunctionManage;
import kd.bos.formula.FormulaEngine;

public class ExpressionCalcFunc extends MapFunction {

    private RowMeta rowMeta;

    private Map<String, String> formulaMap;

    private Map<String, String> condExpressionMap;

    private FunctionManage functionManage;

    public ExpressionCalcFunc(RowMeta rowMeta, Map<String, String> formulaMap, Map<String, String> condExpressionMap) {
        this.rowMeta = rowMeta;
        this.formulaMap = formulaMap;
        this.condExpressionMap = condExpressionMap;

        // Every formula run receives all functions registered in this manager, including the one
        // added here.
        this.functionManage = FunctionManage.get();
        this.functionManage.addFunc("GetRelationOrg", new GetRelationOrg());
    }

    @Override
    public Object[] map(Row row) {

        // 此处使用Map作为计算的传参参数,将需要转换的用户自定义因子添加到参数中传入
        Map<String, Object> rowMap = RowUtil.toMap(row);
        Map<String, Object> param = new HashMap<>();
        rowMap.forEach((field, value) -> {
            // Only _XX columns reach formulas, under the stripped name; for example, a column
            // owner_XX is visible as owner.
            if (field.endsWith("_XX")) {
                param.put(field.replace("_XX", ""), value);
            }
        });

        // 拷贝row内容的到新的对象数组,用于存储最终计算结果
        Object[] objArr = RowUtil.toArray(row);

        Object result;
        BOSUDFunction[] bosUdFunctions = functionManage.getFuncMap().values().toArray(new BOSUDFunction[0]);
        // Plain formulas run before conditional ones. Both read the same param map, which is never
        // updated, so conditions see the original column values, not results just written.
        for (Map.Entry<String, String> formulaEntry : formulaMap.entrySet()) {
            result = FormulaEngine.execExcelFormula(formulaEntry.getValue(), param, bosUdFunctions);
            // 此处需要根据字段名找到对应的index
            objArr[rowMeta.getFieldIndex(formulaEntry.getKey())] = result;
        }

        // 按条件表达式给对应字段赋值
        for (Map.Entry<String, String> entry : condExpressionMap.entrySet()) {
            String condExpression = entry.getValue();
            // The JSON for each conditional field is parsed again for every row.
            CRValByConditions valByConditions = SerializationUtils.fromJsonString(condExpression, CRValByConditions.class);
            List<CRValByCondition> items = valByConditions.getItems();
            for (CRValByCondition item : items) {
                String conExp = item.getCondition().getExpression();
                String resultExp = item.getFormula().getExpression();
                Boolean booleanResult = (Boolean) FormulaEngine.execExcelFormula(conExp, param, bosUdFunctions);
                // Items are tried in list order. If no condition holds, the field keeps the value
                // copied from the row.
                if (booleanResult) {
                    result = FormulaEngine.execExcelFormula(resultExp, param, bosUdFunctions);
                    objArr[rowMeta.getFieldIndex(entry.getKey())] = result;
                    // 满足第一个条件就break
                    break;
                }
            }
        }
        return objArr;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }
}
