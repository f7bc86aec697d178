/*
 * Checks the safe-stock and daily-average-consumption calculations from source bills to stored
 * results. The constructor stores im_consumebill history for three materials in one org. Each test
 * then builds an inventory level, a model registered on that bill with a field mapping, a match
 * config linking level rows to the model, and a scheme. The calculation starts through the
 * manualcalculate operation, the dispatched business service or a scheduled job. Results are read
 * back from invp_safestock_record or invp_dac_record by scheme, and from the level rows, where row
 * 1 holds M1 and row 2 holds M2.
 */
package kd.scmc.invp.mservice;

import static kd.scmc.invp.TestData.dimension;
import static kd.scmc.invp.TestData.errors;
import static kd.scmc.invp.TestData.load;
import static kd.scmc.invp.TestData.record;
import static kd.scmc.invp.TestData.row;
import static kd.scmc.invp.TestData.save;
import static kd.scmc.invp.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.time.DateUtils;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.runtime.FormView;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * Safe stock and daily average consumption, computed from the history of a consumption
 * bill of another app for two materials over the last 10 days: M1 consumes 12, 8 and 4 + 6 on
 * three days (30), M2 20 on one day (100 older and 50 today fall outside); M3, in M1's group, 7.
 */
class LevelFiguresTest {
    /**
     * A new org per instance keeps each test's bills and records apart.
     */
    private final long org = save("bos_org", "number", "ORG-" + System.nanoTime());
    /**
     * Base unit of every material; assertSafeStock expects it copied into the safe-stock record.
     */
    private final long unit = save("bd_measureunits", "number", "PCS-" + System.nanoTime());
    private final long m1 = material();
    private final long m2 = material();
    private final long m3 = material();
    /**
     * The consumption rows put M1 and M3 in g1 and M2 in g2; membership records for these groups
     * exist only in the group-matching test.
     */
    private final long g1 = save("bd_materialgroup", "number", "G1-" + System.nanoTime());
    private final long g2 = save("bd_materialgroup", "number", "G2-" + System.nanoTime());

    /**
     * JUnit creates a new instance for each test method, so every test gets this history freshly
     * stored with its own org and materials.
     */
    LevelFiguresTest() {
        consume(-1, m1, g1, "12");
        consume(-2, m1, g1, "8");
        // Two rows on one bill on the same day, so M1's total for that day is 10.
        consume(-5, m1, g1, "4", "6");
        consume(-3, m2, g2, "20");
        // Fifteen days back lies outside the 10-day window, so this row is not counted.
        consume(-15, m2, g2, "100");
        // Today is not counted either: M2's mean of 2 is 20 over 10 days.
        consume(0, m2, g2, "50");
        // M3 is not on the level; its 7 counts only when M1 is matched by group.
        consume(-3, m3, g1, "7");
    }

    @Test
    void calculateOperationStoresSafeStockFromTheDailySpreadAndFillsTheLevelColumn() {
        DynamicObject level = level(null);
        DynamicObject scheme = safeStockScheme(level);

        // The operation is run on the scheme's primary key, and the scheme names the level and its
        // safeinv column.
        OperationResult result = Host.runOperation("manualcalculate", "invp_safestock_scheme", scheme.getPkValue());

        assertTrue(result.isSuccess(), errors(result));
        // M1: mean 30/10 = 3; daily totals 12, 8, 10 and seven 0s: variance (81+25+49+7*9)/10 =
        // 21.8; 1.65 * sqrt(21.8) * sqrt(4) = 15.40786; days 15.4079/3.
        assertSafeStock(scheme, m1, "3.0000", "15.4079", "5.1360");
        // M2: mean 2; variance (18^2 + 9*2^2)/10 = 36; 1.65 * 6 * sqrt(9) = 29.7; days 29.7/2.
        assertSafeStock(scheme, m2, "2.0000", "29.7000", "14.8500");
        // The level's safeinv column receives the same safe stock, because the scheme names
        // entryentity.safeinv as its target.
        assertLevelColumn(level, "safeinv", "15.4079", "29.7000");
    }

    @Test
    void safeStockServiceOverwritesTheSchemeRecordOfEachRow() {
        DynamicObject level = level(null);
        DynamicObject scheme = safeStockScheme(level);
        // The services take the scheme's primary key under the key schemaId.
        Map<String, Object> param = Map.of("schemaId", scheme.getPkValue());

        DispatchServiceHelper.invokeBizService("scmc", "invp", "SafeStockService", "executeCal", param);
        // The second run must replace records rather than add to them: still two records, one per
        // level row.
        DispatchServiceHelper.invokeBizService("scmc", "invp", "SafeStockService", "executeCal", param);

        assertEquals(2, records("invp_safestock_record", "scheme", scheme).size());
        assertSafeStock(scheme, m2, "2.0000", "29.7000", "14.8500");
        assertLevelColumn(level, "safeinv", "15.4079", "29.7000");
    }

