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

/**
 * initConfigData stores the init items of an org once, and getOrgIdsByPlanView finds the orgs of
 * the plan view.
 */
class InvpInitModelHelperTest {

    /**
     * The same view id TestPlan stores org structures under.
     */
    private static final long PLAN_VIEW = 914427355726916608L;

    @Test
    void initConfigDataStoresEachItemOnce() {
        long orgId = saveOrg("INIT-1");

        InvpInitModelHelper.initConfigData(orgId);
        // A second call must add no rows: each item stays single.
        InvpInitModelHelper.initConfigData(orgId);

        List<String> items = QueryServiceHelper.query("invp_init_model", "modelitem,initstatus",
                new QFilter[] {new QFilter("org", "=", orgId)}).stream()
                .map(row -> row.getString("modelitem") + row.getString("initstatus")).sorted().collect(Collectors.toList());
        // Three items A, B and C, each with init status B.
        assertEquals(List.of("AB", "BB", "CB"), items);
    }

    @Test
    void orgIdsByPlanViewAreTheControlUnitsOfThatView() {
        long unit = saveOrg("VIEW-UNIT");
        long member = saveOrg("VIEW-MEMBER");
        long otherView = saveOrg("VIEW-OTHER");
        saveStructure(unit, PLAN_VIEW, true);
        saveStructure(member, PLAN_VIEW, false);
        // Being a control unit of another view does not count.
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
