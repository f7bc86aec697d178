/*
 * Exercises the save and delete operations of invp_schedule_scheme and their effect on the sch_job
 * that a saved scheme references through schemejob. Saving builds a job whose number wraps the
 * scheme number and whose class is the plan-execution task. Its params carry the scheme id. Delete
 * is checked in two cases: a sch_schedule plan row referencing the job blocks it, and a batch
 * mixes a scheme with a job and a scheme without one. scheduleScheme gives every scheme its own
 * bos_org with the same number.
 */
package kd.scmc.invp.opplugin;

import static kd.scmc.invp.TestData.errors;
import static kd.scmc.invp.TestData.load;
import static kd.scmc.invp.TestData.operate;
import static kd.scmc.invp.TestData.record;
import static kd.scmc.invp.TestData.row;
import static kd.scmc.invp.TestData.save;
import static kd.scmc.invp.TestData.saved;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/** Save of a schedule scheme with its job, delete of the scheme and its job. */
class ScheduleSchemeOperationTest {

    @Test
    void saveCreatesTheJobThatRunsTheSchemeTask() {
        DynamicObject scheme = scheduleScheme("SCH-64");
        DynamicObject other = scheduleScheme("SCH-64B");

        // Saving two schemes in one operation checks that each gets its own job, named after its
        // own number.
        OperationResult result = OperationServiceHelper.executeOperate("save", "invp_schedule_scheme",
                new DynamicObject[] {scheme, other}, OperateOption.create());

        assertTrue(result.isSuccess(), errors(result));
        assertEquals("invp_SCH-64B_SKDJ", load("invp_schedule_scheme", other.getPkValue()).getDynamicObject("schemejob").getString("number"));
        DynamicObject job = load("invp_schedule_scheme", scheme.getPkValue()).getDynamicObject("schemejob");
        assertEquals("invp_SCH-64_SKDJ", job.getString("number"));
        assertEquals("kd.scmc.invp.business.task.ExecuteInvpPlanTask", job.getString("classname"));
        // The scheme id appears both in the JSON params and as the value of the job's first
        // parameter row.
        assertEquals("{\"schemeId\":\"" + scheme.getPkValue() + "\"}", job.getString("params"));
        assertEquals(String.valueOf(scheme.getPkValue()), job.getDynamicObjectCollection("entryentity").get(0).getString("paramvalue"));
    }

    @Test
    void deleteIsRefusedWhileASchedulePlanRunsTheJob() {
        DynamicObject scheme = scheduleScheme("SCH-65A");
        // Saved through the operation rather than with saved(...), so that the job is created and
        // schemejob is filled.
        operate("save", scheme);
        Object jobId = load("invp_schedule_scheme", scheme.getPkValue()).getDynamicObject("schemejob").getPkValue();
        DynamicObject plan = record("sch_schedule", "number", "PLAN-65A");
        // The plan row's jobnumber holds the job's primary key; this reference is what makes the
        // delete below refuse.
        row(plan, "entryentity", "jobnumber", jobId);
        saved(plan);

        OperationResult result = operate("delete", load("invp_schedule_scheme", scheme.getPkValue()));

        assertFalse(result.isSuccess());
        assertEquals("存在相关联的编码为PLAN-65A的调度计划，不允许删除。\n", errors(result));
        // The job still loads after the refusal, so the failed delete removed nothing.
        assertEquals(jobId, load("sch_job", jobId).getPkValue());
    }

    @Test
    void deleteRemovesSchemesWithAndWithoutJobAndTheirJob() {
        DynamicObject withJob = scheduleScheme("SCH-65B");
        operate("save", withJob);
        Object jobId = load("invp_schedule_scheme", withJob.getPkValue()).getDynamicObject("schemejob").getPkValue();
        // Stored directly with save, bypassing the save operation, so this scheme has no schemejob
        // and delete meets an empty job reference.
        long withoutJob = save("invp_schedule_scheme", "number", "SCH-65C", "name", "SCH-65C", "schemetype", "invp_scheme");

        OperationResult result = OperationServiceHelper.executeOperate("delete",
                "invp_schedule_scheme", new Object[] {withJob.getPkValue(), withoutJob}, OperateOption.create());

        assertTrue(result.isSuccess(), errors(result));
        assertNull(load("invp_schedule_scheme", withJob.getPkValue()));
        assertNull(load("invp_schedule_scheme", withoutJob));
        // The job is gone as well, so deleting a scheme also deletes the job it points to.
        assertNull(load("sch_job", jobId));
    }

    private static DynamicObject scheduleScheme(String number) {
        long org = save("bos_org", "number", number, "name", number);
        return record("invp_schedule_scheme", "number", number, "name", number, "org", org, "schemetype", "invp_scheme");
    }
}
