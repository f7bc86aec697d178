/*
 * Sends plan advice into purchase requisitions in two ways: through a full calculation run whose
 * last step outputs the advice, and by a direct push through the conversion service. The fields
 * and the constructor build one fixture: an org, a currency, piece and box units linked by a
 * conversion entry, a material counted in pieces with boxes as its auxiliary unit, and an audited
 * advice bill with two rows. rule() saves a conversion rule with its field map. run() sets up a
 * plan's scheme to audit automatically and to push through that rule, then runs the plan. The
 * tests read the run log's steps and query the requisitions that result.
 */
package kd.scmc.invp.business.step;

import static kd.scmc.invp.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.scmc.invp.TestData;
import kd.scmc.invp.TestPlan;
import kd.scmc.invp.common.consts.InvPlanLogConstants;
import org.junit.jupiter.api.Test;

/**
 * Audited plan advice pushed into purchase requisitions by a conversion rule that
 * binds {@code calDefaultValue}, at the end of a calculation run and alone. A row of 30 pieces; a
 * box holds 12 pieces and rounds up.
 */
class PlanAdviceConversionTest {
    /**
     * Each number carries a nanoTime suffix, and JUnit builds a new instance for each test, so
     * every test saves its own records.
     */
    private final long org = TestData.save("bos_org", "number", "ORG" + System.nanoTime());
    private final long currency = TestData.save("bd_currency", "number", "CNY" + System.nanoTime());
    /**
     * A box precision of 0 keeps auxiliary quantities whole, and that is why the last test expects
     * 3 boxes and not 2.5.
     */
    private final long box = TestData.save("bd_measureunits", "number", "BOX" + System.nanoTime(), "precision", 0, "precisionaccount", "3");
    private final DynamicObject pcs = TestData.record("bd_measureunits", "number", "PCS" + System.nanoTime(), "precision", 2);
    private final DynamicObject material = TestData.record("bd_material", "number", "M" + System.nanoTime(), "unitconvertdir", "A");
    private final long advice;

    PlanAdviceConversionTest() {
        // The entry converts pieces to boxes at 1 to 12. Traced: 30 pieces × 1/12 = 2.5 boxes,
        // which comes out as 3 boxes.
        row(pcs, "convertentry", "desunit", box, "numerator", 1, "denominator", 12);
        TestData.saved(pcs);
        material.set("baseunit", pcs.getPkValue());
        material.set("auxptyunit", box);
        // masterid points to the material itself, and that id only exists after the first save, so
        // the material is saved a second time.
        material.set("masterid", TestData.saved(material).getPkValue());
        TestData.saved(material);
        DynamicObject bill = TestData.record("invp_plan_advice", "billno", "PA" + System.nanoTime(), "org", org, "billstatus", "C");
        // This row comes first, so in the pushed requisition the material's row is entry 1, not
        // entry 0.
        row(bill, "entryentity", "qty", 5);
        row(bill, "entryentity", "material", material.getPkValue(), "baseunit", pcs.getPkValue(), "qty", 30);
        advice = (Long) TestData.saved(bill).getPkValue();
        // The rule maps no currency field, yet the pushed requisition is expected to carry this
        // currency, so a requisition of the same org with that currency is saved ahead of the
        // push.
        TestData.save("pur_requisition", "billno", "PR" + System.nanoTime(), "org", org, "currency", currency);
    }

    /**
     * The rule always binds calDefaultValue. The enabled flag and the target entity vary, so one
     * test can make the run fail in preparation and another can point the conversion at the wrong
     * bill. The returned key is the rule's id as a String.
     */
    private static String rule(boolean enabled, String target) {
        DynamicObject rule = TestData.record("botp_crlist", "id", "R" + System.nanoTime(), "number", "R" + System.nanoTime(),
                "enabled", enabled, "sourceentitynumber", "invp_plan_advice", "targetentitynumber", target,
                "plugins", "kd.scmc.invp.formplugin.botp.calDefaultValue");
        // Target and source field names come in pairs: org from org, material from material, unit
        // from baseunit, and baseqty from qty.
        String[] map = {"org", "org", "material", "material", "unit", "baseunit", "baseqty", "qty"};
        for (int i = 0; i < map.length; i += 2) {
            row(rule, "fieldmap", "targetfield", map[i], "sourcefield", map[i + 1]);
        }
        return (String) TestData.saved(rule).getPkValue();
    }

    /**
     * A calculation run from its form on a scheme with auto audit and an output row that pushes
     * the audited advice into requisitions by the rule and audits them; the run's log.
     */
    private DynamicObject run(TestPlan plan, String rule) throws InterruptedException {
        plan.material("5", "10", null, null, 1);
        DynamicObject scheme = TestData.load("invp_scheme", plan.scheme);
        scheme.set("autoauditplanadv", true);
        // The output row sets targetbillstatus "C", the audited status, so the pushed requisitions
        // are saved, submitted and audited within the same step.
        row(scheme, "outputparamentry", "autoput", true, "targetputbill", "pur_requisition", "autoputbotp", rule, "targetbillstatus", "C");
        TestData.saved(scheme);
        // The same org-and-currency seed as in the constructor, here for the plan's own org.
        TestData.save("pur_requisition", "billno", "PR" + System.nanoTime(), "org", plan.org, "currency", currency);
        return plan.run();
    }

    private static DynamicObject autoOutPutStep(DynamicObject log) {
        DynamicObjectCollection steps = log.getDynamicObjectCollection("entryentity");
        // The auto-output step is the last one the log records. The step list is the failure
        // message, so a run that stops early shows where it stopped.
        DynamicObject step = steps.get(steps.size() - 1);
        assertEquals("自动输出计划建议", step.getString("stepname"), TestPlan.steps(log));
        return step;
    }