    @Test
    void theJobOfASafeStockSchedulingSchemePickedOnTheFormCalculatesItsScheme() {
        DynamicObject scheme = safeStockScheme(level(null));
        // A disabled safe-stock scheme of the same org that the planscheme candidate list must
        // leave out.
        save("invp_safestock_scheme", "number", "SS-" + System.nanoTime(), "createorg", org, "enable", "0");
        // An enabled plan scheme of another type that must also stay off the list while schemetype
        // is the safe-stock scheme.
        save("invp_scheme", "number", "PS-" + System.nanoTime(), "createorg", org, "enable", "1", "status", "C");
        FormView view = Host.openForm("invp_schedule_scheme");
        view.setValue("number", "SCH-" + System.nanoTime());
        view.setValue("name", "SCH");
        view.setValue("org", org);
        // The value of schemetype decides which entity the planscheme field offers.
        view.setValue("schemetype", "invp_safestock_scheme");

        assertEquals(List.of(scheme.getPkValue()), view.pick("planscheme", -1).stream().map(DynamicObject::getPkValue).collect(Collectors.toList()));
        view.setValue("planscheme", scheme.getPkValue());
        assertEquals(scheme.getString("number"), ((DynamicObject) view.getModel().getValue("planscheme")).getString("number"));
        view.invokeOperation("save");
        // Save creates the job; running that job by its primary key performs the picked scheme's
        // calculation.
        Host.runJob(load("invp_schedule_scheme", view.getModel().getDataEntity().getPkValue()).getDynamicObject("schemejob").getPkValue());

        assertSafeStock(scheme, m2, "2.0000", "29.7000", "14.8500");
    }

    @Test
    void dailyAverageReachesOnlyTheLevelRowsOfTheSelectRule() {
        DynamicObject level = level(null);
        DynamicObject scheme = dacScheme(level, mapping("invp_dac_model", null));
        // The select rule keeps only level rows whose material is M2, so M1's row keeps 0 and a
        // single record is written.
        scheme.set("selectrulejson_tag", "{\"filterRow\":[{\"fieldName\":\"entryentity.bd_material\",\"compareType\":\"=\",\"value\":[" + m2 + "]}]}");
        // Saved again so that the service reads the select rule.
        saved(scheme);

        DispatchServiceHelper.invokeBizService("scmc", "invp", "DailyAvgConsumptionService", "calc", Map.of("schemaId", scheme.getPkValue()));

        assertLevelColumn(level, "dailyconsume", "0", "2.0000");
        DynamicObjectCollection records = records("invp_dac_record", "schema", scheme);
        assertEquals(1, records.size());
        assertEquals(m2, records.get(0).getLong("material"));
    }

    @Test
    void dailyAverageLeavesOutTheRowsOutsideTheBandOfAnExceptionRule() {
        DynamicObject level = level(null);
        DynamicObject scheme = dacScheme(level, mapping("invp_dac_model", null));
        row(scheme, "exceptionentry", "preruleformula_tag", "material.number = '" + load("bd_material", m1).getString("number") + "'",
                "overpercent", new BigDecimal("0.5"), "underpercent", new BigDecimal("0.5"));
        // A rule on the group, which a row of M2 leaves empty.
        row(scheme, "exceptionentry", "preruleformula_tag", "materialgroup.number = '" + load("bd_materialgroup", g1).getString("number") + "'",
                "overpercent", new BigDecimal("0.5"), "underpercent", new BigDecimal("0.5"));
        // A zero row for M2 with no group set, which the group rule must cope with; M2 still
        // averages 20 / 10 = 2.
        consume(-4, m2, 0, "0");

        // saved(scheme) stores the two exception rows before the service reads the scheme.
        DispatchServiceHelper.invokeBizService("scmc", "invp", "DailyAvgConsumptionService", "calc", Map.of("schemaId", saved(scheme).getPkValue()));

        // M1's rows 12, 8, 4 and 6 average 7.5; 12 lies above 7.5 + 50 % and is left out: 18/10.
        assertLevelColumn(level, "dailyconsume", "1.8000", "2.0000");
    }

