/*
 * Builds inventory levels with a plan dimension, match mapping configs and schemes, then saves
 * safe-stock and DAC schemes and compares the validator messages. levelAsTarget maps the
 * safe-stock model onto level entry fields, and levelAsSource maps the level onto the DAC model.
 * This lets the same field list be checked from the target side for one scheme and from the source
 * side for the other. coverageErrors builds the expected text using that side's name, and each
 * scheme gets a registered consumption model of its own entity.
 */
package kd.scmc.invp.opplugin;

import static kd.scmc.invp.TestData.errors;
import static kd.scmc.invp.TestData.load;
import static kd.scmc.invp.TestData.operate;
import static kd.scmc.invp.TestData.record;
import static kd.scmc.invp.TestData.row;
import static kd.scmc.invp.TestData.save;
import static kd.scmc.invp.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/**
 * Save of a safe-stock scheme and save of a DAC scheme: both need a match mapping that
 * covers each dimension of the inventory level once; the DAC scheme also needs valid windows.
 */
class LevelSchemeSaveOperationTest {

    @Test
    void safeStockSaveStoresASchemeWhoseMappingCoversTheLevel() {
        DynamicObject scheme = safeStock(level(), levelAsTarget("bos_org", "bd_material"));

        OperationResult result = operate("save", scheme);

        assertTrue(result.isSuccess(), errors(result));
        assertNotNull(load("invp_safestock_scheme", scheme.getPkValue()));
    }

    @Test
    void safeStockSaveRefusesASchemeWithoutConsumptionModel() {
        DynamicObject scheme = safeStock(level(), levelAsTarget("bos_org", "bd_material"));
        // Clearing the model is the only change from the passing scheme above, so the single
        // message is tied to it.
        scheme.set("consumptionmodel", null);

        OperationResult result = operate("save", scheme);

        assertFalse(result.isSuccess());
        assertEquals("请录入安全库存天数模型。\n", errors(result));
        assertNull(load("invp_safestock_scheme", scheme.getPkValue()));
    }

    @Test
    void safeStockSaveNeedsALevelDimensionWhoseRowsNameTheirObject() {
        long mapping = levelAsTarget("bos_org", "bd_material");
        // A level saved with no dimension at all.
        long noDimension = save("invp_invlevel", "number", "LV-NODIM");

        assertEquals("编码为“LV-NODIM”的库存水位信息的库存水位维度不能为空，请检查后重新录入。\n",
                errors(operate("save", safeStock(noDimension, mapping))));
        // Row 2 of DIM-GAP has a name but a null associated object, so the message names row 2 of
        // that dimension.
        assertEquals("编码为“DIM-GAP”的库存水位维度,分录第2行关联对象不能为空，请检查后重新录入。\n",
                errors(operate("save", safeStock(level("DIM-GAP", "库存组织", "bos_org", "空", null, "物料", "bd_material"), mapping))));
    }

    @Test
    void dacSaveStoresASchemeWithWeightedWindowsAndACoveringMapping() {
        DynamicObject scheme = dac(level(), levelAsSource("bos_org", "bd_material"));
        // The weights 0.60 + 0.4 sum to 1, and the windows 0–30 and 30–90 meet at day 30 without
        // being refused.
        row(scheme, "matchentry", "basedatetype", "A", "begindate", 0, "enddate", 30, "factor", "0.60");
        row(scheme, "matchentry", "basedatetype", "A", "begindate", 30, "enddate", 90, "factor", "0.4");

        OperationResult result = operate("save", scheme);

        assertTrue(result.isSuccess(), errors(result));
        assertEquals(2, load("invp_dailyavgcomsumption", scheme.getPkValue()).getDynamicObjectCollection("matchentry").size());
    }

    @Test
    void dacSaveRefusesASchemeWithoutLevelAndMapping() {
        DynamicObject scheme = record("invp_dailyavgcomsumption", "number", "DAC-" + System.nanoTime());
        // A weight of 1 makes the window valid, so only the missing level and the missing mapping
        // are reported, in that order.
        row(scheme, "matchentry", "begindate", 0, "enddate", 30, "factor", 1);

        OperationResult result = operate("save", scheme);

        assertFalse(result.isSuccess());
        assertEquals("请录入库存水位信息。\n请录入匹配维度映射。\n", errors(result));
        assertNull(load("invp_dailyavgcomsumption", scheme.getPkValue()));
    }

