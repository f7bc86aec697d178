/*
 * Drives the schedule scheme list under a login org and checks four things: its rows, its org
 * filter picker, the job number link that opens the scheme's job, and the queryschemetask
 * operation. That operation opens a list of the schedules whose entry rows name the selected
 * scheme's job. The scheme helper makes each scheme with a fresh number, an org and a job.
 */
package kd.scmc.invp.formplugin.list;

import static kd.scmc.invp.TestData.planOrg;
import static kd.scmc.invp.TestData.record;
import static kd.scmc.invp.TestData.row;
import static kd.scmc.invp.TestData.save;
import static kd.scmc.invp.TestData.saved;
import static kd.scmc.invp.formplugin.list.RecordListTest.ids;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.runtime.FormView;
import kd.bos.form.runtime.ListView;
import kd.bos.host.Host;

/** The schedule scheme list, its job link and the schedules of the selected schemes. */
class ScheduleSchemeListTest {

    @Test
    void schemesOfTheLoginOrgOpenTheirJob() {
        long org = planOrg("SCH-LOGIN");
        long other = planOrg("SCH-OTHER");
        // Saved directly as a bos_org rather than through planOrg, so it is not a plan org and the
        // picker has to leave it out.
        long notPlanned = save("bos_org", "number", "SCH-NOPLAN", "name", "SCH-NOPLAN", "enable", "1");
        long job = save("sch_job", "number", "JOB-" + System.nanoTime());
        long scheme = scheme(org, job);
        scheme(other, job);
        Host.setOrg(org);

        ListView list = Host.openList("invp_schedule_scheme", "invp");
        // The picker ids are read before the link click opens a child form.
        List<Object> orgPicker = ids(list.pickFilter("org"));
        list.clickLink("schemejob_number", scheme);

        assertEquals(List.of(scheme), ids(list.getRows()));
        // The check uses containsAll rather than equality, since the picker may also list plan
        // orgs made by other tests.
        assertTrue(orgPicker.containsAll(List.of(org, other)) && !orgPicker.contains(notPlanned), orgPicker.toString());
        FormView jobForm = list.child();
        assertEquals("sch_job", jobForm.getEntityId());
        assertEquals(job, jobForm.getModel().getDataEntity().getPkValue());
    }

    @Test
    void queryTaskListsTheSchedulesRunningTheSelectedSchemesJobs() {
        long org = planOrg("SCH-TASK");
        long job = save("sch_job", "number", "JOB-" + System.nanoTime());
        long idleJob = save("sch_job", "number", "JOB-" + System.nanoTime());
        DynamicObject schedule = record("sch_schedule", "number", "SCHED-" + System.nanoTime());
        // Only job is named in a schedule entry row; idleJob appears in none, which sets up the
        // empty case below.
        row(schedule, "entryentity", "jobnumber", job);
        long scheduleId = (Long) saved(schedule).getPkValue();
        Host.setOrg(org);
        ListView list = Host.openList("invp_schedule_scheme", "invp");

        list.select(scheme(org, idleJob));
        list.invokeOperation("queryschemetask");
        assertEquals(List.of("tip: 没有关联的调度计划。"), list.getNotifications());
        // When no schedule matches, the operation only shows a tip and opens no child list.
        assertTrue(list.getChildren().isEmpty());
        list.select(scheme(org, job));
        list.invokeOperation("queryschemetask");

        ListView schedules = (ListView) list.child();
        assertEquals("sch_schedule", schedules.getEntityId());
        assertEquals(List.of(scheduleId), ids(schedules.getRows()));
        // There is still one notification, so the successful query added none of its own.
        assertEquals(1, list.getNotifications().size());
    }

    private static long scheme(long org, long job) {
        return save("invp_schedule_scheme", "number", "SS-" + System.nanoTime(), "org", org, "schemejob", job);
    }
}
