package kd.scmc.invp.common.helper;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.orm.query.QFilter;
import kd.bos.service.KDDateUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.invp.business.bean.DateRangeFilter;

import org.apache.commons.collections4.BidiMap;
import org.apache.commons.collections4.map.MultiKeyMap;
import org.apache.commons.lang3.StringUtils;

/**
 * @description: 安全库存计算
 *
 * Reads the scheme's level, mapping and consumption model as DacModelHelper.calc does (the mapping
 * has the level as source). Per level row, the consumption of its dimension on the source bills
 * in the last {@code tracedays} days before today (mapped {@code billdate}, mapped
 * {@code baseqty}) is totalled per day, days without consumption counting 0, and read the
 * textbook way (daily demand normally distributed, fixed lead time):
 * {@code consumeperday} = mean daily consumption d; sigma = standard deviation of the daily totals
 * over the {@code tracedays} days; {@code safestock} = {@code coefficient} (the service level's z)
 * x sigma x sqrt(L), L = the row's {@code leadtime} in days; {@code safestockdays} = safestock / d
 * (0 without consumption); each to 4 decimals. One {@code invp_safestock_record} per row;
 * {@code updatetype} "A" appends, otherwise the record of the same scheme and dimension key is
 * overwritten. The safe stock goes into the level column {@code invlevelcolsign}. {@code calplugin}
 * is not read.
 */
public class InvpSafeStockCalHelper {

    private static final MathContext MC = MathContext.DECIMAL64;

    public static void calculateSafeStock(DynamicObject safeStockScheme) {
        DynamicObject invlevelDym = BusinessDataServiceHelper.loadSingle(safeStockScheme.getDynamicObject("invlevel").getPkValue(), "invp_invlevel");
        DynamicObject mappingDym = ModelFilterHelper.loadFullDym(safeStockScheme.getDynamicObject("demmapping"));
        DynamicObject modelDym = ModelFilterHelper.loadFullDym(safeStockScheme.getDynamicObject("consumptionmodel"));
        Map<String, QFilter> srcFilterMap = ModelFilterHelper.buildSrcDataFilter(modelDym);
        Map<String, String> selectFieldMap = ModelFilterHelper.buildSelectFields(modelDym);
        MultiKeyMap<String, BidiMap<String, String>> fieldMap = ModelFilterHelper.buildFieldMap(modelDym);
        BidiMap<String, String> recordFieldMap = ModelFilterHelper.buildDimensionFieldMap();
        int days = safeStockScheme.getInt("tracedays");
        // The window covers the last tracedays days up to today; every row uses the same window.
        DateRangeFilter range = new DateRangeFilter(KDDateUtils.today(), 0, -days, 0, BigDecimal.ONE);
        BigDecimal coefficient = safeStockScheme.getBigDecimal("coefficient");
        String levelCol = safeStockScheme.getString("invlevelcolsign");
        // With a blank column the level rows are not written back.
        IDataEntityProperty levelProp = StringUtils.isBlank(levelCol) ? null
                : RowDataModel.findProperty(MetadataServiceHelper.getDataEntityType("invp_invlevel"), levelCol);

        DynamicObjectCollection rows = invlevelDym.getDynamicObjectCollection("entryentity");
        List<Map<String, Object>> dimensionList = ModelFilterHelper.getDimensionMap(invlevelDym);
        List<DynamicObject> records = new ArrayList<>(rows.size());
        for (int i = 0; i < rows.size(); i++) {
            // dimensionList is aligned with rows by index.
            Map<String, Object> dimensionMap = dimensionList.get(i);
            Map<String, QFilter> qFilterMap = new HashMap<>();
            for (Map.Entry<String, QFilter> src : srcFilterMap.entrySet()) {
                BidiMap<String, String> srcFields = fieldMap.get("invp_safestock_model", src.getKey());
                qFilterMap.put(src.getKey(), ModelFilterHelper.mergeFilter(src.getValue(),
                        ModelFilterHelper.buildModelDimensionQFilter(mappingDym, dimensionMap, srcFields),
                        range.getQFilter(srcFields.get("billdate"))));
            }
            Map<String, BigDecimal> dayTotals = new HashMap<>();
            try (DataSet dataSet = ModelFilterHelper.loadUnionDataSet(srcFilterMap.keySet(), selectFieldMap, qFilterMap)) {
                while (dataSet.hasNext()) {
                    Row row = dataSet.next();
                    // The key is the calendar day (yyyy-MM-dd), so rows of the same day add up
                    // whatever their time.
                    dayTotals.merge(String.format("%tF", (Date) row.get("billdate")), row.getBigDecimal("baseqty"), BigDecimal::add);
                }
            }
            // n is tracedays, not the number of days with consumption, so empty days lower the
            // mean. tracedays must be positive; 0 divides by zero here.
            BigDecimal n = BigDecimal.valueOf(days);
            BigDecimal mean = dayTotals.values().stream().reduce(BigDecimal.ZERO, BigDecimal::add).divide(n, MC);
            // Days without consumption each add mean squared.
            BigDecimal squares = mean.pow(2).multiply(n.subtract(BigDecimal.valueOf(dayTotals.size())));
            for (BigDecimal qty : dayTotals.values()) {
                squares = squares.add(qty.subtract(mean).pow(2));
            }
            // Population variance, divided by n: 120 / 5 = 24, so sigma is about 4.899.
            BigDecimal sigma = squares.divide(n, MC).sqrt(MC);
            BigDecimal leadTime = BigDecimal.valueOf(rows.get(i).getInt("leadtime"));
            // Example: coefficient 1.65, sigma 4.899, leadtime 4 (sqrt 2) gives 16.1666.
            BigDecimal safeStock = coefficient.multiply(sigma).multiply(leadTime.sqrt(MC)).setScale(4, RoundingMode.HALF_UP);
            // Without consumption the days are 0 instead of a division by zero. Example: 16.1666 /
            // 4 = 4.0417.
            BigDecimal safeStockDays = mean.signum() == 0 ? BigDecimal.ZERO.setScale(4) : safeStock.divide(mean, 4, RoundingMode.HALF_UP);
            records.add(buildRecord(safeStockScheme, recordFieldMap, dimensionMap, mean.setScale(4, RoundingMode.HALF_UP), safeStock, safeStockDays));
            if (null != levelProp) {
                // Only the row in memory is set here; the level is written once, after all rows.
                levelProp.setValue(rows.get(i), safeStock);
            }
        }
        // All records are saved in one batch after the loop.
        SaveServiceHelper.save(records.toArray(new DynamicObject[0]));
        if (null != levelProp) {
            SaveServiceHelper.update(new DynamicObject[] {invlevelDym});
        }
    }

