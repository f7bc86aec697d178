/*
 * Stops running inventory plan logs by hand. For each selected log, the status must be the running
 * value, or the whole operation fails with a localized message. A log that passes gets the
 * user-stop status on the entity. The same status is written into the "invPlanCalc" distributed
 * cache under its calc number, and fstatus is updated to 'D' directly in t_invp_planlog. The cache
 * entry is only overwritten when the calc number key already exists.
 */
package kd.scmc.invp.opplugin;

import java.util.ArrayList;
import java.util.List;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.scmc.invp.common.consts.InvPlanLogConstants;
import kd.scmc.invp.common.helper.InvPlanHelper;

/**
 * 库存计划手工终止
 */
public class InvPlanStopOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        // beginOperationTransaction reads the status and the calc number of each entity, so both
        // fields are added to the loaded properties here.
        e.getFieldKeys().add(InvPlanLogConstants.STATUS);
        e.getFieldKeys().add(InvPlanLogConstants.CAL_NUM);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        DynamicObject[] dataEntities = e.getDataEntities();
        // The message is loaded once before the loop and shared by every failing entity.
        String msg = InvPlanHelper.loadKDString("状态不为运行中，不能手工终止。", "InvPlanStopOp_0");
        for (DynamicObject invPlanLogInfo : dataEntities) {
            String status = invPlanLogInfo.getString(InvPlanLogConstants.STATUS);
            // 只有运行中的日志才能手工终止
            if (!InvPlanLogConstants.STATUS_RUNNING.equals(status)) {
                // The first log that is not running throws and ends the loop, so later logs in the
                // same batch are not processed.
                throw new KDBizException(msg);
            }
            String calNum = invPlanLogInfo.getString(InvPlanLogConstants.CAL_NUM);
            // 更新当前的计算状态为中断
            invPlanLogInfo.set(InvPlanLogConstants.STATUS, InvPlanLogConstants.STATUS_USER_STOP);
            setStatus(calNum);
            //更新t_invp_planlog中的状态
            updateInvPlanLog(invPlanLogInfo.getLong("id"));
        }
    }

    /**
     * 更改分布式缓存中的状态为中断
     * */
    private static void setStatus(String calNum){
        DistributeSessionlessCache sessionLessCache = CacheFactory.getCommonCacheFactory()
                .getDistributeSessionlessCache("invPlanCalc");
        // Only existing keys are replaced, so no cache entry is ever created for a calc number
        // that is not already present.
        if (sessionLessCache.contains(calNum)) {
            sessionLessCache.put(calNum,InvPlanLogConstants.STATUS_USER_STOP);
        }
    }

    /**
     * 更新t_invp_planlog表里对应日志的状态为“D(手工终止)”
     * */
    private void updateInvPlanLog(long logId){
        List<Object> paramList = new ArrayList<>();
        paramList.add(logId);
        StringBuilder sqlBuilder = new StringBuilder();
        // The parameter placeholder binds the log id passed in, and the update changes only that
        // one row.
        sqlBuilder.append(" update t_invp_planlog set fstatus = 'D' where fid = ?");
        DB.execute(DBRoute.of("scm"), sqlBuilder.toString(), paramList.toArray());
    }
}
