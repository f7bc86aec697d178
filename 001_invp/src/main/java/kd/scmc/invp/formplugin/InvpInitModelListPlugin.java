/*
 * Extends the list view of invp_init_model records: it limits organization filters to the plan
 * system and runs follow-up work after two operations. filterContainerInit sets a default plan
 * organization. When the user has none, it stores hasPlanOrg=FALSE in the page cache and throws.
 * afterDoOperation reads that flag and throws again on any later operation. After a successful
 * gen_inititem or exec_init, checkUseOrg must find exactly one selected main organization. Only
 * then is InvpInitModelHelper called for that organization, and the list is refreshed.
 */
package kd.scmc.invp.formplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterColumn;
import kd.bos.form.IPageCache;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.invp.business.InvpInitModelHelper;
import kd.scmc.invp.common.enumeration.InitContextEnum;
import kd.scmc.invp.common.helper.PlanViewOrgHelper;

public class InvpInitModelListPlugin extends AbstractListPlugin {

  @Override
  public void filterContainerInit(FilterContainerInitArgs args) {
    super.filterContainerInit(args);
    final List<FilterColumn> commonFilterColumns =
        args.getFilterContainerInitEvent().getCommonFilterColumns();
    // 设置首次填入的计划组织。
    final boolean hasRight =
        PlanViewOrgHelper.setDefaultOrgItem("invp_init_model", commonFilterColumns, "org");
    // The flag is cached because the exception here alone does not stop later operations;
    // afterDoOperation checks it and refuses to continue.
    if (!hasRight) {
      // 缓存变量值
      final IPageCache pageCache = this.getView().getPageCache();
      pageCache.put("hasPlanOrg", "FALSE");
      throw new KDBizException(
          ResManager.loadKDString("当前用户没有可使用的计划组织，请联系系统管理员进行授权。",
              "InvpInitModelListPlugin_4", "scmc-invp-formplugin", new Object[0]));
    }
  }

