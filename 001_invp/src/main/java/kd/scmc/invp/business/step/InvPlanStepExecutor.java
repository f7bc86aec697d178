/*
 * Runs one inventory-plan calculation: createInvPlanLog saves a log with one entry per algorithm
 * step and flags its calculation number as running in the "invPlanCalc" cache. doInvPlan then runs
 * the entries on a pool thread while execute returns the log id. executeStep instantiates each
 * entry's step class, runs it on a shared InvPlanContext, and saves the entry result and the
 * accumulated processRate. In batch mode only preparation steps are logged first; once they
 * succeed, buildBatchLog appends per-batch and result entries and the range is split to match. The
 * first failed step ends the run, and the cache stop flag overrides the final status.
 */
package kd.scmc.invp.business.step;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.dlock.DLock;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.bos.util.StringUtils;
import kd.scmc.invp.business.pojo.InvPlanContext;
import kd.scmc.invp.business.pojo.InvPlanStepResult;
import kd.scmc.invp.common.consts.InvPlanLogConstants;
import kd.scmc.invp.common.helper.InvPlanHelper;

/**
 * @desc: 运算步骤执行器
 */
public class InvPlanStepExecutor {

    private Long schemeId;

    private Long planOrgId;

    private Date planDate;

    /**
     * Progress percentage that executeStep accumulates across every step of the run. It starts at
     * zero and only grows, so one instance carries one run's progress.
     */
    private int processRate = 0;

    private Log logger;

    public InvPlanStepExecutor(Long schemeId, Long planOrgId, Date planDate){
        this.logger = LogFactory.getLog(getClass());
        this.schemeId = schemeId;
        this.planOrgId = planOrgId;
        this.planDate = planDate;
    }

    /**
     * The log is created on the caller's thread, so its id and executor user exist before the
     * background run starts. The returned id identifies the log that run keeps updating.
     */
    public Long execute(){
        // 创建日志信息
        Long invPlanLogId = createInvPlanLog();
        doInvPlan(invPlanLogId);
        return invPlanLogId;
    }

    /**
     * 调用运算步骤
     * @param invPlanLogId 日志Id
     */
    private void doInvPlan(Long invPlanLogId) {
        // The work runs on a pool thread after createInvPlanLog has saved the log, so the log is
        // reloaded by id here.
        ThreadPools.executeOnce("InvPlanStepExecutor", () -> {
            DynamicObject invPlanLog = getPlanLogInfo(invPlanLogId);
            String calNum = invPlanLog.getString(InvPlanLogConstants.CAL_NUM);
            DynamicObject algoScheme = getAlgoSchemeInfo();
            // 计算类型是否为批量运算
            boolean batchCal = algoScheme.getBoolean("batchcal");
            InvPlanContext ctx = buildContext(calNum);
            // 创建锁
            DLock lock = getDLock(ctx);
            try {
                // 批量/单次运行
                if(batchCal){
                    doInvPlanByBatch(invPlanLog, algoScheme, ctx);
                }else{
                    doInvPlanCal(invPlanLog, ctx);
                }
            } finally {
                // Unlocking and removing the calNum cache entry happen even when a step throws, so
                // the run's flag does not outlive it. The final status was already read from that
                // flag before this point.
                lock.unlock();
                DistributeSessionlessCache sessionLessCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("invPlanCalc");
                sessionLessCache.remove(calNum);
            }
        });
    }

