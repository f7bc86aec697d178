package kd.bos.schedule;

import java.util.Map;

import kd.bos.context.RequestContext;

/** Stand-in for the scheduler's task type: the class a job names, run with the job's parameters. */
public abstract class AbstractTask {
    public abstract void execute(RequestContext requestContext, Map<String, Object> params);
}
