/*
 * Splits a plan advice entry row into the source row plus the new rows, and fills in the
 * quantities. Both qty and confirmqty of the source row are divided evenly across all resulting
 * rows. The average is truncated to the base unit's precision, and the last new row takes whatever
 * the truncation left over, so the parts add up to the source value. The resulting values are
 * written into the model and the entry view is refreshed. When qty cannot be split, the operation
 * throws.
 */
package kd.scmc.invp.opplugin;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.ext.scmc.operation.entryrowop.model.EntryRowOpArgs;
import kd.bos.ext.scmc.plugin.operation.IEntryRowOpFormPlugin;
import kd.bos.form.IFormView;

/**
 * 库存计划建议单 - 拆分行
 *
 */
public class InvpPlanAdviceSplitRowOp implements IEntryRowOpFormPlugin {

    /**
     * Decimal scale used for the average, 10 until a base unit supplies its own precision. Once
     * set from a unit, the value stays on this instance for later calls, including calls for rows
     * without a unit.
     */
    private Integer unitPrecision = 10;

    @Override
    public void calQtyTypeFields(EntryRowOpArgs args) {
        IEntryRowOpFormPlugin.super.calQtyTypeFields(args);

        IFormView billView = args.getView();
        IDataModel model = billView.getModel();
        // 库存计划建议单入参
        String entryKey = args.getEntryKey();
        Integer srcRowIndex = args.getSrcRowIndex();
        List<Integer> newRowIndex = args.getNewRowIndex();
        // 库存计划数量
        Map<Integer, BigDecimal> rowQtyMap =
            getRowIndexQtyMapping(model, entryKey, "qty", "baseunit", srcRowIndex, newRowIndex);
        // 下单剩余数量
        Map<Integer, BigDecimal> rowRemainedQtyMap =
            getRowIndexQtyMapping(model, entryKey, "confirmqty", "baseunit", srcRowIndex, newRowIndex);
        // The qty map is empty when the entry has no rows, no new rows were created, or the source
        // qty is null or zero. An empty confirmqty map is only skipped by setQtyValue.
        if (rowQtyMap.isEmpty()) {
            String msg = ResManager.loadKDString("选中的行未填写数量, 拆分行数量字段无法计算。", "InvpPlanAdviceSplitRowOp_0",
                "scmc-invp-form", new Object[] {});
            throw new KDBizException(msg);
        }
        setQtyValue(model, rowQtyMap, "qty");
        setQtyValue(model, rowRemainedQtyMap, "confirmqty");
        billView.updateView(entryKey);
    }

    private Map<Integer, BigDecimal> getRowIndexQtyMapping(IDataModel model, String entryKey, String qtyFieldKey,
        String unitKey, Integer srcRowIndex, List<Integer> newRowIndex) {
        // The row count includes the source row itself, so one new row means dividing by two.
        int rowCount = newRowIndex.size() + 1;
        Map<Integer, BigDecimal> rowQtyMap = new HashMap<>(rowCount);
        DynamicObjectCollection billEntry = model.getDataEntity().getDynamicObjectCollection(entryKey);
        if (billEntry.isEmpty() || newRowIndex.isEmpty()) {
            return rowQtyMap;
        }
        DynamicObject entry = billEntry.get(srcRowIndex);
        BigDecimal srcQty = entry.getBigDecimal(qtyFieldKey);
        // A null or zero quantity returns the empty map, leaving nothing to distribute.
        if (srcQty == null || BigDecimal.ZERO.compareTo(srcQty) == 0) {
            return rowQtyMap;
        }
        DynamicObject unit = entry.getDynamicObject(unitKey);
        if (unit != null) {
            this.unitPrecision = unit.getInt("precision");
        }
        // Example: srcQty 10, two new rows, precision 2 gives rowCount 3, average 3.33,
        // averagedQty 6.66 and lastRowQty 3.34. The source row and the first new row get 3.33, the
        // last new row gets 3.34, and the total is 10.
        BigDecimal average = srcQty.divide(new BigDecimal(rowCount), unitPrecision, RoundingMode.DOWN);
        BigDecimal averagedQty = average.multiply(new BigDecimal(newRowIndex.size()));
        BigDecimal lastRowQty = srcQty.subtract(averagedQty);

        rowQtyMap.put(srcRowIndex, average);
        // Every new row except the last gets the average; the last one is set separately below.
        for (int i = 0; i < newRowIndex.size() - 1; i++) {
            rowQtyMap.put(newRowIndex.get(i), average);
        }
        // The last new row absorbs the rounding remainder, which keeps the sum equal to srcQty.
        rowQtyMap.put(newRowIndex.get(newRowIndex.size() - 1), lastRowQty);
        return rowQtyMap;
    }

    private void setQtyValue(IDataModel model, Map<Integer, BigDecimal> rowQtyMap, String qtyFieldKey) {
        if (rowQtyMap.isEmpty()) {
            return;
        }
        for (Map.Entry<Integer, BigDecimal> entry : rowQtyMap.entrySet()) {
            Integer rowIndex = entry.getKey();
            BigDecimal qtyValue = entry.getValue();
            model.setValue(qtyFieldKey, qtyValue, rowIndex.intValue());
        }
    }
}