    /**
     * 批量运算
     * @param invPlanLog 日志信息
     * @param algoScheme 算法方案
     * @param ctx 上下文
     */
    private void doInvPlanByBatch(DynamicObject invPlanLog, DynamicObject algoScheme, InvPlanContext ctx) {
        DynamicObjectCollection logEntries = invPlanLog.getDynamicObjectCollection(InvPlanLogConstants.ENTRY_ENTITY);
        // 本次计算编码
        String calNum;
        // 准备阶段节点个数
        int prepareStepCount = logEntries.size();
        // Only preparation entries exist yet, because createInvPlanLog logs no others in batch
        // mode, so prepareStepCount marks where appended entries begin. A failed preparation skips
        // the batch phase and leaves FAIL.
        String calStatus = doPrepareStep(invPlanLog, ctx);
        // 初始运算成功
        if(InvPlanLogConstants.STATUS_SUCCESS.equals(calStatus)){
            // 按批量大小生成分批日志分录，返回日志分录Id与批次的映射
            Map<Long, Integer> log2BatchMap = buildBatchLog(invPlanLog, algoScheme, ctx);
            // 重新加载日志信息
            invPlanLog = getPlanLogInfo(invPlanLog.getLong("id"));
            // The reload still matches log2BatchMap because addLogEntry assigned ids before the
            // save. The appended entries carry higher seq values than the preparation ones.
            logEntries = invPlanLog.getDynamicObjectCollection(InvPlanLogConstants.ENTRY_ENTITY);
            // 批量阶段的80%进度平均分配到各节点
            int rate = 80 / Math.max(1, logEntries.size() - prepareStepCount);
            // buildContext sets no range, so this is whatever ctx holds after the preparation
            // steps. buildBatchLog counted batches from the same range size and batch size, so its
            // batch numbers match these keys.
            Map<String, Map<String, Object>> calRange = ctx.getCalRange();
            Map<Integer, Map<String, Map<String, Object>>> batchRangeMap = getSplitRangeMap(algoScheme.getInt("batchsize"), calRange);
            // Example: 3 batches of 2 batch steps plus 1 result step give 7 appended entries at 80
            // / 7 = 11% each, which is 77%. With 2 preparation entries at 10% each the total is
            // 97%, and processLogInfo sets 100 on success.
            for (int i = prepareStepCount; i < logEntries.size(); i++) {
                DynamicObject logEntry = logEntries.get(i);
                long logEntryId = logEntry.getLong("id");
                // 当前分录所属批次
                Integer batch = log2BatchMap.get(logEntryId);
                // Per-batch entries run with their batch's range, entries without a batch with the
                // whole range.
                ctx.setCalRange(batch != null ? batchRangeMap.get(batch) : calRange);
                InvPlanStepResult stepResult = executeStep(invPlanLog, logEntry, ctx, rate);
                // A user-stopped step reports failure, so the loop breaks with FAIL, and the stop
                // check below replaces that with USER_STOP.
                if(!stepResult.isSuccess()){
                    calStatus = InvPlanLogConstants.STATUS_FAIL;
                    break;
                }
            }
        }
        calNum = invPlanLog.getString(InvPlanLogConstants.CAL_NUM);
        // 计算本次任务的执行状态
        if(isUserStop(calNum)){
            calStatus = InvPlanLogConstants.STATUS_USER_STOP;
        }
        processLogInfo(invPlanLog, calStatus, processRate);
    }

    /**
     * Splits calRange, in the map's iteration order, into maps of at most batchSize keys, numbered
     * from 1. Example: five keys with batchSize 2 give batches of 2, 2 and 1 keys. An empty range
     * gives an empty map.
     */
    private Map<Integer, Map<String, Map<String, Object>>> getSplitRangeMap(int batchSize, Map<String, Map<String, Object>> calRange) {
        Map<Integer, Map<String, Map<String, Object>>> batchRangeMap = new HashMap<>();
        int count = 0;
        int batch = 1;
        for(Map.Entry<String, Map<String, Object>> calEntry : calRange.entrySet()){
            count++;
            batchRangeMap.putIfAbsent(batch,new HashMap<>());
            batchRangeMap.get(batch).put(calEntry.getKey(), calEntry.getValue());
            if(count == batchSize){
                count = 0;
                batch++;
            }
        }
        return batchRangeMap;
    }

