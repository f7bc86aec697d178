/*
 * After the schedule scheme delete has run its transaction, removes the schedule jobs linked to
 * the deleted schemes. The schemejob field is loaded in onPreparePropertys, and getSchemeJobs
 * drops schemes with no job. The remaining jobs are deleted through the standard "delete"
 * operation on sch_job inside a separate new transaction. A failed delete result is turned into a
 * KDBizException carrying its message.
 */
package kd.scmc.invp.opplugin;

import java.util.Arrays;
import java.util.Objects;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.scmc.invp.validator.InvpScheduleSchemeDelValidator;

/**
 * 库存调度方案 - 删除操作插件
 *
 */
public class InvpScheduleSchemeDelOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new InvpScheduleSchemeDelValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // afterExecuteOperationTransaction reads schemejob from each deleted scheme, so the field
        // must be loaded.
        e.getFieldKeys().add("schemejob");
    }

    /**
     * 事务结束后 - 删除调度方案关联的调度任务
     */
    @Override
    public void afterExecuteOperationTransaction(AfterOperationArgs args) {
        super.afterExecuteOperationTransaction(args);
        DynamicObject[] scheduleSchemes = args.getDataEntities();
        DynamicObject[] schemeJobs = getSchemeJobs(scheduleSchemes);
        // When no scheme had a job, no transaction is opened and nothing is called.
        if (schemeJobs.length > 0) {
            // requiresNew runs the job delete in its own transaction, apart from the scheme delete
            // that has already finished.
            try (TXHandle handle = TX.requiresNew("invp_schedule_scheme_delete")) {
                try {
                    OperationResult delResult =
                        OperationServiceHelper.executeOperate("delete", "sch_job", schemeJobs, OperateOption.create());
                    if (!delResult.isSuccess()) {
                        throw new KDBizException(delResult.getMessage());
                    }
                } catch (Throwable e) {
                    // Marking rollback before rethrowing keeps the new transaction from committing
                    // a partial job delete. The original exception still reaches the caller.
                    handle.markRollback();
                    throw e;
                }
            }
        }
    }

    /**
     * Returns the jobs of the schemes that have one, in the order of the schemes.
     */
    private DynamicObject[] getSchemeJobs(DynamicObject[] scheduleSchemes) {
        int len = scheduleSchemes.length;
        DynamicObject[] schemeJobs = new DynamicObject[scheduleSchemes.length];
        for (int i = 0; i < len; i++) {
            // A scheme without a job yields null here, and those nulls are filtered out below.
            schemeJobs[i] = scheduleSchemes[i].getDynamicObject("schemejob");
        }
        return Arrays.stream(schemeJobs).filter(Objects::nonNull).toArray(DynamicObject[]::new);
    }
}
