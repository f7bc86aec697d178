/*
 * Saves three kinds of configuration record through the save operation and checks what each
 * validator accepts and refuses. These are bracket pairing on a level factor's match rows, the
 * level factors a calculation rule derives from the expression in its JSON, and the group relation
 * a query rule needs on its match rows. Each refused save is then loaded back, to show that
 * nothing was stored.
 */
package kd.scmc.invp.opplugin;

import static kd.scmc.invp.TestData.errors;
import static kd.scmc.invp.TestData.load;
import static kd.scmc.invp.TestData.operate;
import static kd.scmc.invp.TestData.record;
import static kd.scmc.invp.TestData.row;
import static kd.scmc.invp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** Level factor save, calculation rule save, query rule save. */
class ConfigSaveOperationTest {

    @Test
    void levelFactorSaveChecksItsBrackets() {
        DynamicObject good = record("invp_levelfactor", "number", "LF-GOOD");
        row(good, "matchentry", "leftbracket", "(", "rightbracket", ")");
        DynamicObject bad = record("invp_levelfactor", "number", "LF-BAD");
        // An empty left bracket against a right one is the mismatch; the good record pairs both
        // brackets on a single row.
        row(bad, "matchentry", "leftbracket", "", "rightbracket", ")");

        assertTrue(operate("save", good).isSuccess());
        assertEquals("左括号与右括号不匹配，请重新设置。\n", errors(operate("save", bad)));
        assertNull(load("invp_levelfactor", bad.getPkValue()));
    }

    @Test
    void calcRuleSaveDerivesItsInputFactorsFromTheFormula() {
        long safeStock = save("invp_levelfactor", "number", "SAFE");
        long leadTime = save("invp_levelfactor", "number", "LEAD");
        DynamicObject rule = record("invp_calrulecfg", "number", "CR-1");
        // The factor ids sit between 'a' markers, as in a<id>a + a<id>a * 2. The save is expected
        // to list them in formula order, SAFE then LEAD, and to ignore the constant 2.
        row(rule, "calcruleentry", "calcrulejson_tag", "{\"expression\":\"a" + safeStock + "a + a" + leadTime + "a * 2\"}");

        OperationResult result = operate("save", rule);

        // errors(result) serves as the failure message, so a failed save reports why it failed.
        assertTrue(result.isSuccess(), errors(result));
        List<Long> factors = load("invp_calrulecfg", rule.getPkValue()).getDynamicObjectCollection("calcruleentry").get(0)
                .getDynamicObjectCollection("levelfactors").stream().map(f -> f.getLong("fbasedataid.id")).collect(Collectors.toList());
        assertEquals(List.of(safeStock, leadTime), factors);
    }

    @Test
    void calcRuleSaveFailsOnAFormulaThatIsNotJson() {
        DynamicObject rule = record("invp_calrulecfg", "number", "CR-BAD");
        // Truncated JSON: the save must fail rather than store a rule with no factors.
        row(rule, "calcruleentry", "calcrulejson_tag", "{expression:");

        assertFalse(operate("save", rule).isSuccess());
        assertNull(load("invp_calrulecfg", rule.getPkValue()));
    }

    @Test
    void queryRuleSaveNeedsAGroupRelationOnGroupRows() {
        DynamicObject good = record("invp_queryrule", "number", "QR-GOOD");
        row(good, "matchentry", "matchtype", "A", "leftbracket", "(", "rightbracket", ")");
        DynamicObject bad = record("invp_queryrule", "number", "QR-BAD");
        row(bad, "matchentry", "matchtype", "A");
        // Neither row has brackets, yet the expected message names only row 2, so the first of
        // these rows is not flagged.
        row(bad, "matchentry", "matchtype", "B");

        assertTrue(operate("save", good).isSuccess());
        assertEquals("请填写“匹配规则”第2行：“分组关系”。\n", errors(operate("save", bad)));
        assertNull(load("invp_queryrule", bad.getPkValue()));
    }
}
