/*
 * Checks the defaults and pickers of the plan scheme form, and what happens when a conversion rule
 * on an output row is viewed. A new scheme gets a demand date row and needs a plan org for its
 * pickers. Viewing the rule field opens the rule page in view status with its editing controls
 * hidden.
 */
package kd.scmc.invp.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import kd.bos.bill.OperationStatus;
import kd.bos.form.runtime.FormView;
import kd.bos.host.Host;
import kd.scmc.invp.TestData;
import org.junit.jupiter.api.Test;

/** The plan scheme form. */
class SchemeFormTest {

    @Test
    void newSchemeStartsWithDemandDateRowAndPickersNeedThePlanOrg() {
        FormView view = Host.openForm("invp_scheme");

        assertEquals(1, view.getModel().getEntryRowCount("demprientry"));
        assertEquals("demanddate", view.getModel().getValue("demcolsign", 0));
        // No plan org is set on this new form, so the inventory level picker returns null with a
        // tip; only the tip prefix is checked.
        assertNull(view.pick("invlevel", -1));
        assertTrue(view.getNotifications().get(0).startsWith("tip: "), view.getNotifications().toString());
    }

    @Test
    void viewingTheConversionRuleOpensItLockedInsteadOfThePlatformDetail() {
        String rule = "CR-" + System.nanoTime();
        // The rule's id equals its number, and it links plan advice to purchase requisition.
        TestData.saved(TestData.record("botp_crlist", "id", rule, "number", rule, "enabled", true,
                "sourceentitynumber", "invp_plan_advice", "targetentitynumber", "pur_requisition"));
        FormView view = Host.openForm("invp_scheme");
        view.addRow("outputparamentry");
        view.getModel().setValue("autoputbotp", rule, 0);

        // The false result means the platform's detail view was not shown.
        assertFalse(view.viewDetail("autoputbotp", 0));

        FormView rulePage = view.child();
        assertEquals("botp_convertrule", rulePage.getEntityId());
        // The page id is the rule id, source entity and target entity joined by underscores.
        assertEquals(rule + "_invp_plan_advice_pur_requisition", rulePage.getPageId());
        assertEquals(OperationStatus.VIEW, rulePage.getFormShowParameter().getStatus());
        assertFalse(rulePage.isVisible("btnsave") || rulePage.isVisible("btnwriteback") || rulePage.isVisible("tbar_treeview"));
        assertFalse(rulePage.isEnabled("tbctrl_design"));
        assertFalse(rulePage.getModel().isDataChanged());
    }
}
