package kd.scmc.invp.opplugin;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.devportal.AppMetaServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * @description 调度方案保存操作
 */
public class InvpScheduleSchemeSaveOp extends AbstractOperationServicePlugIn {
	/**
	 * 添加需要使用的字段
	 * @param e
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);

		// 调度作业、编码、名称
		e.getFieldKeys().add("schemejob");
		e.getFieldKeys().add("number");
		e.getFieldKeys().add("name");
	}

	/**
	 * 首次保存调度方案，自动创建创建调度作业
	 * @param args 操作参数
	 */
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs args) {
		super.beginOperationTransaction(args);

		final DynamicObject[] scheduleSchemes = args.getDataEntities();
		// A job is created only for a scheme that has none yet, so later saves reuse the linked job.
		for (DynamicObject scheduleScheme : scheduleSchemes) {
			if (scheduleScheme.getDynamicObject("schemejob") == null) { // 创建调度作业
				DynamicObject schemeJob = this.createSchemeJobObj(scheduleScheme);

				// 调度作业 暂不提交，保存即可
				Object schemeJobId = null;
				// The job is saved in the scheme save's transaction, so it is kept only with the
				// scheme; a failure here is marked for rollback and rethrown so the scheme save aborts too.
				try (TXHandle handle = TX.required("invp_schedule_scheme_save")) {
					try {
						OperationResult saveResult = OperationServiceHelper.executeOperate("save", "sch_job", new DynamicObject[] { schemeJob }, OperateOption.create());
						if (!saveResult.isSuccess()) {
							throw new KDBizException(saveResult.getMessage());
						}
						// The first saved primary key is written back to the scheme below, linking
						// scheme to job before the scheme itself is stored.
						schemeJobId = saveResult.getSuccessPkIds().get(0);
					} catch (Throwable ex) {
						handle.markRollback();
						throw ex;
					}
				}
				scheduleScheme.set("schemejob", schemeJobId);
			}
		}
	}

	/**
	 * @description 创建调度作业
	 * @param scheduleScheme 调度方案
	 */
	public DynamicObject createSchemeJobObj(DynamicObject scheduleScheme) {
		RequestContext requestContext = RequestContext.get();
		Object userId = requestContext.getCurrUserId();
		Object orgId = requestContext.getOrgId();
		// The scheme must already have a primary key here, since the job parameters carry it.
		String scheduleSchemeId = scheduleScheme.getPkValue().toString();
		DynamicObject schemeJob = BusinessDataServiceHelper.newDynamicObject("sch_job");
		// 编码：调度方案编码加应用前缀及后缀
		schemeJob.set("number", this.generateNumber(scheduleScheme.getString("number")));
		// 名称
		schemeJob.set("name", scheduleScheme.getString("name") + "-" + ResManager.loadKDString("调度作业", "ScheduleSchemeListPlugin_2", "scmc-invp-form", new Object[0]));
		// 作业类型
		schemeJob.set("jobtype", "BIZ");
		// 任务类名
		schemeJob.set("taskclassname", "3H4FQ7MLKHJ1");
		// 任务执行类
		schemeJob.set("classname", "kd.scmc.invp.business.task.ExecuteInvpPlanTask");
		// 负责人
		schemeJob.set("jobprincipal", userId);
		// 运行模式
		schemeJob.set("runmode", "0");
		// 运行优先级
		schemeJob.set("runorder", "0");
		// 指定多节点策略
		schemeJob.set("strategy", "1");
		// 以...身份运行 用户、组织id
		schemeJob.set("runbyorg", orgId);
		schemeJob.set("runbyuser", userId);
		// 作业参数json
		StringBuilder sb = new StringBuilder("{");
		// Builds {"schemeId":"<id>"}; the id is put in unescaped, which holds while primary keys
		// contain no quotes. The same id is repeated in the parameter entry row below.
		sb.append("\"").append("schemeId").append("\"").append(":").append("\"").append(scheduleSchemeId).append("\"}");
		schemeJob.set("params", sb.toString());
		// 调度作业状态为启用状态
		schemeJob.set("status", "1");
		DynamicObjectCollection entryCol = schemeJob.getDynamicObjectCollection("entryentity");
		DynamicObject entryObj = new DynamicObject(entryCol.getDynamicObjectType());
		entryObj.set("paramname", "schemeId");
		entryObj.set("must", "1");
		entryObj.set("paramtype", "0");
		entryObj.set("paramvalue", scheduleSchemeId);
		entryObj.set("seq", 1);
		entryCol.add(entryObj);
		return schemeJob;
	}

	/**
	 * Adds the "invp_" prefix unless present, then a suffix chosen by developer info, e.g. "A01"
	 * becomes "invp_A01_SKDJ_S" when the developer is kingdee, else "invp_A01_SKDJ". An already
	 * suffixed number is left unchanged, so saving twice gives no double suffix.
	 */
	private String generateNumber(String number) {
		// The developer info is fetched twice; the null check is redundant with equals but keeps
		// the intent plain.
		boolean isKingdee = AppMetaServiceHelper.getDeveloperInfo() != null && "kingdee".equals(AppMetaServiceHelper.getDeveloperInfo());
		String appId = "invp";
		if (StringUtils.isNotBlank(appId) && !number.startsWith(appId + "_")) {
			number = appId + "_" + number;
		}
		if (isKingdee) {
			// 不以 _SKDJ_S 为后缀时
			if (!number.endsWith("_SKDJ_S")) {
				// 以 _SKDJ 为后缀，追加 _S
				if (number.endsWith("_SKDJ")) {
					number = number + "_S";
				// 不以 _SKDJ_S 或 _SKDJ 为后缀，追加 _SKDJ_S
				} else {
					number = number + "_SKDJ_S";
				}
			}
		} else {
			// 不是以 _SKDJ 为后缀
			if (!number.endsWith("_SKDJ")) {
				// 不以 _SKDJ 为后缀，追加 _SKDJ
				number = number + "_SKDJ";
			}
		}
		return number;
	}
}