  @Override
  public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
    super.filterContainerBeforeF7Select(args);
    final String field = args.getFieldName();
    // Any filter field whose name contains "org" is limited to organization ids within the plan
    // system.
    if (field != null && field.contains("org")) {
      // 获取计划体系下的组织。
      final Set<Long> orgIds = InvpInitModelHelper.getOrgIdsByPlanView();

      final QFilter orgFilter = new QFilter("id", QCP.in, orgIds);
      args.addCustomQFilter(orgFilter);
    }
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs e) {
    super.afterDoOperation(e);

    // 缓存变量值
    final IPageCache pageCache = this.getView().getPageCache();
    final String hasPlanOrg = pageCache.get("hasPlanOrg");
    if ("FALSE".equals(hasPlanOrg)) {
      throw new KDBizException(
          ResManager.loadKDString("当前用户没有可使用的计划组织，请联系系统管理员进行授权。",
              "InvpInitModelListPlugin_4", "scmc-invp-formplugin", new Object[0]));
    }

    // 检查数据逻辑。
    final String key = e.getOperateKey();
    final IListView listView = (IListView) this.getView();
    final List<Long> selectedMainOrgIds = listView.getSelectedMainOrgIds();

    // Each operation acts only if it succeeded. In both branches checkUseOrg is only evaluated
    // after success, so its tip appears only when the operation itself went through.
    if (StringUtils.equalsIgnoreCase(key, "gen_inititem") && e.getOperationResult().isSuccess()) {
      if (this.checkUseOrg(selectedMainOrgIds)) {
        this.generateConfigItem();
      }
    } else if (StringUtils.equalsIgnoreCase(key, "exec_init") && e.getOperationResult().isSuccess()
        && this.checkUseOrg(selectedMainOrgIds)) {
      this.execInit();
    }
  }

  /**
   * 根据选择的行进行具体的初始化操作。
   */
  private void execInit() {
    // Sorts the selected records into already-built and to-build. For example, take one row with
    // modelitem A and initstatus A, and one with modelitem B and another status. The first row's
    // id is removed from ids and its name is added to msg. The second adds AlgoModule to
    // initEnums. A row with an unknown modelitem is neither removed nor added to initEnums, so its
    // id stays in ids.
    final IListView listView = (IListView) this.getView();
    final ListSelectedRowCollection selectedRows = listView.getSelectedRows();
    final StringBuilder msg = new StringBuilder();
    // 获取选择的初始化配置。
    final List<Long> ids = this.getPkValues(selectedRows);

    final QFilter qFilter = new QFilter("id", QCP.in, ids);
    final List<InitContextEnum> initEnums = new ArrayList<>(ids.size());
    try (final DataSet dataSet =
        QueryServiceHelper.queryDataSet(this.getClass().getName(), "invp_init_model",
            "id,modelitem,initstatus", new QFilter[] {qFilter}, null)) {
      while (dataSet.hasNext()) {
        final Row row = dataSet.next();
        // 获取到项目搭建类型。
        final String initType = row.getString("modelitem");
        final String initStatus = row.getString("initstatus");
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
        if (StringUtils.equals(initStatus, "A") && initEnum != null) {
          if (msg.length() > 0) {
            msg.append('、');
          }
          msg.append(initEnum.getName());
          // 从初始化集合中移除信息。
          final Long queryId = row.getLong("id");
          // queryId is a Long, so remove(Object) drops the matching id value rather than an
          // element at an index.
          ids.remove(queryId);
        } else {
          if (initEnum != null) {
            initEnums.add(initEnum);
          }
        }

      }
    }
    // 将id加入到缓存中。
    this.getPageCache().put("init_ids", SerializationUtils.toJsonString(ids));

    if (msg.length() > 0) {
      msg.append(ResManager.loadKDString("搭建已完成，不再重复搭建。", "InvpInitModelListPlugin_1",
          "scmc-invp-form", new Object[0]));
    }
    final List<Long> selectedMainOrgIds = listView.getSelectedMainOrgIds();
    // Only the first selected organization is used; checkUseOrg has already ensured there is
    // exactly one.
    if (!selectedMainOrgIds.isEmpty()) {
      // 进行数据初始化配置。
      final Long useOrgId = selectedMainOrgIds.get(0);
      InvpInitModelHelper.initInvPlanData(useOrgId, ids, initEnums);
    }

    this.getView().invokeOperation("refresh");

    final String tip = ResManager.loadKDString("搭建成功。", "InvpInitModelListPlugin_3",
        "scmc-invp-formplugin", new Object[0]);
    final StringBuilder sb = new StringBuilder();
    for (final InitContextEnum initEnum : initEnums) {
      sb.append(initEnum.getName()).append(tip).append("\r\n");
    }
    // If nothing new was built, only the already-built message is shown as a tip. Otherwise one
    // success line per built item is followed by that message.
    if (sb.length() == 0) {
      this.getView().showTipNotification(msg.toString());
    } else {
      if (msg.length() > 0) {
        sb.append(msg);
      }
      this.getView().showSuccessNotification(sb.toString());
    }


  }

  /**
   * Each selected row's primary key is cast to Long, in selection order.
   */
  private List<Long> getPkValues(ListSelectedRowCollection selectedRows) {

    final List<Long> ids = new ArrayList<>(selectedRows.size());
    for (final ListSelectedRow selectedRow : selectedRows) {

      final Long id = (Long) selectedRow.getPrimaryKeyValue();
      ids.add(id);
    }

    return ids;
  }

  /**
   * 生成配置项。
   */
  private void generateConfigItem() {

    final IListView listView = (IListView) this.getView();
    final List<Long> selectedMainOrgIds = listView.getSelectedMainOrgIds();

    if (!selectedMainOrgIds.isEmpty()) {
      // 进行数据初始化配置。
      InvpInitModelHelper.initConfigData(selectedMainOrgIds.get(0));
      this.getView().invokeOperation("refresh");
    }
  }

  /**
   * 检查使用的组织是否合理
   *
   * @param selectedMainOrgIds 选择的组织
   * @return true 组织合法
   */
  private boolean checkUseOrg(List<Long> selectedMainOrgIds) {

    if (selectedMainOrgIds.isEmpty()) {
      this.getView().showTipNotification(ResManager.loadKDString("请选择计划组织。",
          "InvpInitModelListPlugin_0", "scmc-invp-form", new Object[0]));
      return false;
    }

    if (selectedMainOrgIds.size() > 1) {
      this.getView().showTipNotification(
          ResManager.loadKDString("只能选择一个计划组织进行操作。", "InvpInitModelListPlugin_2",
              "scmc-invp-form", new Object[0]));
      return false;
    }

    return true;
  }
}
