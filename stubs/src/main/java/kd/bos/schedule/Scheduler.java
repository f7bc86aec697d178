package kd.bos.schedule;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * Stand-in for the scheduler service: runs a stored job ({@code sch_job}) now, as its run-as user
 * and org, by creating the task class it names and handing it the job's JSON parameters.
 */
public class Scheduler {
    public static void runJob(Object jobId) {
        DynamicObject job = BusinessDataServiceHelper.loadSingle(jobId, "sch_job");
        Map<String, Object> params = JSON.parseObject(job.getString("params"));
        RequestContext context = RequestContext.get();
        long userId = context.getCurrUserId();
        long orgId = context.getOrgId();
        context.setCurrUserId(job.getLong("runbyuser_id"));
        context.setOrgId(job.getLong("runbyorg_id"));
        try {
            AbstractTask task = TypesContainer.newInstance(job.getString("classname"));
            task.execute(context, params);
        } finally {
            context.setCurrUserId(userId);
            context.setOrgId(orgId);
        }
    }
}
