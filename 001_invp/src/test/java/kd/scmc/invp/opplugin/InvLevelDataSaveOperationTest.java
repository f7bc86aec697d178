/*
 * Saves inventory level data records, whose entry rows carry one value per dimension field plus a
 * reorder quantity, and checks three validator rules. Rows must differ in their dimension key.
 * Each dimension value must be filled unless another filled dimension covers it. A field that a
 * level factor marks as must-input for the record's plan type must be above zero. data builds the
 * record with plan type A and a given dimension, and org and material save fresh base data.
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

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** Save of inventory level data (InvpInvLevelDataSaveOp, InvpInvLevelDataSaveValidator). */
class InvLevelDataSaveOperationTest {

    @Test
    void saveStoresRowsOfDifferentDimensionKeys() {
        DynamicObject data = data(dimension("bos_org", "组织", "bd_material", "物料"));
        long org = org();
        row(data, "entryentity", "bos_org", org, "bd_material", material(), "reorder", 5);
        // Same org but a fresh material, so the two rows differ in their key and both are stored.
        row(data, "entryentity", "bos_org", org, "bd_material", material(), "reorder", 5);

        OperationResult result = operate("save", data);

        assertTrue(result.isSuccess(), errors(result));
        assertEquals(2, load("invp_invleveldata", data.getPkValue()).getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void saveRefusesTwoRowsOfOneDimensionKey() {
        DynamicObject data = data(dimension("bos_org", "组织", "bd_material", "物料"));
        long org = org();
        long material = material();
        row(data, "entryentity", "bos_org", org, "bd_material", material, "reorder", 5);
        // Identical org and material: the second row is reported against the first, and nothing is
        // stored.
        row(data, "entryentity", "bos_org", org, "bd_material", material, "reorder", 5);

        OperationResult result = operate("save", data);

        assertEquals("分录2行：与分录行1数据范围重叠。\n", errors(result));
        assertNull(load("invp_invleveldata", data.getPkValue()));
    }

    @Test
    void saveRequiresDimensionValuesAndMustInputFieldsAboveZero() {
        DynamicObject factor = record("invp_levelfactor", "number", "F-" + System.nanoTime(), "isreorderpoint", true);
        // Marks reorder on invp_invleveldata as must-input for plan type A, the mainplantype that
        // data sets, so a zero reorder below is refused.
        row(factor, "entryentity", "relentity", "invp_invleveldata", "relfieldkey", "reorder", "plantype", "A", "ismustinput", true);
        saved(factor);
        DynamicObject dimension = dimension("bos_org", "组织", "bd_material", "物料", "bd_materialgroup", "物料分类");
        long group = save("bd_materialgroup", "name", "G");

        DynamicObject noOrg = data(dimension);
        row(noOrg, "entryentity", "bd_material", material(), "bd_materialgroup", group, "reorder", 5);
        // The message takes the field name from the dimension, 组织 for bos_org.
        assertEquals("请填写第1行：“组织”。\n", errors(operate("save", noOrg)));

        DynamicObject zero = data(dimension);
        row(zero, "entryentity", "bos_org", org(), "bd_material", material(), "bd_materialgroup", group, "reorder", 0);
        // Zero fails because the rule requires a value strictly above zero.
        assertEquals("第1行：字段“再订货点”值需要大于0。\n", errors(operate("save", zero)));

        DynamicObject groupOnly = data(dimension);
        row(groupOnly, "entryentity", "bos_org", org(), "bd_materialgroup", group, "reorder", 5);
        // With the material left out but the group set, the row still saves, so the material is
        // not required when the group is filled.
        assertTrue(operate("save", groupOnly).isSuccess(), "a row with a material group needs no material");
    }

    private static DynamicObject data(DynamicObject dimension) {
        return record("invp_invleveldata", "number", "LD-" + System.nanoTime(), "mainplantype", "A", "dimension", dimension);
    }

    private static long org() {
        return save("bos_org", "number", "O-" + System.nanoTime(), "name", "O");
    }

    private static long material() {
        return save("bd_material", "number", "M-" + System.nanoTime());
    }
}