    /**
     * Appends the post-preparation entries and saves the log. Each isbatchcal step gets one entry
     * per batch, named with the batch number and mapped to it. The other steps get one unmapped
     * entry after all batch entries, so they run once with the full range. Type "1" preparation
     * steps are already logged and are skipped.
     */
    private Map<Long, Integer> buildBatchLog(DynamicObject invPlanLog, DynamicObject algoScheme, InvPlanContext ctx) {
        List<DynamicObject> calSteps = new ArrayList<>();
        List<DynamicObject> resultSteps = new ArrayList<>();
        DynamicObjectCollection algoEntries = algoScheme.getDynamicObjectCollection("entryentity");
        for(DynamicObject algoEntry : algoEntries){
            DynamicObject algorithm = algoEntry.getDynamicObject("algorithm");
            // 不执行准备阶段节点
            String algoType = algorithm.getString("algotype");
            if("1".equals(algoType)){
                continue;
            }
            boolean batchCal = algoEntry.getBoolean("isbatchcal");
            if(batchCal){
                calSteps.add(algorithm);
            }else{
                resultSteps.add(algorithm);
            }
        }
        // getBatch divides by batchsize, so a zero batch size throws ArithmeticException. An empty
        // range gives zero batches and only the result entries.
        int batch = getBatch(algoScheme.getInt("batchsize"), ctx.getCalRange().size());
        DynamicObjectCollection logEntries = invPlanLog.getDynamicObjectCollection(InvPlanLogConstants.ENTRY_ENTITY);
        // 批量操作步骤
        Map<Long, Integer> log2BatchMap = new HashMap<>();
        for (int i = 1; i <= batch; i++) {
            String batchName = InvPlanHelper.loadKDString("第{0}批运算-", "InvPlanStepExecutor_3", i);
            for(DynamicObject stepInfo : calSteps){
                long logEntryId = addLogEntry(logEntries, batchName + stepInfo.getString("name"), stepInfo.getLong("id"));
                log2BatchMap.put(logEntryId, i);
            }
        }
        for(DynamicObject stepInfo : resultSteps){
            addLogEntry(logEntries, stepInfo.getString("name"), stepInfo.getLong("id"));
        }
        SaveServiceHelper.save(new DynamicObject[]{invPlanLog});
        return log2BatchMap;
    }

    /**
     * Runs the preparation entries in order and stops at the first failure. They share 20% by
     * integer division, e.g. 3 entries give 6% each, and an empty list makes the division throw
     * ArithmeticException.
     */
    private String doPrepareStep(DynamicObject invPlanLog, InvPlanContext ctx) {
        String calStatus = InvPlanLogConstants.STATUS_SUCCESS;
        DynamicObjectCollection logEntries = invPlanLog.getDynamicObjectCollection(InvPlanLogConstants.ENTRY_ENTITY);
        // 准备阶段共占20%进度
        int rate = 20 / logEntries.size();
        for (int i = 0; i < logEntries.size(); i++) {
            DynamicObject logEntry = logEntries.get(i);
            InvPlanStepResult stepResult = executeStep(invPlanLog, logEntry, ctx, rate);
            if(!stepResult.isSuccess()){
                calStatus = InvPlanLogConstants.STATUS_FAIL;
                break;
            }
        }
        return calStatus;
    }

    /**
     * Generating the id here lets buildBatchLog map the entry to its batch before saving. stepseq
     * and seq take the entry's 1-based position, e.g. 1 for the first entry.
     */
    private long addLogEntry(DynamicObjectCollection logEntries, String stepName, long stepId) {
        DynamicObject logEntry = logEntries.addNew();
        long id = DB.genGlobalLongId();
        logEntry.set("id", id);
        logEntry.set(InvPlanLogConstants.CAL_STEP, stepId);
        logEntry.set("stepseq", logEntries.size());
        logEntry.set("seq", logEntries.size());
        logEntry.set("stepname", stepName);
        return id;
    }

    /**
     * Ceiling division: 5 items with batch size 2 give 3 batches, and 4 give 2.
     */
    private int getBatch(int batchSize, int totalSize) {
        int batch = totalSize / batchSize;
        if(totalSize % batchSize > 0){
            batch++;
        }
        return batch;
    }


