/*
 * Checks that the GetRelationOrg formula in a field mapping picks the supply org from the owner,
 * the inventory org and the requesting org. Three orgs are saved, all placed in one view's
 * structure, and only one of them gets a relation that points to the requesting org. A saved
 * mapping with one formula column is wrapped in FieldMapConf, and getTargetValue evaluates that
 * column for each input map.
 */
package kd.scmc.invp.business.func;

import static kd.scmc.invp.TestData.record;
import static kd.scmc.invp.TestData.row;
import static kd.scmc.invp.TestData.save;
import static kd.scmc.invp.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.scmc.invp.business.pojo.FieldMapConf;

/** The formula function GetRelationOrg in a field mapping. */
class GetRelationOrgTest {

    @Test
    void accountingOrgOfTheRequestingOrgWhenTheReceivingOrgDelegates() {
        // The nanoTime tag makes the org and mapping numbers new on every run, so records saved
        // earlier cannot match.
        String tag = "R" + System.nanoTime();
        long inventoryView = save("bos_org_viewtype", "number", "05");
        long delegationView = save("bos_org_viewtype", "number", "10");
        long delegating = save("bos_org", "number", tag + "A");
        long receiving = save("bos_org", "number", tag + "B");
        long requesting = save("bos_org", "number", tag + "C");
        // Only the delegating org has a relation, so it alone resolves to the requesting org in
        // the assertions below.
        save("bos_org_relation", "fromview", inventoryView, "fromorg", delegating, "toview", delegationView, "toorg", requesting);
        for (long org : new long[] {delegating, receiving, requesting}) {
            save("bos_org_structure", "view", delegationView, "org", org);
        }
        DynamicObject mapping = record("sbs_billfieldmapping", "number", tag, "sourcebill", "invp_supply_model", "targetobj", "invp_demand_model");
        row(mapping, "colsmap", "selectvalue", "1", "targetobjcol", "supplyorg",
                "formula_tag", "{\"expression\":\"GetRelationOrg(owner, invorg, supplyorg)\"}");
        FieldMapConf conf = new FieldMapConf(saved(mapping));

        // The owner wins; else the receiving org's own accounting org, or with a delegation the requesting org's.
        assertEquals(7L, conf.getTargetValue(Map.of("owner", 7L, "invorg", delegating, "supplyorg", requesting)).get("supplyorg"));
        // An owner of 0 does not win, and the receiving org has no relation, so it comes back as
        // itself.
        assertEquals(receiving, conf.getTargetValue(Map.of("owner", 0L, "invorg", receiving, "supplyorg", requesting)).get("supplyorg"));
        assertEquals(requesting, conf.getTargetValue(Map.of("owner", 0L, "invorg", delegating, "supplyorg", requesting)).get("supplyorg"));
    }
}