    @Test
    void dacWindowWeightsSumToOneAndEachWindowStartsBeforeItEnds() {
        DynamicObject scheme = dac(level(), levelAsSource("bos_org", "bd_material"));
        row(scheme, "matchentry", "begindate", 0, "enddate", 30, "factor", "0.5");
        // A begin equal to the end is refused, so the begin must be strictly less than the end.
        row(scheme, "matchentry", "begindate", 30, "enddate", 30, "factor", "0.3");
        // Begin 90 after end 60 gives the second window message. The weights 0.5 + 0.3 + 0.1 = 0.9
        // then give the sum message.
        row(scheme, "matchentry", "begindate", 90, "enddate", 60, "factor", "0.1");

        assertEquals("开始天数需小于结束天数。\n开始天数需小于结束天数。\n统计周期权数之和必须等于1。\n",
                errors(operate("save", scheme)));
    }

    @Test
    void mappingMapsEachLevelDimensionOnceAndNothingElse() {
        // Row 3 repeats the material, row 4 is no dimension, the warehouse is left out; the
        // material group standard needs no row.
        long level = level("DIM-WH", "库存组织", "bos_org", "物料", "bd_material", "仓库", "bd_warehouse",
                "物料分类标准", "bd_materialgroupstandard");
        // The same list feeds both mappings, so the expected faults match row for row.
        String[] fields = {"bos_org", "bd_material", "bd_material", "planner"};
        DynamicObject dac = dac(level, levelAsSource(fields));
        // One valid window with weight 1 keeps the window checks quiet.
        row(dac, "matchentry", "begindate", 0, "enddate", 30, "factor", 1);

        assertEquals(coverageErrors("目标实体字段"), errors(operate("save", safeStock(level, levelAsTarget(fields)))));
        assertEquals(coverageErrors("来源实体字段"), errors(operate("save", dac)));
    }

    /**
     * Messages follow mapping row order and end with the missing dimension; side is the mapping
     * column checked for that scheme.
     */
    private static String coverageErrors(String side) {
        return "匹配维度映射分录第3行，" + side + "不能重复，请检查后重新录入。\n"
                + "匹配维度映射分录第4行，" + side + "必须为库存水位信息中的水位维度字段，请检查后重新录入。\n"
                + "库存水位信息的水位维度“仓库”必须在匹配维度映射中配置，请检查后重新录入。\n";
    }

    private static DynamicObject safeStock(long level, long mapping) {
        return record("invp_safestock_scheme", "number", "SS-" + System.nanoTime(), "invlevel", level,
                "demmapping", mapping, "consumptionmodel", model("invp_safestock_model"));
    }

    private static DynamicObject dac(long level, long mapping) {
        return record("invp_dailyavgcomsumption", "number", "DAC-" + System.nanoTime(), "invlevel", level,
                "matchdimension", mapping, "consumptionmodel", model("invp_dac_model"));
    }

    private static long model(String entity) {
        // The model's businessentity ties it to the scheme type that asks for it.
        return save("invp_model_register", "number", "MR-" + System.nanoTime(), "businessentity", entity);
    }

    /** A level by org and material. */
    private static long level() {
        return level("DIM-" + System.nanoTime(), "库存组织", "bos_org", "物料", "bd_material");
    }

    /** A level whose dimension has rows (name, associated entity, ...). */
    private static long level(String dimensionNumber, String... rows) {
        DynamicObject dimension = record("msplan_plan_dimension", "number", dimensionNumber);
        // rows alternates a name and an associated entity; an odd count would read past the end.
        for (int i = 0; i < rows.length; i += 2) {
            row(dimension, "entryentity", "dimensionname", rows[i], "associationobject", rows[i + 1]);
        }
        return save("invp_invlevel", "number", "LV-" + System.nanoTime(), "dimension", saved(dimension));
    }

    /**
     * A mapping from the safe-stock model to the level, on the given level entry fields. Mappings
     * are stored disabled so that they do not stand in the way of enabling others of the pair.
     */
    private static long levelAsTarget(String... levelFields) {
        DynamicObject config = record("invp_matchmapping_config", "number", "MC-" + System.nanoTime(),
                "tgtentity", "invp_invlevel", "srcentity", "invp_safestock_model", "enable", "0");
        for (String field : levelFields) {
            // On the level side the target key carries the entryentity prefix, while the source
            // key is the bare field.
            row(config, "matchentry", "tgtmatchfieldkey", "entryentity." + field, "srcmatchfieldkey", field, "matchtype", "A");
        }
        return (Long) saved(config).getPkValue();
    }

    /** A mapping from the level to the DAC model, on the given level entry fields. */
    private static long levelAsSource(String... levelFields) {
        DynamicObject config = record("invp_matchmapping_config", "number", "MC-" + System.nanoTime(),
                "tgtentity", "invp_dac_model", "srcentity", "invp_invlevel", "enable", "0");
        for (String field : levelFields) {
            // Here the prefix moves to the source side, since the level is the source.
            row(config, "matchentry", "tgtmatchfieldkey", field, "srcmatchfieldkey", "entryentity." + field, "matchtype", "A");
        }
        return (Long) saved(config).getPkValue();
    }
}
