package kd.scmc.invp.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.scmc.invp.common.enumeration.InitContextEnum;

class InvpInitModelHelperTest {

    private static final long PLAN_VIEW = 914427355726916608L;

    @Test
    void initConfigDataStoresEachItemOnce() {
        long orgId = saveOrg("INIT-1");

        InvpInitModelHelper.initConfigData(orgId);
        InvpInitModelHelper.initConfigData(orgId);

        List<String> items = QueryServiceHelper.query("invp_init_model", "modelitem,initstatus",
                new QFilter[] {new QFilter("org", "=", orgId)}).stream()
                .map(row -> row.getString("modelitem") + row.getString("initstatus")).sorted().collect(Collectors.toList());
        assertEquals(List.of("AB", "BB", "CB"), items);
    }

    @Test
    void initInvPlanDataBuildsTheRegistersConfigAndRulesOfTheOrgAndMarksTheItemsDone() {
        long orgId = saveOrg("INIT-2");
        InvpInitModelHelper.initConfigData(orgId);
        QFilter[] ofOrg = {new QFilter("org", "=", orgId)};
        List<Long> itemIds = QueryServiceHelper.query("invp_init_model", "id", ofOrg).stream()
                .map(row -> row.getLong("id")).collect(Collectors.toList());

        InvpInitModelHelper.initInvPlanData(orgId, itemIds, List.of(InitContextEnum.values()));

        assertEquals(List.of("invp_dac_model", "invp_demand_model", "invp_safestock_model", "invp_supply_model"),
                column("invp_model_register", "businessentity", ofOrg, "businessentity"));
        List<String> steps = column("invp_algoregister", "algoimpletcalss", ofOrg, "number");
        assertEquals(11, steps.size());
        assertTrue(steps.get(0).endsWith("InvPlanPrepare") && steps.get(10).endsWith("InvPlanAutoOutPut"));
        assertEquals(List.of("B"), column("invp_algoregister", "status", ofOrg, null).stream().distinct().collect(Collectors.toList()));
        assertEquals(List.of("B"), column("invp_algoconfig", "status", ofOrg, null));
        assertEquals(steps, column("invp_algoconfig", "entryentity.algorithm.algoimpletcalss", ofOrg, "entryentity.seq"));
        assertEquals(List.of("A", "B", "C"), column("invp_calrulecfg", "plantype", ofOrg, "plantype"));
        assertEquals(List.of("A", "A", "A"), column("invp_init_model", "initstatus", ofOrg, null));
    }

    private static List<String> column(String entity, String field, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.query(InvpInitModelHelperTest.class.getName(), entity, field + " value", filters, orderBy)
                .stream().map(row -> row.getString("value")).collect(Collectors.toList());
    }

    @Test
    void orgIdsByPlanViewAreTheControlUnitsOfThatView() {
        long unit = saveOrg("VIEW-UNIT");
        long member = saveOrg("VIEW-MEMBER");
        long otherView = saveOrg("VIEW-OTHER");
        saveStructure(unit, PLAN_VIEW, true);
        saveStructure(member, PLAN_VIEW, false);
        saveStructure(otherView, PLAN_VIEW + 1, true);

        Set<Long> orgIds = InvpInitModelHelper.getOrgIdsByPlanView();

        assertTrue(orgIds.contains(unit));
        assertFalse(orgIds.contains(member));
        assertFalse(orgIds.contains(otherView));
    }

    private static long saveOrg(String number) {
        DynamicObject org = BusinessDataServiceHelper.newDynamicObject("bos_org");
        org.set("number", number);
        org.set("name", number);
        SaveServiceHelper.save(new DynamicObject[] {org});
        return (Long) org.getPkValue();
    }

    private static void saveStructure(long orgId, long viewId, boolean controlUnit) {
        DynamicObject structure = BusinessDataServiceHelper.newDynamicObject("bos_org_structure");
        structure.set("org", orgId);
        structure.set("view", viewId);
        structure.set("isctrlunit", controlUnit);
        SaveServiceHelper.save(new DynamicObject[] {structure});
    }
}
