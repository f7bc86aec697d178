/*
 * Drives three scheme forms opened through Host: the safe-stock scheme, the
 * daily-average-consumption scheme and the schedule scheme. Each test saves base records, opens a
 * form, sets values and checks which records the pickers offer, which tips appear, which fields
 * are derived or cleared, and what a saved form shows when reopened. A pick on a header field
 * passes -1 where entry fields pass their row. ids() reduces picked records to their primary keys
 * so the checks can compare lists.
 */
package kd.scmc.invp.formplugin;

import static kd.scmc.invp.TestData.dimension;
import static kd.scmc.invp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.botp.CRCondition;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.runtime.FormView;
import kd.bos.form.runtime.ListView;
import kd.bos.host.Host;
import kd.scmc.invp.TestData;
import org.junit.jupiter.api.Test;

/** Safe-stock scheme, daily-average-consumption scheme, schedule scheme. */
class CalcSchemeFormTest {

    @Test
    void safeStockSchemePickersNeedThePlanOrgAndTheServiceLevelIsCutToTwoDecimals() {
        FormView view = Host.openForm("invp_safestock_scheme");
        // Manual calculation is disabled on a new scheme.
        assertFalse(view.isEnabled("manualcalculate"));
        // Before a plan org is set, the level picker returns null and raises a tip instead of
        // opening.
        assertNull(view.pick("invlevel", -1));
        assertEquals(List.of("tip: 请先录入计划组织。"), view.getNotifications());

        // The saved records come in pairs, one that should be offered and one that should not: an
        // enabled and a disabled level, a model of this scheme's business entity and one of
        // another, and a mapping that targets the safe-stock model and one that targets the level.
        long org = save("bos_org", "number", "SS-O", "name", "SS-O", "enable", "1");
        long level = save("invp_invlevel", "number", "SS-L1", "createorg", org);
        long disabled = save("invp_invlevel", "number", "SS-L2", "createorg", org, "enable", "0");
        long model = save("invp_model_register", "number", "SS-M1", "createorg", org, "businessentity", "invp_safestock_model");
        long dacModel = save("invp_model_register", "number", "SS-M2", "createorg", org, "businessentity", "invp_dac_model");
        long mapping = save("invp_matchmapping_config", "number", "SS-P1", "srcentity", "invp_invlevel", "tgtentity", "invp_safestock_model");
        long dacMapping = save("invp_matchmapping_config", "number", "SS-P2", "srcentity", "invp_dac_model", "tgtentity", "invp_invlevel");
        view.setValue("createorg", org);
        List<Object> levels = ids(view.pick("invlevel", -1));
        assertTrue(levels.contains(level) && !levels.contains(disabled), levels.toString());
        List<Object> models = ids(view.pick("consumptionmodel", -1));
        assertTrue(models.contains(model) && !models.contains(dacModel), models.toString());
        List<Object> mappings = ids(view.pick("demmapping", -1));
        assertTrue(mappings.contains(mapping) && !mappings.contains(dacMapping), mappings.toString());

        long serviceLevel = save("invp_cus_servicelevel", "number", "SS-V", "servicelevel", new BigDecimal("0.9567"),
                "coefficient", new BigDecimal("1.71"));
        view.click("servicelevel");
        // Clicking the service level opens a list as the child view. The selected row goes back to
        // the parent before the list is closed.
        ListView list = (ListView) view.child();
        list.select(serviceLevel);
        list.returnDataToParent(list.getSelectedRows());
        list.close();
        // 0.9567 becomes "0.95", so the value is cut to two decimals and not rounded, which would
        // give 0.96.
        assertEquals("0.95", view.getModel().getValue("servicelevel"));
        assertEquals(0, new BigDecimal("1.71").compareTo((BigDecimal) view.getModel().getValue("coefficient")));
        // Clearing the service level also clears the coefficient it brought in.
        view.setValue("servicelevel", "");
        assertNull(view.getModel().getValue("coefficient"));
    }

