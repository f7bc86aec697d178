/*
 * Prepares planning data for organizations. getOrgIdsByPlanView finds the control-unit
 * organizations of the planning view, and initConfigData adds any missing init-item records for
 * one organization. initInvPlanData then runs the chosen item types and marks the given records
 * done. Running an item clones template records read from the classpath resource
 * "/quickinit-data", stamps them with new ids, the organization and the current user, then saves
 * them and, for algorithm entities, submits them.
 */
package kd.scmc.invp.business;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.OrmUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;
import kd.scmc.invp.common.consts.InvpInitModelConstants;
import kd.scmc.invp.common.enumeration.InitContextEnum;

/**
 * @Description 计划管理初始化模板帮助类
 *
 */
public class InvpInitModelHelper {

	/**
	 * Logs the collected org ids, resource read failures and submit errors.
	 */
	private static final Log logger = LogFactory.getLog(InvpInitModelHelper.class);

	/**
	 * 获取计划控制视图中作为控制单元的组织ID
	 * 
	 * @return
	 */
	public static Set<Long> getOrgIdsByPlanView() {
		// bos_org_structure rows are filtered to the planning view and to control units; the set
		// keeps an organization once if it appears in several rows.
		Set<Long> idSet = new HashSet<>(16);
		QFilter viewFilter = new QFilter("view", "=", InvpInitModelConstants.PLAN_VIEW_ID);
		QFilter ctrlFilter = new QFilter("isctrlunit", "=", Boolean.TRUE);
		try (DataSet dataSet = QueryServiceHelper.queryDataSet(InvpInitModelHelper.class.getName(), "bos_org_structure",
				"org,isctrlunit", new QFilter[] { viewFilter, ctrlFilter }, null)) {
			while (dataSet.hasNext()) {
				Row row = dataSet.next();
				long id = row.getLong("org");
				idSet.add(id);
			}
		}
		logger.info("\u83b7\u53d6\u5230\u7684\u8ba1\u5212\u63a7\u5236\u89c6\u56fe\u7ec4\u7ec7ID\u96c6\u5408\u4e3a\uff1a" + idSet);
		return idSet;
	}

	/**
	 * 为组织补齐尚未存在的初始化项记录
	 * 
	 * @param orgId 需要初始化的业务组织id
	 */
	public static void initConfigData(long orgId) {
		QFilter qFilter = new QFilter("org", "=", orgId);
		List<DynamicObject> list = new ArrayList<>(8);
		// Starts from every enum constant and strikes out those already recorded for the
		// organization, mapping stored letters A, B and C to ResModule, AlgoModule and
		// LevelFactor. Other letters are ignored, and duplicate rows do no harm because a second
		// remove finds nothing.
		List<InitContextEnum> values = new ArrayList<>(Arrays.asList(InitContextEnum.values()));
		try (DataSet initItems = QueryServiceHelper.queryDataSet(InvpInitModelHelper.class.getName(), "invp_init_model",
				"modelitem", new QFilter[] { qFilter }, null)) {
			while (initItems.hasNext()) {
				Row row = initItems.next();
				String initType = row.getString("modelitem");
				InitContextEnum initEnum = null;
				switch (initType) {
				case "A":
					initEnum = InitContextEnum.ResModule;
					break;
				case "B":
					initEnum = InitContextEnum.AlgoModule;
					break;
				case "C":
					initEnum = InitContextEnum.LevelFactor;
					break;
				default:
					break;
				}
				if (initEnum != null)
					values.remove(initEnum);
			}
		}
		for (InitContextEnum initContextEnum : values) {
			// Each missing item becomes a record with status "B", its enum value as text and its
			// letter; a constant outside the three cases gets an empty modelitem.
			DynamicObject data = BusinessDataServiceHelper.newDynamicObject("invp_init_model");
			data.set("org", orgId);
			data.set("createtime", new Date());
			data.set("creator", RequestContext.get().getCurrUserId());
			data.set("initstatus", "B");
			data.set("inittext", initContextEnum.getValue());
			String modelItem = "";
			switch (initContextEnum) {
			case ResModule:
				modelItem = "A";
				break;
			case AlgoModule:
				modelItem = "B";
				break;
			case LevelFactor:
				modelItem = "C";
				break;
			default:
				break;
			}
			data.set("modelitem", modelItem);
			list.add(data);
		}
		// When every item already exists the list is empty as well, and nothing is saved.
		if (values.isEmpty()) {
			return;
		}
		SaveServiceHelper.save(list.toArray(new DynamicObject[0]));
	}

