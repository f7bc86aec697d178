/*
 * Base for one plan step: execute stores the context and runs the subclass's innerExecute unless
 * the run's calculation number is flagged as user-stopped in the "invPlanCalc" cache. It then
 * fills the shared stepResult with the processed count, the elapsed minutes, and the info and
 * error text that subclasses appended to the two builders. A stopped or error result is marked
 * unsuccessful.
 */
package kd.scmc.invp.business.step;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.scmc.invp.business.pojo.InvPlanContext;
import kd.scmc.invp.business.pojo.InvPlanStepResult;
import kd.scmc.invp.common.consts.InvPlanLogConstants;

public abstract class AbstractInvPlanStep implements IInvPlanStep {

    protected StringBuilder infoMsgBuilder = new StringBuilder();

    protected StringBuilder errorMsgBuilder = new StringBuilder();

    protected InvPlanStepResult stepResult = new InvPlanStepResult();

    /**
     * 上下文
     */
    protected InvPlanContext ctx;

    /**
     * 待处理数据数量
     */
    protected Integer processDataCount = 0;

    @Override
    public InvPlanStepResult execute(InvPlanContext ctx){
        long startTime = new Date().getTime();
        this.ctx = ctx;
        // A stopped run skips innerExecute but still gets a timed user-stop result, which the
        // executor treats as a failed step.
        if(isUserStop()){
            stepResult.setStepResult(InvPlanLogConstants.STEP_RESULT_USER_STOP);
        }else{
            innerExecute();
        }
        processStepResult(startTime);
        return stepResult;
    }

    private void processStepResult(long startTime){
        if (processDataCount >= 0) {
            stepResult.setProcessData(processDataCount + "");
        }
        long endTime = new Date().getTime();
        // Milliseconds become minutes with four decimals, rounded up: 90000 ms gives 1.5000, and 1
        // ms gives 0.0001.
        String stepTimeSpan = new BigDecimal(String.valueOf(endTime - startTime)).divide(new BigDecimal("60000"),4, RoundingMode.UP).toPlainString();
        stepResult.setStepTimeSpan(stepTimeSpan);
        stepResult.setDetailMsg(infoMsgBuilder.toString() + errorMsgBuilder.toString());
        // Any other result keeps whatever success flag the subclass set.
        if(InvPlanLogConstants.STEP_RESULT_ERROR.equals(stepResult.getStepResult())
                || InvPlanLogConstants.STEP_RESULT_USER_STOP.equals(stepResult.getStepResult())){
            stepResult.setSuccess(false);
        }
    }

    /**
     * 判断当前计算任务是否被用户执行停止
     * @return true:任务被用户停止  false:任务正常运行
     */
    private Boolean isUserStop() {
        String calNum = ctx.getCalcNum();
        DistributeSessionlessCache sessionLessCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("invPlanCalc");
        return InvPlanLogConstants.STATUS_USER_STOP.equals(sessionLessCache.get(calNum));
    }

    public abstract void innerExecute();

}
