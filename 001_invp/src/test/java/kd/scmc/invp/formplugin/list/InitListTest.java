/*
 * Opens the init list under the current org and checks that its org filter and the gen_inititem
 * operation keep to plan orgs. The system property invp.perm.orgs limits the permitted orgs for a
 * test. AfterEach clears it, so later tests see all orgs again.
 */
package kd.scmc.invp.formplugin.list;

import static kd.scmc.invp.TestData.planOrg;
import static kd.scmc.invp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.form.runtime.ListView;
import kd.bos.host.Host;

/** The init list for the user's plan org, and the init items generated from it. */
class InitListTest {
    private static final String NO_PLAN_ORG = "error: 当前用户没有可使用的计划组织，请联系系统管理员进行授权。";

    @AfterEach
    void allOrgs() {
        System.clearProperty("invp.perm.orgs");
    }

    @Test
    void theListOffersOnlyPlanOrgs() {
        long org = planOrg("INIT-LOGIN");
        // A plain enabled bos_org saved without planOrg must not show in the org picker, while the
        // plan org of the login is preselected.
        long notPlanned = save("bos_org", "number", "INIT-NOPLAN", "name", "INIT-NOPLAN", "enable", "1");
        Host.setOrg(org);

        ListView list = Host.openList("invp_init_model", "invp");
        List<Object> picker = RecordListTest.ids(list.pickFilter("org"));

        assertEquals(List.of(org), list.getSelectedMainOrgIds());
        assertTrue(list.getFilterItems("org").contains(String.valueOf(org)));
        assertTrue(picker.contains(org) && !picker.contains(notPlanned), picker.toString());
    }

    @Test
    void withoutAPermittedPlanOrgTheListAndItsOperationsAreRefused() {
        long notPlanned = save("bos_org", "number", "INIT-DENIED", "name", "INIT-DENIED", "enable", "1");
        // The only permitted org is one that is not a plan org. Opening the list and running the
        // operation each add the same error, which gives two notifications.
        System.setProperty("invp.perm.orgs", String.valueOf(notPlanned));
        Host.setOrg(notPlanned);

        ListView list = Host.openList("invp_init_model", "invp");
        list.invokeOperation("gen_inititem");

        assertEquals(List.of(NO_PLAN_ORG, NO_PLAN_ORG), list.getNotifications());
    }

    @Test
    void genInitItemCreatesTheItemsOfTheOneChosenPlanOrg() {
        long org = planOrg("INIT-GEN");
        long second = planOrg("INIT-GEN-2");
        Host.setOrg(org);
        ListView list = Host.openList("invp_init_model", "invp");

        // Two orgs give the tip to pick only one, and no org gives the tip to choose one. Only the
        // single org run generates items.
        list.filter("org", org, second);
        list.invokeOperation("gen_inititem");
        list.filter("org");
        list.invokeOperation("gen_inititem");
        list.filter("org", org);
        list.invokeOperation("gen_inititem");

        assertEquals(List.of("tip: 只能选择一个计划组织进行操作。", "tip: 请选择计划组织。"), list.getNotifications());
        // Each row maps to its item plus its status. Sorted, they show items A, B and C, each with
        // status B.
        assertEquals(List.of("AB", "BB", "CB"), list.getRows().stream()
                .map(row -> row.getString("modelitem") + row.getString("initstatus")).sorted().collect(Collectors.toList()));
    }
}
