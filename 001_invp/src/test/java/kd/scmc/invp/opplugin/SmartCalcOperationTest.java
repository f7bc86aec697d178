package kd.scmc.invp.opplugin;

import static kd.scmc.invp.TestData.dimension;
import static kd.scmc.invp.TestData.errors;
import static kd.scmc.invp.TestData.load;
import static kd.scmc.invp.TestData.operate;
import static kd.scmc.invp.TestData.record;
import static kd.scmc.invp.TestData.row;
import static kd.scmc.invp.TestData.save;
import static kd.scmc.invp.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.runtime.FormView;
import kd.bos.host.Host;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * Smart calculation of an inventory level (operation {@code smartcalc}): the safe stock factor
 * is fetched by a query schema from the latest safe-stock record of the row's org and material,
 * and the calc rule derives the level's safe stock and reorder point from it.
 */
class SmartCalcOperationTest {
    /**
     * JUnit creates a new instance per test, so every test gets a fresh org, materials and
     * factors.
     */
    private final long org = save("bos_org", "number", "ORG-" + System.nanoTime());
    private final long m1 = save("bd_material", "number", "M-" + System.nanoTime());
    private final long m2 = save("bd_material", "number", "M-" + System.nanoTime());
    /**
     * The safe stock factor maps to no level field. It is only an input fetched by a query schema.
     */
    private final long safeStock = factor("SS", null);
    private final long dailyConsume = factor("DC", "entryentity.dailyconsume");
    private final long leadTime = factor("LT", "entryentity.leadtime");
    private final long safeInv = factor("SI", "entryentity.safeinv");
    private final long reorder = factor("RO", "entryentity.reorder");

    @Test
    void smartCalcFillsTheFactorFieldsFromTheQuerySchemaAndTheCalcRule() {
        // M1 has an older record of 10 from two days back and a latest one of 15.4079 today. The
        // "desc" schema picks the latest.
        safeStockRecord(m1, "10", -2);
        safeStockRecord(m1, "15.4079", 0);
        safeStockRecord(m2, "29.7", 0);
        DynamicObject level = level();
        // Arguments pair a result factor with a formula, and factor ids are written between two
        // "a"s. Safe stock goes to safeinv; reorder = daily consumption x lead time + safe stock.
        config(level, calcRule("a" + safeInv + "a", "a" + safeStock + "a", "a" + reorder + "a",
                "a" + dailyConsume + "a * a" + leadTime + "a + a" + safeStock + "a"));

        OperationResult result = smartCalc(level);

        assertTrue(result.isSuccess(), result.getMessage());
        DynamicObjectCollection rows = load("invp_invlevel", level.getPkValue()).getDynamicObjectCollection("entryentity");
        // Reorder point = daily consumption x lead time + safe stock: 3 x 4 + 15.4079, 2 x 9 + 29.7.
        assertEquals(List.of("15.4079", "27.4079", "29.7", "47.7"), List.of(plain(rows.get(0), "safeinv"),
                plain(rows.get(0), "reorder"), plain(rows.get(1), "safeinv"), plain(rows.get(1), "reorder")));
    }

    @Test
    void bothSchemasPickedOnTheSettingsFormFeedTheCalculation() {
        safeStockRecord(m1, "10", -2);
        safeStockRecord(m1, "15.4079", 0);
        safeStockRecord(m2, "29.7", 0);
        // Fed by an "asc" schema, so it takes M1's oldest record, 10. M2 has only one record, so
        // both schemas give it 29.7.
        long earliest = factor("OLD", null);
        DynamicObject level = level();
        DynamicObject rule = calcRule("a" + safeInv + "a", "a" + safeStock + "a", "a" + reorder + "a", "a" + earliest + "a + a" + safeStock + "a");
        // Both schemas exist before the form opens, so the picker offers them. They are expected
        // back in this order.
        List<Object> schemas = List.of(schema(level, safeStock, "desc"), schema(level, earliest, "asc"));

        FormView view = Host.openForm("invp_invlevel", level.getPkValue());
        view.invokeOperation("smartcalccfg");
        FormView config = view.child();
        config.setValue("calcrulecfg", rule.getPkValue());
        // A pick of -1 selects every schema the picker offers.
        config.setValue("queryschema", config.pick("queryschema", -1).stream().map(DynamicObject::getPkValue).toArray());
        config.invokeOperation("save");
        // Reopening the settings reads back what the save stored.
        view.invokeOperation("smartcalccfg");

        assertEquals(schemas, view.child().getModel().getDataEntity().getDynamicObjectCollection("queryschema").stream()
                .map(row -> row.getDynamicObject("fbasedataid").getPkValue()).collect(Collectors.toList()));
        assertTrue(smartCalc(level).isSuccess());
        DynamicObjectCollection rows = load("invp_invlevel", level.getPkValue()).getDynamicObjectCollection("entryentity");
        // Reorder point = earliest + latest safe stock: 10 + 15.4079, 29.7 + 29.7.
        assertEquals(List.of("25.4079", "59.4"), List.of(plain(rows.get(0), "reorder"), plain(rows.get(1), "reorder")));
    }

    @Test
    void aLevelWithoutSmartCalcSettingsIsRefused() {
        DynamicObject level = level();

        OperationResult result = smartCalc(level);

        assertFalse(result.isSuccess());
        // Read with getMessage, so unlike errors(...) there is no trailing newline.
        assertEquals("库存水位信息【" + level.getString("number") + "】没有配置智能计算设置，无法执行智能计算。", result.getMessage());
    }

