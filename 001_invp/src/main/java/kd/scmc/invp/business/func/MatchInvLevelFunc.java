/*
 * Row mapper that stores, in the invlevelmatchkey column, the id that the caller-supplied function
 * computes for each row.
 */
package kd.scmc.invp.business.func;

import java.util.function.Function;

import kd.bos.algo.MapFunction;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.algo.RowUtil;

/**
 * 在实物库存空间匹配维度key中添加库存层级
 */
public class MatchInvLevelFunc extends MapFunction {
    private RowMeta rowMeta;

    private Function<Row, Long> getInvLevelEntry;

    public MatchInvLevelFunc(RowMeta rowMeta, Function<Row, Long> getInvLevelEntry) {
        this.rowMeta = rowMeta;
        this.getInvLevelEntry = getInvLevelEntry;
    }

    @Override
    public Object[] map(Row row) {
        Object[] values = RowUtil.toArray(row);
        Long invLevelEntry = getInvLevelEntry.apply(row);
        // The result layout is the input meta, so it must already contain invlevelmatchkey. A null
        // from the function is written as null.
        values[rowMeta.getFieldIndex("invlevelmatchkey")] = invLevelEntry;
        return values;
    }

    @Override
    public RowMeta getResultRowMeta() {
        return rowMeta;
    }
}
