/*
 * Stops deleting schemes whose scheme job is still referenced by a schedule plan's entries.
 * preparePropertys asks for the schemejob field to be loaded so that validate can read it.
 * validate then groups entities by job id, runs one query for all ids, and adds an error naming
 * the schedule to each entity tied to a matched job.
 */
package kd.scmc.invp.validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * @Description 方案任务删除检查是否存在相关联的调度计划
 *
 */
public class InvpScheduleSchemeDelValidator extends AbstractValidator {

    @Override
    public Set<String> preparePropertys() {
        // The field is added to the parent's set, so the job reference loads along with the fields
        // already required.
        Set<String> set = super.preparePropertys();
        set.add("schemejob");
        return set;
    }

    @Override
    public void validate() {
        scheduleSchemeValidate(this.dataEntities);
    }

    private void scheduleSchemeValidate(ExtendedDataEntity[] dataEntities) {
        Set<Object> schemeJobSet = new HashSet<>(dataEntities.length);

        Map<Object, List<ExtendedDataEntity>> schemeJobId2Schemes = new HashMap<>(dataEntities.length);

        for (ExtendedDataEntity dataEntity : dataEntities) {
            DynamicObject scheduleScheme = dataEntity.getDataEntity();
            DynamicObject schemeJob = scheduleScheme.getDynamicObject("schemejob");
            // A scheme without a job cannot be referenced through a job, so it passes.
            if (schemeJob == null) {
                continue;
            }
            Object schemeJobId = schemeJob.getPkValue();
            schemeJobSet.add(schemeJobId);
            // Every scheme of a job receives the error for that job.
            schemeJobId2Schemes.computeIfAbsent(schemeJobId, id -> new ArrayList<>()).add(dataEntity);
        }

        // If no entity has a job, there is nothing to look up, so the query and its "in" filter
        // are skipped.
        if (schemeJobSet.isEmpty()) {
            return;
        }

        // One query covers every job. Each result row carries the id of a matching entry's job
        // under the alias shcemejobid.
        DynamicObjectCollection schemeTasks = QueryServiceHelper.query("sch_schedule",
                "id,number, entryentity.jobnumber.id as shcemejobid",
                new QFilter("entryentity.jobnumber.id", "in", schemeJobSet).toArray());

        for (DynamicObject schemeTask : schemeTasks) {
            Object schemeJobId = schemeTask.get("shcemejobid");
            // getOrDefault gives an empty list for ids not in the map. When several schedules
            // reference one job, each of them adds its own message.
            for (ExtendedDataEntity dataEntity : schemeJobId2Schemes.getOrDefault(schemeJobId, List.of())) {
                this.addErrorMessage(dataEntity,
                        String.format(
                                ResManager.loadKDString("存在相关联的编码为%s的调度计划，不允许删除。",
                                        "InvpScheduleSchemeDelValidator_0", "scmc-invp-form", new Object[0]),
                                schemeTask.get("number")));
            }
        }
    }

}
