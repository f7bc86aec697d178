/*
 * Drives the save and enable operations of invp_matchmapping_config records through the TestData
 * helpers. Each test checks both the operation result and what load reads back afterwards. The
 * config helper builds every record with two matchentry rows whose bracket texts the caller
 * supplies. The tests assert that bracket balance alone decides whether save stores anything, and
 * that enable refuses a second enabled config for the same source and target pair but accepts the
 * reversed pair.
 */
package kd.scmc.invp.opplugin;

import static kd.scmc.invp.TestData.errors;
import static kd.scmc.invp.TestData.load;
import static kd.scmc.invp.TestData.operate;
import static kd.scmc.invp.TestData.record;
import static kd.scmc.invp.TestData.row;
import static kd.scmc.invp.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** Save and enable of a match mapping config. */
class MatchConfigOperationTest {

    @Test
    void saveStoresAConfigWithBalancedBrackets() {
        // One opening bracket on the first row and one closing bracket on the second balance out,
        // so save must persist both rows.
        DynamicObject config = config("invp_demand_model", "invp_invlevel", "(", "", "", ")");

        OperationResult result = operate("save", config);

        assertTrue(result.isSuccess(), errors(result));
        assertEquals(2, load("invp_matchmapping_config", config.getPkValue()).getDynamicObjectCollection("matchentry").size());
    }

    @Test
    void saveRefusesUnbalancedBrackets() {
        // Two opening brackets against one closing bracket leave one open, so save must fail.
        DynamicObject config = config("invp_demand_model", "invp_invlevel", "((", ")", "", "");

        OperationResult result = operate("save", config);

        assertFalse(result.isSuccess());
        // Each expected message ends in a newline, the form in which errors returns every
        // validation message.
        assertEquals("左括号与右括号不匹配，请重新设置。\n", errors(result));
        // A refused save stores nothing, so load finds no record under the primary key.
        assertNull(load("invp_matchmapping_config", config.getPkValue()));
    }

    @Test
    void enableAllowsOneEnabledConfigPerEntityPair() {
        // Enabled first, so the pair invp_dac_record to invp_safestock_record already has an
        // enabled config when samePair is enabled below.
        DynamicObject enabled = saved(config("invp_dac_record", "invp_safestock_record", "", "", "", ""));
        assertTrue(operate("enable", enabled).isSuccess());
        DynamicObject samePair = saved(config("invp_dac_record", "invp_safestock_record", "", "", "", ""));
        // The flag is written as "0" and saved again, so the assertion after the refused enable
        // can see that the stored state did not change.
        samePair.set("enable", "0");
        saved(samePair);
        // The same two entities with source and target swapped; the uniqueness rule is per ordered
        // pair, so this config may be enabled.
        DynamicObject otherPair = saved(config("invp_safestock_record", "invp_dac_record", "", "", "", ""));
        otherPair.set("enable", "0");
        saved(otherPair);

        // The refused enable runs before the accepted one, so the refusal does not count the other
        // pair's config.
        OperationResult refused = operate("enable", samePair);
        OperationResult accepted = operate("enable", otherPair);

        assertEquals("存在已启用且目标实体和源实体相同的数据，请先禁用。\n", errors(refused));
        assertEquals("0", load("invp_matchmapping_config", samePair.getPkValue()).getString("enable"));
        assertTrue(accepted.isSuccess(), errors(accepted));
        assertEquals("1", load("invp_matchmapping_config", otherPair.getPkValue()).getString("enable"));
    }

    private static DynamicObject config(String src, String tgt, String left1, String right1, String left2, String right2) {
        // System.nanoTime gives each config its own number, since the enable test saves three of
        // them.
        DynamicObject config = record("invp_matchmapping_config", "number", "MC-" + System.nanoTime(),
                "srcentity", src, "tgtentity", tgt);
        row(config, "matchentry", "leftbracket", left1, "rightbracket", right1, "matchtype", "A");
        row(config, "matchentry", "leftbracket", left2, "rightbracket", right2, "matchtype", "A");
        return config;
    }
}