	/**
	 * 执行组织下的初始化项，并将对应初始化记录置为已完成
	 * 
	 * @param useOrgId  业务组织id
	 * @param ids       初始化记录id集合
	 * @param initEnums 初始化项类型
	 */
	public static void initInvPlanData(long useOrgId, List<Long> ids, List<InitContextEnum> initEnums) {
		// With no record ids or no item types, nothing runs and no status changes.
		if (ids.isEmpty() || initEnums.isEmpty()) {
			return;
		}

		//获取初始化操作需要用到的组织和用户的缓存对象
		DynamicObject org = BusinessDataServiceHelper.loadSingleFromCache(useOrgId, "bos_org");
		Long userId = RequestContext.get().getCurrUserId();
		DynamicObject user = BusinessDataServiceHelper.loadSingleFromCache(userId, "bos_user");

		// 根据枚举量，执行本组织下的初始化操作
		for (InitContextEnum initEnum : initEnums) {
			switch (initEnum) {
			case ResModule:
				// Each name selects one template line from the resource, so this item creates up
				// to four records; the level factor item creates up to three.
				List<String> modelList = Arrays.asList("safestockdata", "avgconsumptiondata", "demandmodeldata",
						"supplymodeldata");
				execInit("invp_model_register", modelList, useOrgId, userId, org, user, null);
				break;

			case AlgoModule: {
				initAlgoModule(useOrgId, userId, org, user);
				break;
			}

			case LevelFactor:

				List<String> cfgList = Arrays.asList("calrulecfg01", "calrulecfg02", "calrulecfg03");
				execInit("invp_calrulecfg", cfgList, useOrgId, userId, org, user, null);
				break;

			default:
				break;
			}
		}
		// The status update runs only after all items finish, so an exception from any item leaves
		// the records in their earlier status. Every given id is set to 'A' with the current user
		// and one shared timestamp, batched on the scm route.
		Timestamp timestamp = new Timestamp(new Date().getTime());
		String updateSql = "update t_invp_initmodel set finitstatus = 'A',fmodifierid = ?, fmodifytime = ? where fid = ?";
		List<Object[]> params = new ArrayList<>(ids.size());
		for (Long id : ids) {
			Object[] p = { userId, timestamp, id };
			params.add(p);
		}
		DB.executeBatch(new DBRoute("scm"), updateSql, params);
		
	}

	/**
	 * 初始化计算规则算法
	 * @param orgId
	 * @param userId
	 * @param org
	 * @param user
	 */
	private static void initAlgoModule(long orgId, Long userId, DynamicObject org, DynamicObject user) {
		// The eleven registers are created first. Their ids, in creation order, go to the config
		// so that its entry row j points at register j. This needs the config template to have no
		// more entry rows than registers created.
		List<String> algoSteps = Arrays.asList("algoregister01", "algoregister02", "algoregister03", "algoregister04",
				"algoregister05", "algoregister06", "algoregister07", "algoregister08", "algoregister09",
				"algoregister10", "algoregister11");
		List<Long> registerIds = execInit("invp_algoregister", algoSteps, orgId, userId, org, user, null);
		execInit("invp_algoconfig", Collections.singletonList("algoconfig"), orgId, userId, org, user, registerIds);
	}

