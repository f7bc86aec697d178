package kd.scmc.invp.business;

import static kd.scmc.invp.TestData.load;
import static kd.scmc.invp.TestData.operate;
import static kd.scmc.invp.TestData.record;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.host.Host;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.scmc.invp.TestPlan;

/** The job saved with a schedule scheme runs the plan calculation of its plan scheme. */
class ExecuteInvpPlanTaskTest {

    @Test
    void theJobOfAPlanSchedulingSchemeRunsItsPlanCalculation() throws Exception {
        TestPlan plan = new TestPlan("A");
        long material = plan.material("5", "10", null, null, 1);
        // The job runs without run(), which is what otherwise stores the calendar, so the calendar
        // is stored here.
        TestPlan.calendar(plan.org);
        DynamicObject scheduleScheme = record("invp_schedule_scheme", "number", "SCH-" + plan.tag, "name", plan.tag,
                "org", plan.org, "schemetype", "invp_scheme", "planscheme", plan.scheme);
        // Saving the schedule scheme creates its job, which is read back from the stored record
        // below.
        operate("save", scheduleScheme);

        Host.runJob(load("invp_schedule_scheme", scheduleScheme.getPkValue()).getDynamicObject("schemejob").getPkValue());

        assertTrue(ThreadPools.awaitIdle(30000));
        // The plan is new, so its scheme has exactly the one log this job wrote.
        DynamicObject log = QueryServiceHelper.queryOne("invp_invplan_log", "status,planorg",
                new QFilter("planscheme", "=", plan.scheme).toArray());
        assertEquals("B", log.getString("status"));
        assertEquals(plan.org, log.getLong("planorg"));
        // Nothing wanted and 0 in stock is below the reorder point 5: one batch of 10.
        assertTrue(plan.advice().get(material).startsWith("10.0000|"), plan.advice().toString());
    }
}