    @Test
    void dailyAverageMatchesTheSourceByTheGroupsOfTheLevelMaterial() {
        // Membership rows that the data group relation reads through its datakey material and
        // groupkey group.
        save("bd_materialgroupdetail", "material", m1, "group", g1);
        save("bd_materialgroupdetail", "material", m3, "group", g1);
        save("bd_materialgroupdetail", "material", m2, "group", g2);
        // An "out" relation over bd_materialgroupdetail, which the match config uses to reach
        // source rows through the groups of a level material.
        long byGroup = save("bos_datagrouprelation", "number", "DG-" + System.nanoTime(), "groupobj", "bd_materialgroup",
                "dataobj", "bd_material", "relationtype", "out", "relationobj", "bd_materialgroupdetail", "datakey", "material", "groupkey", "group");
        long standard = save("bd_materialgroupstandard", "number", "STD-" + System.nanoTime());
        // With a group standard the level dimension gains a third column, and each row stores the
        // standard.
        DynamicObject level = level(standard);

        DispatchServiceHelper.invokeBizService("scmc", "invp", "DailyAvgConsumptionService", "calc",
                Map.of("schemaId", saved(dacScheme(level, mapping("invp_dac_model", byGroup))).getPkValue()));

        // M1 takes in the 7 of M3, which shares its group: 37/10.
        assertLevelColumn(level, "dailyconsume", "3.7000", "2.0000");
        // Filtered by material only, so exactly one invp_dac_record for M1 must exist.
        DynamicObject record = QueryServiceHelper.queryOne("invp_dac_record", "consumeperday,GROUPSTANDARD",
                new QFilter("material", "=", m1).toArray());
        assertEquals(0, new BigDecimal("3.7000").compareTo(record.getBigDecimal("consumeperday")));
        // The daily-consumption record keeps the group standard of the level row.
        assertEquals(standard, record.getLong("GROUPSTANDARD"));
    }

    private long material() {
        return save("bd_material", "number", "M-" + System.nanoTime(), "baseunit", unit);
    }

    /**
     * day is an offset from today; each qty becomes one billentry row with the same material and
     * group.
     */
    private void consume(int day, long material, long group, String... qtys) {
        DynamicObject bill = record("im_consumebill", "billno", "CB-" + System.nanoTime(), "org", org,
                "billdate", DateUtils.addDays(TimeServiceHelper.today(), day));
        for (String qty : qtys) {
            row(bill, "billentry", "material", material, "materialgroup", group, "baseqty", new BigDecimal(qty));
        }
        saved(bill);
    }

    /** A level by org and material (and group standard when given): M1 with lead time 4, M2 with 9. */
    private DynamicObject level(Long standard) {
        DynamicObject dimension = standard == null ? dimension("bos_org", "库存组织", "bd_material", "物料")
                : dimension("bos_org", "库存组织", "bd_material", "物料", "bd_materialgroupstandard", "物料分类标准");
        DynamicObject level = record("invp_invlevel", "number", "LV-" + System.nanoTime(), "dimension", dimension, "mainplantype", "A");
        // standard may be null, which leaves the group-standard column empty.
        row(level, "entryentity", "bos_org", org, "bd_material", m1, "bd_materialgroupstandard", standard, "leadtime", 4);
        row(level, "entryentity", "bos_org", org, "bd_material", m2, "bd_materialgroupstandard", standard, "leadtime", 9);
        return saved(level);
    }

    /**
     * The consumption bill registered as the source of the model, with the level as the mapping's
     * source; the material row is matched by group when a group relation is given.
     */
    private long mapping(String model, Long groupRelation) {
        // The level is the source and the model the target; it is stored disabled, and schemes
        // refer to it by id through demmapping or matchdimension.
        DynamicObject config = record("invp_matchmapping_config", "number", "MC-" + System.nanoTime(),
                "srcentity", "invp_invlevel", "tgtentity", model, "enable", "0");
        // Level row org against model org, joined by "and" with no brackets.
        row(config, "matchentry", "srcmatchfieldkey", "entryentity.bos_org", "tgtmatchfieldkey", "org", "matchtype", "A",
                "leftbracket", "", "rightbracket", "", "logic", "and");
        // With a group relation the level material is matched by type B against the model's
        // materialgroup through that relation; otherwise by type A against material.
        row(config, "matchentry", "srcmatchfieldkey", "entryentity.bd_material", "tgtmatchfieldkey", groupRelation == null ? "material" : "materialgroup",
                "matchtype", groupRelation == null ? "A" : "B", "matchgroup", groupRelation, "leftbracket", "", "rightbracket", "", "logic", "and");
        return (Long) saved(config).getPkValue();
    }

