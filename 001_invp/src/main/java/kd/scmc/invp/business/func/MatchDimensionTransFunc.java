/*
 * Row mapper that writes a match key, built from the chosen fields, into one column of each row.
 * All other values and the row layout stay unchanged.
 */
package kd.scmc.invp.business.func;

import java.util.List;

import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;
import kd.scmc.invp.common.helper.InvPlanHelper;

/**
 * 匹配维度key转换
 */
public class MatchDimensionTransFunc extends MapFunction {
    private RowMeta rowMeta;

    private List<String> matchFields;

    private String storeField;

    public MatchDimensionTransFunc(RowMeta rowMeta, List<String> matchFields, String storeField) {
        this.rowMeta = rowMeta;
        this.matchFields = matchFields;
        this.storeField = storeField;
    }

    @Override
    public Object[] map(Row row) {
        // The key comes from InvPlanHelper.getMatchKey over matchFields, which are passed in list
        // order.
        String dimensionValue = InvPlanHelper.getMatchKey(row, matchFields);

        Object[] data = RowUtil.toArray(row);
        // storeField must be a column of rowMeta, because its index decides where the key is
        // placed.
        int flexMetricIndex = rowMeta.getFieldIndex(storeField);
        data[flexMetricIndex] = dimensionValue;
        return data;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }
}
