package kd.scmc.invp.business.step;

import static kd.scmc.invp.TestData.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.botp.runtime.ConvertOperationResult;
import kd.bos.entity.botp.runtime.PushArgs;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.botp.ConvertServiceHelper;
import kd.scmc.invp.TestData;
import kd.scmc.invp.business.pojo.InvPlanContext;
import kd.scmc.invp.business.pojo.InvPlanScheme;
import kd.scmc.invp.business.pojo.InvPlanStepResult;
import kd.scmc.invp.business.step.impl.InvPlanAutoOutPut;
import kd.scmc.invp.common.consts.InvPlanLogConstants;
import org.junit.jupiter.api.Test;

/**
 * J45 and J61: audited plan advice pushed into purchase requisitions by a conversion rule that
 * binds {@code calDefaultValue}. A row of 30 pieces; a box holds 12 pieces and rounds up.
 */
class PlanAdviceConversionTest {
    private final long org = TestData.save("bos_org", "number", "ORG" + System.nanoTime());
    private final long currency = TestData.save("bd_currency", "number", "CNY" + System.nanoTime());
    private final long box = TestData.save("bd_measureunits", "number", "BOX" + System.nanoTime(), "precision", 0, "precisionaccount", "3");
    private final DynamicObject pcs = TestData.record("bd_measureunits", "number", "PCS" + System.nanoTime(), "precision", 2);
    private final DynamicObject material = TestData.record("bd_material", "number", "M" + System.nanoTime(), "unitconvertdir", "A");
    private final long advice;

    PlanAdviceConversionTest() {
        row(pcs, "convertentry", "desunit", box, "numerator", 1, "denominator", 12);
        TestData.saved(pcs);
        material.set("baseunit", pcs.getPkValue());
        material.set("auxptyunit", box);
        material.set("masterid", TestData.saved(material).getPkValue());
        TestData.saved(material);
        DynamicObject bill = TestData.record("invp_plan_advice", "billno", "PA" + System.nanoTime(), "org", org, "billstatus", "C");
        row(bill, "entryentity", "material", material.getPkValue(), "baseunit", pcs.getPkValue(), "qty", 30);
        advice = (Long) TestData.saved(bill).getPkValue();
        TestData.save("pur_requisition", "billno", "PR" + System.nanoTime(), "org", org, "currency", currency);
    }

    private static String rule(boolean enabled) {
        DynamicObject rule = TestData.record("botp_crlist", "id", "R" + System.nanoTime(), "number", "R" + System.nanoTime(),
                "enabled", enabled, "sourceentitynumber", "invp_plan_advice", "targetentitynumber", "pur_requisition",
                "plugins", "kd.scmc.invp.formplugin.botp.calDefaultValue");
        String[] map = {"org", "org", "material", "material", "unit", "baseunit", "baseqty", "qty"};
        for (int i = 0; i < map.length; i += 2) {
            row(rule, "fieldmap", "targetfield", map[i], "sourcefield", map[i + 1]);
        }
        return (String) TestData.saved(rule).getPkValue();
    }

    /** The step as the executor runs it after the earlier steps audited the advice. */
    private InvPlanStepResult runStep(String rule, String status) throws ReflectiveOperationException {
        DynamicObject scheme = TestData.record("invp_scheme", "number", "S" + System.nanoTime(), "autoauditplanadv", true);
        row(scheme, "outputparamentry", "autoput", true, "targetputbill", "pur_requisition", "autoputbotp", rule, "targetbillstatus", status);
        // The scheme as InvPlanPrepare gives it to the later steps; built from the read fields
        // only, since the scheme graph (levels, models, match mappings) does not load yet.
        InvPlanScheme planScheme = (InvPlanScheme) unsafe().allocateInstance(InvPlanScheme.class);
        setField(planScheme, "autoAudit", true);
        setField(planScheme, "outPutParams", TestData.saved(scheme).getDynamicObjectCollection("outputparamentry"));
        InvPlanContext ctx = new InvPlanContext();
        ctx.setSchemeId((Long) scheme.getPkValue());
        ctx.setPlanOrg(org);
        ctx.setPlanDate(new Date());
        ctx.setCalcNum("CAL" + System.nanoTime());
        ctx.setScheme(planScheme);
        ctx.setAuditAdviseIds(Set.of(advice));
        return new InvPlanAutoOutPut().execute(ctx);
    }

    private static sun.misc.Unsafe unsafe() throws ReflectiveOperationException {
        Field field = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        field.setAccessible(true);
        return (sun.misc.Unsafe) field.get(null);
    }

    private static void setField(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    private DynamicObject[] requisitions() {
        return BusinessDataServiceHelper.load("pur_requisition", "id", new QFilter("org", "=", org).and("billno", "=", null).toArray());
    }

    @Test
    void autoOutPutSavesSubmitsAndAuditsTheConvertedRequisition() throws ReflectiveOperationException {
        InvPlanStepResult result = runStep(rule(true), "C");

        DynamicObject[] bills = requisitions();
        assertEquals(1, bills.length, result.getDetailMsg());
        assertEquals("C", bills[0].getString("billstatus"));
        DynamicObject entry = bills[0].getDynamicObjectCollection("billentry").get(0);
        assertEquals(0, new BigDecimal("30").compareTo(entry.getBigDecimal("baseqty")));
        assertEquals(0, new BigDecimal("30").compareTo(entry.getBigDecimal("applyqty")));
        assertTrue(result.getDetailMsg().contains("审核的请购单数量：1条。"), result.getDetailMsg());
        assertEquals("1", result.getProcessData());
    }

    @Test
    void aDisabledRuleFailsTheConversionAndThePartOfTheStep() throws ReflectiveOperationException {
        InvPlanStepResult result = runStep(rule(false), "C");

        assertEquals(InvPlanLogConstants.STEP_RESULT_PART_ERROR, result.getStepResult());
        assertTrue(result.getDetailMsg().contains("请购单转换失败："), result.getDetailMsg());
        assertEquals(0, requisitions().length);
    }

    @Test
    void conversionFillsRequisitionCurrencyUnitsAndQuantities() {
        DynamicObject adviceBill = TestData.load("invp_plan_advice", advice);
        ListSelectedRow selected = new ListSelectedRow();
        selected.setPrimaryKeyValue(advice);
        selected.setEntryEntityKey("entryentity");
        selected.setEntryPrimaryKeyValue(adviceBill.getDynamicObjectCollection("entryentity").get(0).getPkValue());
        PushArgs args = new PushArgs();
        args.setSourceEntityNumber("invp_plan_advice");
        args.setTargetEntityNumber("pur_requisition");
        args.setRuleId(rule(true));
        args.setSelectedRows(List.of(selected));

        ConvertOperationResult result = ConvertServiceHelper.push(args);

        DynamicObject bill = result.loadTargetDataObjects(BusinessDataServiceHelper::loadRefence,
                EntityMetadataCache.getDataEntityType("pur_requisition")).get(0);
        DynamicObject entry = bill.getDynamicObjectCollection("billentry").get(0);
        assertEquals(currency, bill.getLong("currency"));
        assertEquals(pcs.getPkValue(), entry.getDynamicObject("baseunit").getPkValue());
        assertEquals(box, entry.getLong("auxunit"));
        assertEquals(0, new BigDecimal("30").compareTo(entry.getBigDecimal("applyqty")));
        assertEquals(0, new BigDecimal("3").compareTo(entry.getBigDecimal("auxqty")));
    }
}