    /**
     * 单次计算
     * @param invPlanLog 日志
     * @param ctx 上下文
     */
    private void doInvPlanCal(DynamicObject invPlanLog, InvPlanContext ctx) {
        String calNum = invPlanLog.getString(InvPlanLogConstants.CAL_NUM);
        DynamicObjectCollection logEntries = invPlanLog.getDynamicObjectCollection(InvPlanLogConstants.ENTRY_ENTITY);
        // 计算本次任务的执行状态
        String calStatus = InvPlanLogConstants.STATUS_SUCCESS;
        // 总100%，平均分数
        int rate = 100 / logEntries.size();
        // Each success adds 100 / size percent: 3 entries give 33% each and 99% in total, which
        // processLogInfo raises to 100 on success. Zero entries make that division throw
        // ArithmeticException.
        for (int i = 0; i < logEntries.size(); i++) {
            DynamicObject logEntry = logEntries.get(i);
            InvPlanStepResult stepResult = executeStep(invPlanLog, logEntry, ctx, rate);
            if(!stepResult.isSuccess()){
                calStatus = InvPlanLogConstants.STATUS_FAIL;
                break;
            }
        }
        if(isUserStop(calNum)){
            calStatus = InvPlanLogConstants.STATUS_USER_STOP;
        }
        // 修改日志状态
        processLogInfo(invPlanLog, calStatus, processRate);
    }

    /**
     * 创建当前计划组织的独占锁，并放入上下文
     * @param ctx 上下文参数
     * @return 锁
     */
    private DLock getDLock(InvPlanContext ctx) {
        StringBuilder lockDescription = new StringBuilder();
        lockDescription.append(InvPlanHelper.loadKDString("库存计划", "InvPlanStepExecutor_0"));
        lockDescription.append("-").append(planOrgId);
        // The key depends only on the plan organization, so runs for one organization share a lock
        // whatever the scheme.
        DLock lock = DLock.create("invplan-" + planOrgId, lockDescription.toString());
        ctx.setLock(lock);
        return lock;
    }

    private InvPlanContext buildContext(String calNum) {
        InvPlanContext ctx = new InvPlanContext();
        ctx.setSchemeId(schemeId);
        ctx.setPlanOrg(planOrgId);
        ctx.setPlanDate(planDate);
        ctx.setCalcNum(calNum);
        logger.error("本次计划运算编码为：" + calNum);
        return ctx;
    }

    private static DynamicObject getPlanLogInfo(Long invPlanLogId) {
        DynamicObject invPlanLog = BusinessDataServiceHelper.loadSingle(invPlanLogId, InvPlanLogConstants.INVP_INVPLAN_LOG);
        return invPlanLog;
    }

    private DynamicObject getAlgoSchemeInfo() {
        // 根据计划方案查找算法方案
        QFilter filter = new QFilter("id", "=", schemeId);
        // The plan scheme gives its algorithm plan id. The algorithm configuration is then loaded
        // through the cache with only the fields listed in selector.
        DynamicObject scheme = QueryServiceHelper.queryOne("invp_scheme", "algorithmplan.id", filter.toArray());
        long algoSchemeId = scheme.getLong("algorithmplan.id");
        String selector = "batchcal,batchsize,entryentity.algorithm,entryentity.algorithm.algoimpletcalss,entryentity.algorithm.algotype,entryentity.isbatchcal";
        DynamicObject algoScheme = BusinessDataServiceHelper.loadSingleFromCache(algoSchemeId, "invp_algoconfig", selector);
        return algoScheme;
    }

