/*
 * Runs an org's init items from the init list and checks the configuration they build.
 * initConfigData creates the org's items, which are then selected and executed. The test counts
 * the model registrations, algorithm registrations, the algorithm config and the rule configs,
 * then runs again to show nothing is built twice. column() reads one field of an entity, filtered
 * and optionally ordered.
 */
package kd.scmc.invp.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.form.runtime.ListView;
import kd.bos.host.Host;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.invp.TestData;
import kd.scmc.invp.business.InvpInitModelHelper;

/** Running an org's init items from the init list. */
class InitModelListTest {

    @Test
    void execInitBuildsTheOrgsPresetConfigurationOnceAndMarksTheItemsDone() {
        long orgId = TestData.planOrg("INIT-58");
        Host.setOrg(orgId);
        // The items must exist before the list can select them. There are three, one per entry in
        // the success message.
        InvpInitModelHelper.initConfigData(orgId);
        QFilter[] ofOrg = {new QFilter("org", "=", orgId)};
        ListView list = Host.openList("invp_init_model", "invp");
        list.select(QueryServiceHelper.query("invp_init_model", "id", ofOrg).stream().map(row -> row.get("id")).toArray());

        list.invokeOperation("exec_init");

        assertEquals(List.of("success: 资源模型搭建成功。\r\n算法模型搭建成功。\r\n水位因子模型搭建成功。\r\n"), list.getNotifications());
        assertEquals(List.of("invp_dac_model", "invp_demand_model", "invp_safestock_model", "invp_supply_model"),
                column("invp_model_register", "businessentity", ofOrg, "businessentity"));
        // Ordered by number, the registrations run from the preparation step to the auto-output
        // step, 11 in all.
        List<String> steps = column("invp_algoregister", "algoimpletcalss", ofOrg, "number");
        assertEquals(11, steps.size());
        assertTrue(steps.get(0).endsWith("InvPlanPrepare") && steps.get(10).endsWith("InvPlanAutoOutPut"));
        assertEquals(List.of("B"), column("invp_algoregister", "status", ofOrg, null).stream().distinct().collect(Collectors.toList()));
        assertEquals(List.of("B"), column("invp_algoconfig", "status", ofOrg, null));
        // The config's entry order by seq matches the registration order by number.
        assertEquals(steps, column("invp_algoconfig", "entryentity.algorithm.algoimpletcalss", ofOrg, "entryentity.seq"));
        assertEquals(List.of("A", "B", "C"), column("invp_calrulecfg", "plantype", ofOrg, "plantype"));
        assertEquals(List.of("A", "A", "A"), column("invp_init_model", "initstatus", ofOrg, null));

        list.invokeOperation("exec_init");

        // Index 1 because the success message of the first run is still the first notification.
        assertEquals("tip: 资源模型、算法模型、水位因子模型搭建已完成，不再重复搭建。", list.getNotifications().get(1));
        // The counts stay at 11 registrations and 1 config after the second run.
        assertEquals(11, column("invp_algoregister", "id", ofOrg, null).size());
        assertEquals(1, column("invp_algoconfig", "id", ofOrg, null).size());
    }

    private static List<String> column(String entity, String field, QFilter[] filters, String orderBy) {
        // The field is aliased to "value" so any path, including a dotted entry path, is read by
        // the same key. A null orderBy leaves the order to the query.
        return QueryServiceHelper.query(InitModelListTest.class.getName(), entity, field + " value", filters, orderBy)
                .stream().map(row -> row.getString("value")).collect(Collectors.toList());
    }
}