    private static DynamicObject[] requisitions(long org) {
        // Loads only the fields the assertions read: the status and the base and requested
        // quantity of each entry.
        return BusinessDataServiceHelper.load("pur_requisition", "id,billstatus,billentry.baseqty,billentry.applyqty",
                new QFilter("org", "=", org).and("billno", "=", null).toArray());
    }

    @Test
    void runWithAutoAuditOutputsTheAdviceAsAnAuditedRequisition() throws InterruptedException {
        TestPlan plan = new TestPlan("A");

        DynamicObject step = autoOutPutStep(run(plan, rule(true, "pur_requisition")));

        // The level line orders a batch of 10 as nothing is on hand; the advice is audited and
        // pushed into one requisition, saved, submitted and audited.
        assertEquals("A", step.getString("stepresult"), step.getString("detailmsg_tag"));
        assertEquals("保存的请购单数量：1条。\n提交的请购单数量：1条。\n审核的请购单数量：1条。\n", step.getString("detailmsg_tag"));
        // processdata holds the count of processed requisitions, matching the single requisition
        // in the message above.
        assertEquals("1", step.getString("processdata"));
        assertEquals("C", QueryServiceHelper.queryOne("invp_plan_advice", "billstatus", new QFilter("planscheme", "=", plan.scheme).toArray())
                .getString("billstatus"));
        DynamicObject[] bills = requisitions(plan.org);
        assertEquals(1, bills.length);
        assertEquals("C", bills[0].getString("billstatus"));
        DynamicObject entry = bills[0].getDynamicObjectCollection("billentry").get(0);
        // compareTo ignores BigDecimal scale, so a stored 10.00 still equals TEN.
        assertEquals(0, BigDecimal.TEN.compareTo(entry.getBigDecimal("baseqty")));
        assertEquals(0, BigDecimal.TEN.compareTo(entry.getBigDecimal("applyqty")));
    }

    @Test
    void aDisabledRuleStopsTheRunInItsPreparation() throws InterruptedException {
        TestPlan plan = new TestPlan("A");
        String rule = rule(false, "pur_requisition");

        DynamicObject log = run(plan, rule);

        // The preparation step is the first log entry, and the run ends there with status "C" and
        // step result "B".
        DynamicObject prepare = log.getDynamicObjectCollection("entryentity").get(0);
        assertEquals("C", log.getString("status"), TestPlan.steps(log));
        assertEquals("B", prepare.getString("stepresult"));
        assertEquals("单据转换规则（编码：" + TestData.load("botp_crlist", rule).getString("number") + "）已禁用，请检查。\n",
                prepare.getString("detailmsg_tag"));
        // The run stopped before any advice existed, so the plan has no advice and no requisition
        // was created.
        assertEquals(Map.of(), plan.advice());
        assertEquals(0, requisitions(plan.org).length);
    }

    @Test
    void aRuleIntoAnotherBillFailsTheConversionAndThePartOfTheStep() throws InterruptedException {
        TestPlan plan = new TestPlan("A");

        // The scheme's output row targets requisitions but the rule targets sales orders, so the
        // conversion fails.
        DynamicObject step = autoOutPutStep(run(plan, rule(true, "sales_order")));

        // The step ends as a partial error rather than failing the whole run, and it names the
        // failed requisition conversion.
        assertEquals(InvPlanLogConstants.STEP_RESULT_PART_ERROR, step.getString("stepresult"), step.getString("detailmsg_tag"));
        assertTrue(step.getString("detailmsg_tag").contains("请购单转换失败："), step.getString("detailmsg_tag"));
        assertEquals(0, requisitions(plan.org).length);
    }

    @Test
    void conversionFillsRequisitionCurrencyUnitsAndQuantities() {
        // A row without material first, then the row of the material.
        List<ListSelectedRow> selected = new ArrayList<>();
        for (DynamicObject adviceRow : TestData.load("invp_plan_advice", advice).getDynamicObjectCollection("entryentity")) {
            // Each selected row names the advice bill, the entry collection and one entry's key,
            // so the push covers both advice rows.
            ListSelectedRow row = new ListSelectedRow();
            row.setPrimaryKeyValue(advice);
            row.setEntryEntityKey("entryentity");
            row.setEntryPrimaryKeyValue(adviceRow.getPkValue());
            selected.add(row);
        }
        PushArgs args = new PushArgs();
        args.setSourceEntityNumber("invp_plan_advice");
        args.setTargetEntityNumber("pur_requisition");
        args.setRuleId(rule(true, "pur_requisition"));
        args.setSelectedRows(selected);

        ConvertOperationResult result = ConvertServiceHelper.push(args);

        // Both selected rows land in one requisition, so get(0) is the only bill.
        DynamicObject bill = result.loadTargetDataObjects(BusinessDataServiceHelper::loadRefence,
                EntityMetadataCache.getDataEntityType("pur_requisition")).get(0);
        DynamicObject entry = bill.getDynamicObjectCollection("billentry").get(1);
        assertEquals(currency, bill.getLong("currency"));
        assertEquals(pcs.getPkValue(), entry.getDynamicObject("baseunit").getPkValue());
        assertEquals(box, entry.getLong("auxunit"));
        assertEquals(0, new BigDecimal("30").compareTo(entry.getBigDecimal("applyqty")));
        // 30 pieces ÷ 12 = 2.5 boxes, which becomes 3 at the box's precision of 0.
        assertEquals(0, new BigDecimal("3").compareTo(entry.getBigDecimal("auxqty")));
    }
}
