/*
 * Saves inventory level records and checks the rules of InvpInvLevelSaveValidator. Plan-type
 * fields are kept or cleared according to each row's plan type, and dimension values and both
 * dates are required. Date ranges of one dimension key must not overlap, either within the record
 * or with stored rows. Each plan type has its own value limits, and type A levels are checked
 * against shared levels and material plans of the org. line adds an entry row with plan type, org,
 * material and dates, then sets further fields from name-value pairs; level defaults mainplantype
 * to C.
 */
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
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** Save of an inventory level (InvpInvLevelSaveValidator). */
class InvLevelSaveOperationTest {
    /**
     * Both dates are midnight in the system zone, built by day like the other dates in these
     * tests.
     */
    private static final Date JAN = day("2025-01-01");
    private static final Date DEC = day("2025-12-31");

    @Test
    void saveStoresALevelAndClearsTheFieldsOfOtherPlanTypes() {
        DynamicObject level = level("B", dimension("bos_org", "组织", "bd_material", "物料"));
        // The plan type A fields reorder and ecobatch are set along with max and min, which plan
        // type A does not use.
        line(level, "A", org("O"), material(), JAN, DEC, "reorder", 10, "ecobatch", 20, "max", 50, "min", 5);

        OperationResult result = operate("save", level);

        assertTrue(result.isSuccess(), errors(result));
        DynamicObject stored = load("invp_invlevel", level.getPkValue()).getDynamicObjectCollection("entryentity").get(0);
        // Uses compareTo rather than equals, because BigDecimal equality also compares scale.
        assertEquals(0, BigDecimal.TEN.compareTo(stored.getBigDecimal("reorder")));
        // max has been cleared to zero, which shows that the save drops fields outside the row's
        // plan type.
        assertEquals(0, stored.getBigDecimal("max").signum());
    }

    @Test
    void saveRefusesARowWithoutADimensionValue() {
        DynamicObject level = level("B", dimension("bos_org", "组织", "bd_material", "物料"));
        // 0L leaves the material empty; the message quotes the name the dimension gives
        // bd_material.
        line(level, "C", org("O"), 0L, JAN, DEC);

        OperationResult result = operate("save", level);

        assertEquals("请填写第1行：“物料”。\n", errors(result));
        assertNull(load("invp_invlevel", level.getPkValue()));
    }

