/*
 * Runs the audit and enable operations on inventory level records and checks that an org keeps at
 * most one audited, enabled level of type A. The level helper builds a record with a type,
 * creating org, status and enable flag, and a unique number. saved stores the record before the
 * operation runs. As the loaded records show, status A is the state before audit and C the state
 * after; type B levels are not held to the rule.
 */
package kd.scmc.invp.opplugin;

import static kd.scmc.invp.TestData.errors;
import static kd.scmc.invp.TestData.load;
import static kd.scmc.invp.TestData.operate;
import static kd.scmc.invp.TestData.record;
import static kd.scmc.invp.TestData.save;
import static kd.scmc.invp.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** Audit and enable of an inventory level (InvpInvLevelBaseOp, InvpInvLevelAuditValidator). */
class InvLevelAuditOperationTest {

    @Test
    void auditAndEnableAcceptTheOnlyMrpLevelOfAnOrg() {
        // Enable is 0 here, so audit and then enable must both pass and leave status C with enable
        // 1.
        DynamicObject level = saved(level("A", org("O"), "A", "0"));

        OperationResult audited = operate("audit", level);
        OperationResult enabled = operate("enable", level);

        assertTrue(audited.isSuccess(), errors(audited));
        assertTrue(enabled.isSuccess(), errors(enabled));
        DynamicObject stored = load("invp_invlevel", level.getPkValue());
        assertEquals("C", stored.getString("status"));
        assertEquals("1", stored.getString("enable"));
    }

    @Test
    void auditRefusesASecondAuditedEnabledMrpLevelOfAnOrg() {
        long org = org("O");
        // An audited, enabled type A level of the same org already exists, so the second one must
        // be refused.
        saved(level("A", org, "C", "1"));
        DynamicObject level = saved(level("A", org, "A", "1"));

        OperationResult result = operate("audit", level);

        assertEquals("创建组织：【O】已存在数据状态为[已审核]，使用状态为[可用]的数据。\n", errors(result));
        // The refused record keeps its pre-audit status.
        assertEquals("A", load("invp_invlevel", level.getPkValue()).getString("status"));
    }

    @Test
    void auditCountsTheRecordsOfTheBatchAndChecksOnlyMrpLevels() {
        long org = org("O");
        DynamicObject first = saved(level("A", org, "A", "1"));
        DynamicObject second = saved(level("A", org, "A", "1"));
        // Both are audited in one call. The first passes and the second is refused because the
        // first now counts, as the status check below confirms.
        assertEquals("创建组织：【O】已存在数据状态为[已审核]，使用状态为[可用]的数据。\n", errors(audit(first, second)));
        assertEquals("C", load("invp_invlevel", first.getPkValue()).getString("status"));

        // A type B level passes even though an audited, enabled type A level of the org exists.
        OperationResult plan = operate("audit", saved(level("B", org, "A", "1")));
        assertTrue(plan.isSuccess(), errors(plan));
        // An MRP level after a plan level in the batch is checked too.
        assertEquals("创建组织：【O】已存在数据状态为[已审核]，使用状态为[可用]的数据。\n",
                errors(audit(saved(level("B", org, "A", "1")), saved(level("A", org, "A", "1")))));
    }

    private static OperationResult audit(DynamicObject... levels) {
        // Unlike operate, this hands several records to one audit call, which is what makes the
        // batch counting testable.
        return OperationServiceHelper.executeOperate("audit", "invp_invlevel", levels, OperateOption.create());
    }

    private static DynamicObject level(String type, long org, String status, String enable) {
        return record("invp_invlevel", "number", "LV-" + System.nanoTime(), "type", type, "createorg", org,
                "status", status, "enable", enable);
    }

    private static long org(String name) {
        // The number is unique per call while the name stays plain, so the error messages can
        // quote it as 【O】.
        return save("bos_org", "number", name + System.nanoTime(), "name", name);
    }
}