    @Test
    void factorsTheRulesCannotReachStopTheCalculation() {
        safeStockRecord(m1, "15.4079", 0);
        DynamicObject fetchLevel = level();
        config(fetchLevel, calcRule("a" + safeInv + "a", "a" + safeStock + "a"));
        long unmapped = factor("NONE", null);
        DynamicObject calcLevel = level();
        config(calcLevel, calcRule("a" + reorder + "a", "a" + unmapped + "a + a" + dailyConsume + "a"));

        // M2 has no safe-stock record; the unmapped factor has neither a query schema nor a field.
        assertEquals("以下库存水位因子 [SS] 无法通过取数规则得到结果，请检查配置。", smartCalc(fetchLevel).getMessage());
        // NONE has neither a schema nor a field, so RO, which depends on it, cannot be computed.
        assertEquals("以下库存水位因子 [RO] 无法通过计算规则得到结果，请检查配置。", smartCalc(calcLevel).getMessage());
        // The failed calculation writes nothing, so row 1 keeps 0 although M1 has a safe-stock
        // record.
        assertEquals(0, BigDecimal.ZERO.compareTo(load("invp_invlevel", fetchLevel.getPkValue())
                .getDynamicObjectCollection("entryentity").get(0).getBigDecimal("safeinv")));
    }

    /** A factor of the reorder-point plan type, mapped to a level field when one is given. */
    private static long factor(String name, String levelField) {
        // Plan type "A" matches the level's main plan type and the rule's plan type.
        DynamicObject factor = record("invp_levelfactor", "number", name + "-" + System.nanoTime(), "name", name, "isreorderpoint", true);
        row(factor, "entryentity", "relentity", "invp_invlevel", "relfieldkey", levelField, "plantype", "A");
        return (Long) saved(factor).getPkValue();
    }

    private void safeStockRecord(long material, String qty, int day) {
        save("invp_safestock_record", "bizorg", org, "material", material, "safestock", new BigDecimal(qty),
                "createtime", DateUtils.addDays(TimeServiceHelper.now(), day));
    }

    /** A level of the org, by org and material: M1 consumes 3 a day with lead time 4, M2 2 with 9. */
    private DynamicObject level() {
        DynamicObject level = record("invp_invlevel", "number", "LV-" + System.nanoTime(), "createorg", org, "mainplantype", "A",
                "dimension", dimension("bos_org", "库存组织", "bd_material", "物料"));
        row(level, "entryentity", "bos_org", org, "bd_material", m1, "dailyconsume", new BigDecimal(3), "leadtime", 4);
        row(level, "entryentity", "bos_org", org, "bd_material", m2, "dailyconsume", new BigDecimal(2), "leadtime", 9);
        return saved(level);
    }

    /** A calc rule saved through its operation, which derives each row's input factors: result id, formula, ... */
    private DynamicObject calcRule(String... resultsAndFormulas) {
        DynamicObject rule = record("invp_calrulecfg", "number", "CR-" + System.nanoTime(), "plantype", "A");
        for (int i = 0; i < resultsAndFormulas.length; i += 2) {
            String result = resultsAndFormulas[i];
            // Strips the surrounding "a"s to get the factor id, for example "a123a" gives 123.
            row(rule, "calcruleentry", "levelfactor", Long.valueOf(result.substring(1, result.length() - 1)),
                    "calcrulejson_tag", "{\"expression\":\"" + resultsAndFormulas[i + 1] + "\"}");
        }
        OperationResult result = operate("save", rule);
        assertTrue(result.isSuccess(), errors(result));
        return rule;
    }

    /** Smart-calc settings of the level: the rule and a query schema of the latest safe stock. */
    private void config(DynamicObject level, DynamicObject calcRule) {
        DynamicObject config = record("invp_smartcalccfg", "invlevel", level, "calcrulecfg", calcRule);
        // The settings always use the schema of the latest safe stock.
        row(config, "queryschema", "fbasedataid", schema(level, safeStock, "desc"));
        saved(config);
    }

    /**
     * A query schema of the level's org, plan type and dimension that takes into the factor the
     * safe stock of the row's org and material from the safe-stock record first in the order by
     * creation time.
     */
    private long schema(DynamicObject level, long factor, String order) {
        DynamicObject queryRule = record("invp_queryrule", "number", "QR-" + System.nanoTime(),
                "srcentity", "invp_safestock_record", "srcfieldkey", "safestock");
        row(queryRule, "matchentry", "ldmatchfieldkey", "bos_org", "srcmatchfieldkey", "bizorg", "matchtype", "A");
        row(queryRule, "matchentry", "ldmatchfieldkey", "bd_material", "srcmatchfieldkey", "material", "matchtype", "A");
        row(queryRule, "orderentry", "orderfieldkey", "createtime", "order", order);
        // The schema is tied to the org, plan type "A" and the level's dimension.
        return save("invp_queryschema", "number", "QS-" + System.nanoTime(), "createorg", org, "plantype", "A",
                "leveldimension", level.get("dimension"), "levelfactor", factor, "queryrule", saved(queryRule));
    }

    private static OperationResult smartCalc(DynamicObject level) {
        return Host.runOperation("smartcalc", "invp_invlevel", level.getPkValue());
    }

    private static String plain(DynamicObject row, String field) {
        // Strips the stored scale and avoids exponent notation such as "1E+1", so values read like
        // "15.4079".
        return row.getBigDecimal(field).stripTrailingZeros().toPlainString();
    }
}