    @Test
    void saveRefusesOverlappingDateRangesAmongNewRowsAndWithStoredRows() {
        DynamicObject dimension = dimension("bos_org", "组织", "bd_material", "物料");
        long org = org("O");
        long material = material();
        DynamicObject newRows = level("B", dimension);
        line(newRows, "C", org, material, JAN, day("2025-06-30"));
        // The second range starts on the day the first ends, so a shared boundary day counts as
        // overlap. The third row has its own material and is not compared.
        line(newRows, "C", org, material, day("2025-06-30"), DEC);
        line(newRows, "C", org, material(), JAN, DEC);
        // The conflict is reported on the earlier row, which points at the later one.
        assertEquals("分录1行：与分录行【2】数据范围重叠。\n", errors(operate("save", newRows)));

        DynamicObject stored = level("B", dimension);
        line(stored, "C", org, material, JAN, day("2025-06-30"));
        assertTrue(operate("save", stored).isSuccess());
        // The stored row runs to June 30 and the new one starts June 1. Only the new row is
        // flagged, and the stored record keeps its single row.
        line(stored, "C", org, material, day("2025-06-01"), DEC);
        assertEquals("分录2行：与分录行【1】数据范围重叠。\n", errors(operate("save", stored)));
        assertEquals(1, load("invp_invlevel", stored.getPkValue()).getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void saveChecksTheFieldsOfEachPlanType() {
        DynamicObject level = level("B", dimension("bos_org", "组织", "bd_material", "物料"));
        long org = org("O");
        // ecobatch equal to reorder fails, because it must be strictly greater.
        line(level, "A", org, material(), JAN, DEC, "reorder", 20, "ecobatch", 20);
        // max equal to min fails for the same reason.
        line(level, "B", org, material(), JAN, DEC, "max", 5, "min", 5);
        // Supply type A allows days 1 to 7 and type B allows 1 to 28, so 8 and 29 each fall one
        // past their range.
        line(level, "D", org, material(), JAN, DEC, "supplytype", "A", "supplyday", 8);
        line(level, "D", org, material(), JAN, DEC, "supplytype", "B", "supplyday", 29);

        OperationResult result = operate("save", level);

        // All four rows are reported in one result, in row order.
        assertEquals("第1行：经济批量必须大于再订货点。\n第2行：最大值需要大于最小值。\n"
                + "第3行：补货周期类型=周，范围为1~7。\n第4行：补货周期类型=月，范围为1~28。\n", errors(result));
        assertNull(load("invp_invlevel", level.getPkValue()));
    }

    @Test
    void saveChecksStatusDatesAndTheRowsOfOneKeyOrOneOrg() {
        DynamicObject orgAndMaterial = dimension("bos_org", "组织", "bd_material", "物料");
        long org = org("O");
        long material = material();
        DynamicObject submitted = level("B", orgAndMaterial);
        // Status B is refused; the level helper leaves status unset, and such records pass this
        // check elsewhere.
        submitted.set("status", "B");
        line(submitted, "C", org, material, JAN, DEC);
        assertEquals("只有暂存的数据才能保存。\n", errors(operate("save", submitted)));

        DynamicObject noDates = level("B", orgAndMaterial);
        line(noDates, "C", org, material, null, null);
        // Each missing date gives its own message, with the start date first.
        assertEquals("第1行：生效日期必录。\n第1行：失效日期必录。\n", errors(operate("save", noDates)));

        DynamicObject oneKey = level("B", orgAndMaterial);
        // Row 1 has its dates reversed. Row 2 shares row 1's org and material but uses plan type
        // B, which clashes with row 1's type C.
        line(oneKey, "C", org, material, DEC, JAN);
        line(oneKey, "B", org, material, JAN, DEC, "max", 2, "min", 1);
        assertEquals("分录行1：失效日期不能小于生效日期。\n分录行2：同一维度下，计划类型不一致。\n", errors(operate("save", oneKey)));

        DynamicObject oneOrg = level("B", dimension("bos_org", "组织", "bd_materialgroupstandard", "物料分类标准", "bd_materialgroup", "物料分类"));
        // This dimension has no material. The two rows of the same org name different material
        // group standards, so the second row is refused.
        line(oneOrg, "C", org, 0L, JAN, DEC, "bd_materialgroupstandard", save("bd_materialgroupstandard", "name", "S1"),
                "bd_materialgroup", save("bd_materialgroup", "name", "G1"));
        line(oneOrg, "C", org, 0L, JAN, DEC, "bd_materialgroupstandard", save("bd_materialgroupstandard", "name", "S2"),
                "bd_materialgroup", save("bd_materialgroup", "name", "G2"));
        assertEquals("分录行2：同组织下物料分类标准不一致。\n", errors(operate("save", oneOrg)));
    }

    @Test
    void saveOfAnMrpLevelRefusesSharedLevelsInScopeAndOrgMaterialsWithAPlan() {
        // A control view for invp_invlevel, with org P above org C, puts C inside P's scope.
        long view = save("bos_org_viewtype", "number", "invp_ctrl");
        save("bd_basedataview", "basedata", "invp_invlevel", "ctrlview", view);
        long parent = org("P");
        long child = org("C");
        save("bos_org_structure", "view", view, "org", parent, "parent", 0L);
        save("bos_org_structure", "view", view, "org", child, "parent", parent);
        DynamicObject orgOnly = dimension("bos_org", "组织");
        // Strategy 6 on the parent's type A level is the scope-shared case that the child's new
        // level runs into.
        DynamicObject scope = saved(record("invp_invlevel", "number", "LV-SCOPE", "type", "A", "ctrlstrategy", "6", "createorg", parent));
        DynamicObject inScope = mrpLevel(orgOnly, child, "6");
        assertEquals("创建组织：【P】下已存在【LV-SCOPE】管控范围内共享数据。\n", errors(operate("save", inScope)));

        DynamicObject global = saved(record("invp_invlevel", "number", "LV-GLOBAL", "type", "A", "ctrlstrategy", "5", "createorg", org("G")));
        // LV-SCOPE still exists at this point, yet only the global-shared message is expected.
        assertEquals("创建组织：【G】下已存在【LV-GLOBAL】全局共享数据。\n", errors(operate("save", mrpLevel(orgOnly, child, "6"))));
        operate("delete", scope);
        // Both shared levels are removed so that the material plan check below is the only one
        // that can fail.
        operate("delete", global);

        long material = material();
        // A material plan for the child org and this material blocks any type A level row on the
        // same org and material.
        save("mpdm_materialplan", "createorg", child, "masterid", material);
        DynamicObject planned = level("A", dimension("bos_org", "组织", "bd_material", "物料"));
        line(planned, "C", child, material, JAN, DEC);
        assertEquals("第1行组织 + 物料已经存在物料计划信息不能新增修改库存水位信息。\n", errors(operate("save", planned)));
    }

    @Test
    void saveOfAPlanLevelRefusesAMustInputFieldLeftAtZero() {
        DynamicObject factor = record("invp_levelfactor", "number", "F-" + System.nanoTime(), "isfixedperiod", true);
        // Makes tgtinvdays of invp_invlevel must-input for plan type D, matching the level's
        // mainplantype below.
        row(factor, "entryentity", "relentity", "invp_invlevel", "relfieldkey", "tgtinvdays", "plantype", "D", "ismustinput", true);
        saved(factor);
        DynamicObject level = level("B", dimension("bos_org", "组织", "bd_material", "物料"));
        level.set("mainplantype", "D");
        // supplyday 1 lies within the week range, so the zero target days is the only fault.
        line(level, "D", org("O"), material(), JAN, DEC, "supplytype", "A", "supplyday", 1, "tgtinvdays", 0);

        OperationResult result = operate("save", level);

        assertEquals("第1行：字段“目标可用天数”值需要大于0。\n", errors(result));
        assertNull(load("invp_invlevel", level.getPkValue()));
    }

    private static DynamicObject level(String type, DynamicObject dimension) {
        return record("invp_invlevel", "number", "LV-" + System.nanoTime(), "type", type, "mainplantype", "C", "dimension", dimension);
    }

    private static DynamicObject mrpLevel(DynamicObject dimension, long org, String ctrlStrategy) {
        // Type A with an org-only dimension, so the line needs no material and passes 0L.
        DynamicObject level = level("A", dimension);
        level.set("createorg", org);
        level.set("ctrlstrategy", ctrlStrategy);
        line(level, "C", org, 0L, JAN, DEC);
        return level;
    }

    private static DynamicObject line(DynamicObject level, String planType, long org, long material, Date start, Date end, Object... values) {
        DynamicObject line = row(level, "entryentity", "plantype", planType, "bos_org", org, "bd_material", material,
                "datestart", start, "dateend", end);
        // values holds name-value pairs; an odd count would read past the end of the array.
        for (int i = 0; i < values.length; i += 2) {
            line.set((String) values[i], values[i + 1]);
        }
        return line;
    }

    private static long org(String name) {
        return save("bos_org", "number", name + System.nanoTime(), "name", name);
    }

    private static long material() {
        return save("bd_material", "number", "M-" + System.nanoTime());
    }

    private static Date day(String date) {
        // Start of day in the system zone, so JAN and DEC each stand for a whole day.
        return Date.from(LocalDate.parse(date).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