	/**
	 * 执行业务组织下初始化相关单据的保存操作
	 * 
	 * @param entity      要保存的实体名
	 * @param sourceNums  要保存的实体对应的初始化数据的分录名
	 * @param orgId       组织id
	 * @param userId      当前操作用户id
	 * @param org         组织DynamicObject对象
	 * @param user        用户DynamicObject对象
	 * @param registerIds 初始化计算逻辑配置表时需要的注册算法id集合
	 */
	private static List<Long> execInit(String entity, List<String> sourceNums, long orgId, Long userId,
			DynamicObject org, DynamicObject user, List<Long> registerIds) {
		// 初始化相关的数据
		List<String> initResources = getInitResources(sourceNums);
		// Templates come back in resource-file order, not in sourceNums order, so the returned ids
		// follow file order. One id per template is generated up front and used as both id and
		// masterid.
		List<Long> result = new ArrayList<>(initResources.size());
		List<DynamicObject> saveData = new ArrayList<>(initResources.size());
		MainEntityType dt = MetadataServiceHelper.getDataEntityType(entity);
		ORM orm = ORM.create();
		long[] ids = orm.genLongIds(dt, initResources.size());
		// 遍历每一条记录，对数据进行修改
		for (int i = 0; i < initResources.size(); i++) {
			String resources = initResources.get(i);
			// Only the first deserialized object is used. Its clone gets fresh ids, the
			// organization, creator, modifier, times and the control strategy.
			Object[] deserialize = DynamicObjectSerializeUtil.deserialize(resources, dt);
			DynamicObject newData = (DynamicObject) OrmUtils.clone(deserialize[0], dt, true, true);
			Date date = new Date();
			// 设置相关公共字段值
			String strgy = BaseDataServiceHelper.getBdCtrlStrgy(entity, String.valueOf(orgId));
			newData.set("masterid", ids[i]);
			newData.set("org", org);
			newData.set("org_id", orgId);
			newData.set("createorg", org);
			newData.set("createorg_id", orgId);
			newData.set("id", ids[i]);
			newData.set("createtime", date);
			newData.set("modifytime", date);
			newData.set("creator", user);
			newData.set("creator_id", userId);
			newData.set("modifier", user);
			newData.set("modifier_id", userId);
			newData.set("ctrlstrategy", strgy);
			// If the code rule gives a blank number, the template's own number is kept.
			String newNumber = CodeRuleServiceHelper.getNumber(entity, newData, "");
			if (!StringUtils.isBlank(newNumber))
				newData.set("number", newNumber);
			if ("invp_algoconfig".equals(entity) && registerIds != null) {
				DynamicObjectCollection collection = newData.getDynamicObjectCollection("entryentity");
				for (int j = 0; j < collection.size(); j++) {
					DynamicObject entry = collection.get(j);
					entry.set("algorithm", registerIds.get(j));
					entry.set("algorithm_id", registerIds.get(j));
				}
			}
			saveData.add(newData);
			result.add(ids[i]);
		}

		// With no templates found, nothing is saved and an empty id list is returned.
		if (saveData.isEmpty()) {
			return new ArrayList<>();
		}
		OperationResult operationResult = OperationServiceHelper.executeOperate("save", entity, 
				saveData.toArray(new DynamicObject[0]), OperateOption.create());
		// A failed save throws the entity's display name followed by each error or validation
		// message on its own line, so no later step runs.
		if (!operationResult.isSuccess()) {
			StringBuilder tip = new StringBuilder();
			String msg = ResManager.loadKDString("\u751f\u6210\u7684", "InvpInitModelHelper_0", "scmc-invp-formplugin", new Object[0]);
			tip.append(msg).append(saveData.get(0).getDataEntityType().getDisplayName().getLocaleValue())
					.append(":\r\n");
			for (IOperateInfo info : operationResult.getAllErrorOrValidateInfo()) {
				tip.append(info.getMessage()).append("\r\n");
			}
			throw new KDBizException(tip.toString());
		}
		// Algorithm registers and configs are also submitted. Submit errors are logged one by one,
		// and the operation's overall message is thrown.
		if ("invp_algoregister".equals(entity) || "invp_algoconfig".equals(entity)) {
			OperationResult submitResult = OperationServiceHelper.executeOperate("submit", entity,
					saveData.toArray(new DynamicObject[0]), OperateOption.create());
			if (!submitResult.isSuccess()) {
				List<IOperateInfo> submitErrInfos = submitResult.getAllErrorOrValidateInfo();
				submitErrInfos.forEach(info -> logger.error(info.getMessage()));
				throw new KDBizException(submitResult.getMessage());
			}
		}
		return result;
	}

	/**
	 * 获取初始化相关的数据
	 * 
	 * @param sourceNums 要获取数据的实体对应的分录名集合
	 * @return
	 */
	private static List<String> getInitResources(List<String> sourceNums) {
		List<String> sources = new ArrayList<>(4);
		// A missing resource yields an empty list.
		InputStream in = InvpInitModelHelper.class.getResourceAsStream("/quickinit-data");
		if (in == null) {
			return sources;
		}
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in));) {
			String line;
			boolean flag = false;
			// 匹配到的分录名的下一行即为该分录的数据
			while ((line = reader.readLine()) != null) {
				if (flag) {
					sources.add(line);
					flag = false;
					continue;
				}
				if (StringUtils.isBlank(line)) {
					continue;
				}
				if (sourceNums.contains(line)) {
					flag = true;
				}
			}
		} catch (IOException e) {
			// Read errors are only logged, so a partial list may be returned.
			logger.error(InvpInitModelHelper.class.getName() + ":" + e.getMessage());
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				logger.error(InvpInitModelHelper.class.getName() + ":" + e.getMessage());
			}
		}
		return sources;
	}
}