    /**
     * Finishes the header with the end time and the duration in minutes from the saved start time,
     * e.g. 150000 ms gives 2.5000. It also sets the final status, and progress becomes 100 only on
     * success; otherwise it stays at the value reached when the run stopped or failed.
     */
    private void processLogInfo(DynamicObject invPlanLog, String calStatus, int processRate) {
        Date startTime = invPlanLog.getDate(InvPlanLogConstants.START_TIME);
        Date endTime = TimeServiceHelper.now();
        invPlanLog.set(InvPlanLogConstants.END_TIME, endTime);
        String timeSpan = new BigDecimal(String.valueOf(endTime.getTime() - startTime.getTime())).divide(new BigDecimal("60000"),4, RoundingMode.UP).toPlainString();
        invPlanLog.set(InvPlanLogConstants.TIME_SPAN, timeSpan);
        invPlanLog.set(InvPlanLogConstants.STATUS, calStatus);
        // 成功更改为100%，其它为当前百分比
        if(InvPlanLogConstants.STATUS_SUCCESS.equals(calStatus)){
            processRate = 100;
        }
        invPlanLog.set(InvPlanLogConstants.PROCESS_RATE, processRate);
        // 保存日志信息
        SaveServiceHelper.save(new DynamicObject[]{invPlanLog});
    }

    /**
     * Any Throwable becomes a failed result with STEP_RESULT_ERROR and the exception text, so a
     * broken step ends the run inside this method. That covers a missing step reference, an
     * unregistered class name, failed instantiation, or an error in the step. A new step instance
     * per entry starts with empty builders.
     */
    private InvPlanStepResult executeStep(DynamicObject invPlanLog, DynamicObject logEntry, InvPlanContext ctx, int rate) {
        InvPlanStepResult stepResult = new InvPlanStepResult();
        try {
            DynamicObject calStep = logEntry.getDynamicObject(InvPlanLogConstants.CAL_STEP);
            if(calStep == null){
                throw new KDBizException(InvPlanHelper.loadKDString("算法节点为空，请检查算法方案配置。", "InvPlanStepExecutor_1"));
            }
            String implClass = calStep.getString("algoimpletcalss");
            Class<IInvPlanStep> implClazz = null;
            try {
                implClazz = TypesContainer.getOrRegister(implClass);
            } catch (Exception e) {
                throw new KDBizException(InvPlanHelper.loadKDString("算法实现类：{0}未找到，请检查算法注册配置。", "InvPlanStepExecutor_2", implClass));
            }
            if(implClazz != null){
                IInvPlanStep step = implClazz.newInstance();
                stepResult = step.execute(ctx);
            }
        } catch (Throwable e){
            stepResult.setSuccess(false);
            stepResult.setStepResult(InvPlanLogConstants.STEP_RESULT_ERROR);
            stepResult.setDetailMsg(InvPlanHelper.getExceptionMessage(e));
        }
        // Only successful steps add progress, but the log is saved after every step.
        if(stepResult.isSuccess()){
            processRate += rate;
        }
        updateInvPlanLog(invPlanLog, logEntry, stepResult, processRate);
        return stepResult;
    }

    /**
     * 创建日志信息
     * @return 日志Id
     */
    public Long createInvPlanLog() {
        // Entries follow the algorithm plan's seq order. In batch mode only type "1" preparation
        // steps are logged here; the rest come from buildBatchLog.
        DynamicObject calcLogInfo = BusinessDataServiceHelper.newDynamicObject(InvPlanLogConstants.INVP_INVPLAN_LOG);
        calcLogInfo.set(InvPlanLogConstants.PLAN_ORG, planOrgId);
        calcLogInfo.set(InvPlanLogConstants.SCHEME, schemeId);
        String planType = getPlanType();
        calcLogInfo.set("plantype", planType);
        String calculateNum = genCalculateNum();
        calcLogInfo.set(InvPlanLogConstants.CAL_NUM, calculateNum);
        // The log is running until processLogInfo sets its final status.
        calcLogInfo.set(InvPlanLogConstants.STATUS, InvPlanLogConstants.STATUS_RUNNING);
        calcLogInfo.set(InvPlanLogConstants.START_TIME, TimeServiceHelper.now());
        RequestContext requestContext  = RequestContext.get();
        calcLogInfo.set(InvPlanLogConstants.EXECUTOR, requestContext.getCurrUserId());
        // 获得算法执行分录
        QFilter filter = new QFilter("id", "=", schemeId);
        DynamicObjectCollection stepCol = QueryServiceHelper.query(this.getClass().getName(), "invp_scheme", "algorithmplan.batchcal batchcal,algorithmplan.entryentity.algorithm.id id,algorithmplan.entryentity.algorithm.name name,algorithmplan.entryentity.algorithm.algotype algotype ", filter.toArray(), "algorithmplan.entryentity.seq");
        DynamicObjectCollection logEntries = calcLogInfo.getDynamicObjectCollection(InvPlanLogConstants.ENTRY_ENTITY);
        for (DynamicObject stepInfo : stepCol) {
            if(stepInfo.getBoolean("batchcal")){
                // 批量运算时只添加准备阶段节点
                if("1".equals(stepInfo.getString("algotype"))){
                    addLogEntry(logEntries, stepInfo.getString("name"), stepInfo.getLong("id"));
                }
            }else{
                addLogEntry(logEntries, stepInfo.getString("name"), stepInfo.getLong("id"));
            }
        }
        DistributeSessionlessCache sessionlessCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("invPlanCalc");
        // 放入缓存中，服务端收到停止服务后停止运行
        sessionlessCache.put(calculateNum, InvPlanLogConstants.STATUS_RUNNING);
        Object[] logArr = SaveServiceHelper.save(new DynamicObject[]{calcLogInfo});
        return ((DynamicObject)logArr[0]).getLong("id");
    }

