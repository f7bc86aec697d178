/*
 * Invokes list operations on selections that their plug-ins refuse, then checks the tips shown and
 * the stored enable states. Each config is saved disabled, so any later enable state comes from
 * the operation.
 */
package kd.scmc.invp.formplugin.list;

import static kd.scmc.invp.TestData.load;
import static kd.scmc.invp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.form.runtime.ListView;
import kd.bos.host.Host;

/** List operations refused for the selection their plug-in checks. */
class ListOperationTest {

    @Test
    void anInventoryLevelIsExportedOnlyAlone() {
        long first = save("invp_invlevel", "number", "EX-" + System.nanoTime(), "type", "B");
        long second = save("invp_invlevel", "number", "EX-" + System.nanoTime(), "type", "B");
        ListView list = Host.openList("invp_invlevel", "invp");

        // With nothing selected, the tip asks for one row. Two rows on exportlist_expt give the
        // tip that several records cannot be exported together. A single row adds no notification.
        list.invokeOperation("exportlist");
        list.select(first, second);
        list.invokeOperation("exportlist_expt");
        list.select(first);
        list.invokeOperation("exportlist");

        assertEquals(List.of("tip: 请先选中一行数据进行引出。", "tip: 库存计划不支持多个数据同时引出。"), list.getNotifications());
    }

    @Test
    void matchConfigsOfOneEntityPairAreNotEnabledTogether() {
        long samePair1 = config("invp_smartcalccfg", "invp_queryschema");
        long samePair2 = config("invp_smartcalccfg", "invp_queryschema");
        long sameTarget1 = config("invp_levelfactor", "invp_calrulecfg");
        long sameTarget2 = config("invp_queryrule", "invp_calrulecfg");
        ListView list = Host.openList("invp_matchmapping_config", "invp");

        // Two configs with the same source and target cannot be enabled together: one tip appears
        // and both stay "0". Configs that share only the target are both enabled.
        list.select(samePair1, samePair2);
        list.invokeOperation("enable");
        list.select(sameTarget1, sameTarget2);
        list.invokeOperation("enable");

        assertEquals(List.of("tip: 不能同时启用多条目标实体和源实体相同的数据，请重新选择数据。"), list.getNotifications());
        assertEquals("0", load("invp_matchmapping_config", samePair1).getString("enable"));
        assertEquals("1", load("invp_matchmapping_config", sameTarget1).getString("enable"));
        assertEquals("1", load("invp_matchmapping_config", sameTarget2).getString("enable"));
    }

    private static long config(String src, String tgt) {
        return save("invp_matchmapping_config", "number", "MC-" + System.nanoTime(), "srcentity", src, "tgtentity", tgt, "enable", "0");
    }
}