    private static DynamicObject buildRecord(DynamicObject scheme, BidiMap<String, String> recordFieldMap, Map<String, Object> dimensionMap,
            BigDecimal consumePerDay, BigDecimal safeStock, BigDecimal safeStockDays) {
        DynamicObject record = BusinessDataServiceHelper.newDynamicObject("invp_safestock_record");
        String keycol = BalKeyHelper.calKeyStr(dimensionMap);
        // "A" always inserts. Otherwise the id of the record with the same key and scheme is
        // reused, so the save overwrites that record.
        if (!"A".equals(scheme.getString("updatetype"))) {
            DynamicObject old = QueryServiceHelper.queryOne("invp_safestock_record", "id",
                    new QFilter("keycol", "=", keycol).and("scheme", "=", scheme.getPkValue()).toArray());
            if (null != old) {
                record.set("id", old.get("id"));
            }
        }
        record.set("scheme", scheme.getPkValue());
        record.set("createtime", new Date());
        record.set("keycol", keycol);
        record.set("consumeperday", consumePerDay);
        record.set("safestock", safeStock);
        record.set("safestockdays", safeStockDays);
        for (Map.Entry<String, Object> dimension : dimensionMap.entrySet()) {
            // The safe-stock record names the group standard field in lower case.
            record.set(recordFieldMap.get(dimension.getKey()).toLowerCase(), dimension.getValue());
        }
        Object material = dimensionMap.get("bd_material");
        // The base unit is filled only when the dimension includes a material.
        if (null != material) {
            record.set("baseunit", QueryServiceHelper.queryOne("bd_material", "baseunit", new QFilter("id", "=", material).toArray()).get("baseunit"));
        }
        return record;
    }
}