    @Test
    void dacSchemeKeepsTheSelectRuleOfItsGridAsJsonAndFormula() {
        long org = save("bos_org", "number", "DAC-O", "name", "DAC-O", "enable", "1");
        DynamicObject level = TestData.record("invp_invlevel", "number", "DAC-L", "createorg", org,
                "dimension", dimension("bos_org", "组织").getPkValue());
        TestData.saved(level);
        DynamicObject mapping = TestData.record("invp_matchmapping_config", "number", "DAC-P", "srcentity", "invp_invlevel",
                "tgtentity", "invp_dac_model", "enable", "0");
        TestData.row(mapping, "matchentry", "tgtmatchfieldkey", "bos_org", "srcmatchfieldkey", "entryentity.bos_org", "matchtype", "A");
        long model = save("invp_model_register", "number", "DAC-M", "createorg", org, "businessentity", "invp_dac_model");

        FormView view = Host.openForm("invp_dailyavgcomsumption");
        // The consumption model picker needs the create org first, the same guard as on the
        // safe-stock scheme.
        assertNull(view.pick("consumptionmodel", -1));
        assertEquals(List.of("tip: 请先录入创建组织。"), view.getNotifications());
        FilterGrid grid = view.getControl("selectrule");
        // The select-rule grid filters on inventory level fields, which is why the condition below
        // names entryentity.safeinv.
        assertEquals("invp_invlevel", grid.getEntityNumber());
        view.setValue("createorg", org);
        assertTrue(ids(view.pick("consumptionmodel", -1)).contains(model));
        view.setValue("invlevel", level.getPkValue());
        view.setValue("matchdimension", TestData.saved(mapping).getPkValue());
        view.setValue("consumptionmodel", model);
        int row = view.addRow("matchentry");
        view.setValue("dateselector", 7, row);
        // Setting the base date type resets the date selector, so the 7 set just before reads back
        // as 0.
        view.setValue("basedatetype", "A", row);
        assertEquals(0, view.getModel().getValue("dateselector", row));
        view.setValue("enddate", 30, row);
        view.setValue("factor", 1, row);
        grid.SetValue(DialogFormTest.condition("entryentity.safeinv", ">", "5"));
        int exception = view.addRow("exceptionentry");
        view.click("prerule");
        CRCondition condition = new CRCondition();
        condition.setFilterCondition(DialogFormTest.condition("baseqty", ">", "5"));
        condition.setExpression("baseqty < 9");
        // The pre-rule dialog returns a CRCondition serialized as JSON. The row's formula joins
        // its filter and its expression: "baseqty > '5'" and "(baseqty < 9)".
        view.child().returnDataToParent(SerializationUtils.toJsonString(condition));
        view.child().close();
        assertEquals("baseqty > '5' and (baseqty < 9)", view.getModel().getValue("preruleformula_tag", exception));
        view.invokeOperation("save");

        // The form is reopened from the saved key, so the next checks read stored values, not the
        // open model.
        FormView stored = Host.openForm("invp_dailyavgcomsumption", view.getModel().getDataEntity().getPkValue());
        assertEquals("entryentity.safeinv > '5'", stored.getModel().getValue("selectruleformula_tag"));
        FilterGrid restored = stored.getControl("selectrule");
        // The grid state is rebuilt from the stored rule, not just the formula text, so the field
        // name of the first filter row comes back.
        assertEquals("entryentity.safeinv", restored.getFilterGridState().getFilterCondition().getFilterRow().get(0).getFieldName());
    }

    @Test
    void dacLevelFieldIsPickedFromTheDailyConsumptionAndExtensionFieldsOfTheLevel() {
        FormView view = Host.openForm("invp_dailyavgcomsumption");
        view.click("invlevelfield");
        TreeView tree = view.child().getControl("tree");
        tree.treeNodeClick("0", "entryentity");
        // Confirming with an entry node selected rather than a field gives a tip and sets nothing.
        view.child().click("btnok");
        assertEquals(List.of("tip: 请选择具体的字段。"), view.getNotifications());

        view.click("invlevelfield");
        tree = view.child().getControl("tree");
        // safeinv is not offered under the entry node, although it is an inventory level field.
        assertFalse(tree.getNodes().get(0).getChildren().get(0).getChildren().stream().anyMatch(node -> node.getId().endsWith("safeinv")));
        tree.treeNodeClick("entryentity", "entryentity.dailyconsume");
        view.child().click("btnok");
        assertEquals("entryentity.dailyconsume", view.getModel().getValue("invlevelfieldkey"));
        // Clearing the display field also clears its stored key.
        view.setValue("invlevelfield", "");
        assertNull(view.getModel().getValue("invlevelfieldkey"));
    }

    @Test
    void scheduleSchemeOffersPlanViewUnitsAndTheAuditedSchemesOfTheOrg() {
        long unit = save("bos_org", "number", "SCH-O1", "name", "SCH-O1", "enable", "1");
        long member = save("bos_org", "number", "SCH-O2", "name", "SCH-O2", "enable", "1");
        // Both orgs sit in the same view. Only the first is a control unit, and only it is offered
        // in the org picker.
        save("bos_org_structure", "org", unit, "view", 914427355726916608L, "isctrlunit", true);
        save("bos_org_structure", "org", member, "view", 914427355726916608L, "isctrlunit", false);
        // Only this scheme has status "C". The second keeps its default status and must not be
        // offered.
        long audited = save("invp_scheme", "number", "SCH-S1", "createorg", unit, "status", "C");
        save("invp_scheme", "number", "SCH-S2", "createorg", unit);

        FormView view = Host.openForm("invp_schedule_scheme");
        assertNull(view.pick("planscheme", -1));
        assertEquals(List.of("tip: 请先选择计划组织。"), view.getNotifications());
        List<Object> orgs = ids(view.pick("org", -1));
        assertTrue(orgs.contains(unit) && !orgs.contains(member), orgs.toString());
        view.setValue("org", unit);
        view.setValue("schemetype", "invp_scheme");
        assertEquals(List.of(audited), ids(view.pick("planscheme", -1)));
        view.setValue("planscheme", audited);
        // Changing the org clears a plan scheme chosen under the previous org.
        view.setValue("org", member);
        assertNull(view.getModel().getValue("planscheme"));
    }

    private static List<Object> ids(List<DynamicObject> records) {
        return records.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
