/*
 * Drives three configuration forms: the query schema, the smart calculation config opened from an
 * inventory level, and the algorithm config. Each test saves records, sets values on the form and
 * checks what the pickers offer, which tips appear and which values are cleared or recomputed.
 * ids() reduces picked records to their primary keys.
 */
package kd.scmc.invp.formplugin;

import static kd.scmc.invp.TestData.dimension;
import static kd.scmc.invp.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.runtime.FormView;
import kd.bos.host.Host;
import org.junit.jupiter.api.Test;

/** Query schema, smart calc config, algorithm config. */
class ConfigFormTest {

    @Test
    void querySchemaPickersFollowThePlanTypeAndTheLevelDimension() {
        FormView view = Host.openForm("invp_queryschema");
        assertNull(view.pick("levelfactor", -1));
        assertNull(view.pick("queryrule", -1));
        // Both pickers are refused before their driving field is set, and the two tips come back
        // in the order of the picks.
        assertEquals(List.of("tip: 请先录入”计划类型。", "tip: 请先选择库存水位维度。"), view.getNotifications());

        long maxMin = save("invp_levelfactor", "number", "QS-F1", "ismaxandmin", true);
        long reorder = save("invp_levelfactor", "number", "QS-F2", "isreorderpoint", true);
        // Plan type "B" offers the max-and-min factor but not the reorder-point factor.
        view.setValue("plantype", "B");
        assertTrue(ids(view.pick("levelfactor", -1)).contains(maxMin));
        assertFalse(ids(view.pick("levelfactor", -1)).contains(reorder));

        DynamicObject dimension = dimension("bos_org", "组织");
        long rule = save("invp_queryrule", "number", "QS-R1", "leveldimension", dimension.getPkValue());
        // Each dimension() call saves a new dimension record even with the same fields. The second
        // rule therefore has a different dimension key and is not offered.
        long other = save("invp_queryrule", "number", "QS-R2", "leveldimension", dimension("bos_org", "组织").getPkValue());
        view.setValue("leveldimension", dimension.getPkValue());
        assertEquals(List.of(rule), ids(view.pick("queryrule", -1)));

        view.setValue("levelfactor", maxMin);
        // Changing the plan type clears a factor chosen under the old one.
        view.setValue("plantype", "A");
        assertNull(view.getModel().getValue("levelfactor"));
    }

    @Test
    void smartCalcConfigOfALevelOffersTheRulesAndSchemasOfItsOrgPlanTypeAndDimension() {
        long org = save("bos_org", "number", "SC-O", "name", "SC-O", "enable", "1");
        DynamicObject dimension = dimension("bos_org", "组织");
        long level = save("invp_invlevel", "number", "SC-L", "createorg", org, "mainplantype", "B",
                "dimension", dimension.getPkValue());
        // Only the rule and the schema whose org, plan type and dimension key all match the level
        // are offered. The sibling records differ in one of these.
        long rule = save("invp_calrulecfg", "number", "SC-C1", "createorg", org, "plantype", "B");
        save("invp_calrulecfg", "number", "SC-C2", "createorg", org, "plantype", "A");
        long schema = save("invp_queryschema", "number", "SC-Q1", "createorg", org, "plantype", "B",
                "leveldimension", dimension.getPkValue());
        save("invp_queryschema", "number", "SC-Q2", "createorg", org, "plantype", "B",
                "leveldimension", dimension("bos_org", "组织").getPkValue());

        FormView view = Host.openForm("invp_invlevel", level);
        // The operation opens the config as a child view with the level already filled in.
        view.invokeOperation("smartcalccfg");
        FormView config = view.child();
        assertEquals(level, ((DynamicObject) config.getModel().getValue("invlevel")).getPkValue());
        assertEquals(List.of(rule), ids(config.pick("calcrulecfg", -1)));
        assertEquals(List.of(schema), ids(config.pick("queryschema", -1)));

        config.invokeOperation("save");
        // Reopening after the save loads the saved config rather than a new one, as the matching
        // keys show.
        view.invokeOperation("smartcalccfg");
        assertEquals(config.getModel().getDataEntity().getPkValue(), view.child().getModel().getDataEntity().getPkValue());
    }

    @Test
    void algorithmStepsAreBatchOnlyForBatchClassesOfAnExecutingType() {
        // The two registrations differ in algorithm type and implementation class, and the form
        // derives each row's batch flag from its chosen algorithm.
        long demand = save("invp_algoregister", "number", "AC-1", "algotype", "2",
                "algoimpletcalss", "kd.scmc.invp.business.step.impl.InvPlanGetDemandData");
        long prepare = save("invp_algoregister", "number", "AC-2", "algotype", "1",
                "algoimpletcalss", "kd.scmc.invp.business.step.impl.InvPlanGetSupplyData");
        FormView view = Host.openForm("invp_algoconfig");
        view.setValue("algorithm", demand, view.addRow("entryentity"));
        view.setValue("algorithm", prepare, view.addRow("entryentity"));
        assertEquals(true, view.getModel().getValue("isbatchcal", 0));
        assertEquals(false, view.getModel().getValue("isbatchcal", 1));

        view.setValue("isbatchcal", false, 0);
        // Turning on the header batch flag checks row 0 again after it was cleared by hand.
        view.setValue("batchcal", true);
        assertEquals(true, view.getModel().getValue("isbatchcal", 0));
    }

    private static List<Object> ids(List<DynamicObject> records) {
        return records.stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