    private long model(String model) {
        DynamicObject fields = record("sbs_billfieldmapping", "number", "FM-" + System.nanoTime(), "sourcebill", "im_consumebill", "targetobj", model);
        // A HashMap copy is needed because the Map.of result is immutable and the daily-average
        // model adds a column.
        Map<String, String> columns = new HashMap<>(Map.of("org", "org", "material", "billentry.material", "baseqty", "billentry.baseqty", "billdate", "billdate"));
        if ("invp_dac_model".equals(model)) {
            columns.put("materialgroup", "billentry.materialgroup");
        }
        columns.forEach((target, source) -> row(fields, "colsmap", "selectvalue", "0", "sourcebillcol", source, "targetobjcol", target));
        // Registers the model entity with im_consumebill as its one data source, through the
        // mapping saved below.
        DynamicObject register = record("invp_model_register", "number", "MR-" + System.nanoTime(), "businessentity", model, "modeltype", "3", "enable", "1");
        row(register, "entryentityds", "srcbillds", "im_consumebill", "billfieldmap", saved(fields));
        return (Long) saved(register).getPkValue();
    }

    private DynamicObject safeStockScheme(DynamicObject level) {
        // tracedays 10 is the averaging window, and coefficient 1.65 is the factor in the first
        // test's safe-stock formula.
        return saved(record("invp_safestock_scheme", "number", "SS-" + System.nanoTime(), "createorg", org, "enable", "1", "invlevel", level,
                "demmapping", mapping("invp_safestock_model", null), "consumptionmodel", model("invp_safestock_model"),
                "servicelevel", "0.95", "coefficient", new BigDecimal("1.65"), "tracedays", 10,
                "invlevelcol", "安全库存", "invlevelcolsign", "entryentity.safeinv", "updatetype", "B"));
    }

    /** A scheme over the last 10 days at weight 1, written to the level's daily consumption. */
    private DynamicObject dacScheme(DynamicObject level, long mapping) {
        DynamicObject scheme = record("invp_dailyavgcomsumption", "number", "DAC-" + System.nanoTime(), "invlevel", level,
                "matchdimension", mapping, "consumptionmodel", model("invp_dac_model"), "invlevelfieldkey", "entryentity.dailyconsume",
                "updatetype", "B", "adjustfactor", BigDecimal.ONE);
        // One date row from offset −10 to 0; as M2's averages of 2 show, today's bill is not
        // counted.
        row(scheme, "matchentry", "basedatetype", "A", "dateselector", 0, "begindate", -10, "enddate", 0, "factor", BigDecimal.ONE);
        return scheme;
    }

    private static DynamicObjectCollection records(String entity, String schemeField, DynamicObject scheme) {
        // Only material and consumeperday are selected, which is all the callers read.
        return QueryServiceHelper.query(entity, "material,consumeperday", new QFilter(schemeField, "=", scheme.getPkValue()).toArray());
    }

    private void assertSafeStock(DynamicObject scheme, long material, String perDay, String safeStock, String days) {
        // Selects one record by scheme and material; the safe-stock service's double run must
        // leave exactly one per pair.
        DynamicObject record = QueryServiceHelper.queryOne("invp_safestock_record", "consumeperday,safestock,safestockdays,baseunit,bizorg",
                new QFilter("scheme", "=", scheme.getPkValue()).and("material", "=", material).toArray());
        assertEquals(List.of(perDay, safeStock, days), List.of(plain(record, "consumeperday"), plain(record, "safestock"), plain(record, "safestockdays")));
        // Unit and org must be copied from the material and the level row.
        assertEquals(List.of(unit, org), List.of(record.getLong("baseunit"), record.getLong("bizorg")));
    }

    private static void assertLevelColumn(DynamicObject level, String field, String first, String second) {
        DynamicObjectCollection rows = load("invp_invlevel", level.getPkValue()).getDynamicObjectCollection("entryentity");
        // compareTo ignores scale, so an untouched 0 matches "0" and 2.0000 matches "2.0000".
        assertEquals(0, new BigDecimal(first).compareTo(rows.get(0).getBigDecimal(field)), field + " of row 1");
        assertEquals(0, new BigDecimal(second).compareTo(rows.get(1).getBigDecimal(field)), field + " of row 2");
    }

    private static String plain(DynamicObject record, String field) {
        // setScale(4) without a rounding mode throws ArithmeticException if more than four
        // non-zero decimals are stored.
        return record.getBigDecimal(field).setScale(4).toPlainString();
    }
}