    /**
     * 获得方案类型
     * @return plantype
     */
    private String getPlanType() {
        // 根据计划方案查找方案类型
        QFilter filter = new QFilter("id", "=", schemeId);
        DynamicObject scheme = QueryServiceHelper.queryOne("invp_scheme", "invlevel.mainplantype", filter.toArray());
        String planType = scheme.getString("invlevel.mainplantype");
        return planType;
    }

    /**
     * 生成编码
     * @return 编码
     */
    private static String genCalculateNum() {
        ORM orm = ORM.create();
        // A generated long id serves as the calculation number and as the stop-flag cache key.
        return orm.genLongId(InvPlanLogConstants.INVP_INVPLAN_LOG) + "";
    }

    /**
     * 判断当前计算任务是否被用户执行停止
     * @param calNum 本次计算编码
     * @return true:任务被用户停止  false:任务正常运行
     */
    private Boolean isUserStop(String calNum) {
        DistributeSessionlessCache sessionLessCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("invPlanCalc");
        // Only the stop status counts as stopped; the running flag does not.
        return InvPlanLogConstants.STATUS_USER_STOP.equals(sessionLessCache.get(calNum));
    }

    /**
     * Writes one step's outcome to its entry and saves the whole log, so progress shows during the
     * run. Detail text over 50 characters is cut for DETAIL_MSG, e.g. 80 characters become the
     * first 50 plus "...", while DETAIL_MSG_TAG keeps the full text. Empty text leaves both fields
     * unchanged.
     */
    private void updateInvPlanLog(DynamicObject planLogInfo, DynamicObject logEntry, InvPlanStepResult stepResult, int processRate){
        logEntry.set(InvPlanLogConstants.PROCESS_DATA, stepResult.getProcessData() + "");
        logEntry.set(InvPlanLogConstants.STEP_TIME_SPAN, stepResult.getStepTimeSpan());
        logEntry.set(InvPlanLogConstants.STEP_RESULT, stepResult.getStepResult());
        String detailMsg = stepResult.getDetailMsg();
        if(!StringUtils.isEmpty(detailMsg)){
            if(detailMsg.length() > 50){
                logEntry.set(InvPlanLogConstants.DETAIL_MSG,detailMsg.substring(0, 50) + "...");
            }else{
                logEntry.set(InvPlanLogConstants.DETAIL_MSG,detailMsg);
            }
            logEntry.set(InvPlanLogConstants.DETAIL_MSG_TAG, detailMsg);
        }
        if(processRate > 100){
            processRate = 100;
        }
        planLogInfo.set(InvPlanLogConstants.PROCESS_RATE, processRate);
        SaveServiceHelper.save(new DynamicObject[]{planLogInfo});
    }
}
