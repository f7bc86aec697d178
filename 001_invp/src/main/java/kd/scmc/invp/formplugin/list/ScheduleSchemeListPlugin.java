/*
 * List plugin for schedule schemes. It defaults the org filter to the plan view through
 * PlanViewOrgHelper. Organization F7 pickers are limited to the ids from
 * InvpInitModelHelper.getOrgIdsByPlanView. A click on schemejob_number opens the linked sch_job.
 * After a successful queryschemetask operation, it shows the sch_schedule plans tied to the
 * selected schemes. That last path runs two queries, from schemes to job ids and then from job ids
 * to schedule ids. It then opens a filtered tree list, or shows a tip when nothing matches.
 */
package kd.scmc.invp.formplugin.list;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.bill.BillShowParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.field.events.BeforeFilterF7SelectEvent;
import kd.bos.list.BillList;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.invp.business.InvpInitModelHelper;
import kd.scmc.invp.common.helper.PlanViewOrgHelper;

/**
 * 调度方案列表插件
 *
 */
public class ScheduleSchemeListPlugin extends AbstractListPlugin {

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
       	// 获取公共过滤项
        List<FilterColumn> commonColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        // 设置默认组织为当前计划域
        PlanViewOrgHelper.setDefaultOrgItem("invp_schedule_scheme", commonColumns, "org");
    }
    
	/**
     * 组织过滤项的F7只显示计划视图内的组织
     */
    @Override
    public void filterContainerBeforeF7Select(BeforeFilterF7SelectEvent args) {
        super.filterContainerBeforeF7Select(args);
        String field = args.getFieldName();
        // Every filter field whose name contains org is restricted, not only one named org, so
        // each organization-like picker offers only plan-view organizations; a null field name is
        // skipped.
        if (field != null && field.contains("org")) {
        	Set<Long> orgIds = InvpInitModelHelper.getOrgIdsByPlanView();
			QFilter orgFilter = new QFilter("id", QCP.in, orgIds);
			args.addCustomQFilter(orgFilter);
        }

    }
    
    /**
     * 列表界面监听超链接点击事件
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        if ("schemejob_number".equals(fieldName)) {
            // The default hyperlink action is cancelled so that only the job form below opens.
            args.setCancel(true);
            Object currentRowPk = ((BillList)args.getHyperLinkClickEvent().getSource()).getFocusRowPkId();
            DynamicObject schemeJob =
                    QueryServiceHelper.queryOne("invp_schedule_scheme", "schemejob", new QFilter("id", "=", currentRowPk).toArray());
            
            // No status is set here, so the job form opens in the default status of
            // BillShowParameter on a new main tab.
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("sch_job");
            showParameter.setAppId("invp");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            showParameter.setPkId(schemeJob.get("schemejob"));
            this.getView().showForm(showParameter);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String opKey = args.getOperateKey();
        // The task list is shown only when the operation reports success; the selected rows are
        // read from the list at that point.
        if ("queryschemetask".equals(opKey) && args.getOperationResult().isSuccess()) {
            ListSelectedRowCollection selectedRows = this.getSelectedRows();
            showSchemeTaskForm(selectedRows.getPrimaryKeyValues());
        }
    }

    /***
     * 显示关联的计划任务清单
     * @param selectedRowIds 选中的行Ids
     */
    private void showSchemeTaskForm(Object[] selectedRowIds) {
        // Maps each selected scheme to its job id. The set stores a shared job once when several
        // schemes point to it.
        DynamicObjectCollection selectedDatas = QueryServiceHelper.query("invp_schedule_scheme", "id, schemejob.id as schemejobid", new QFilter("id", QCP.in,selectedRowIds).toArray());
        Set<Object> schemeJobIds = new HashSet<Object>(selectedDatas.size());
        for (DynamicObject selectedRow : selectedDatas) {
            schemeJobIds.add(selectedRow.get("schemejobid"));
        }
        // Finds schedule plans with an entry whose jobnumber is one of those jobs; the set keeps
        // each schedule id once.
        DynamicObjectCollection schemeTasks = QueryServiceHelper.query("sch_schedule", "id", new QFilter("entryentity.jobnumber.id", QCP.in, schemeJobIds).toArray());
        Set<Object> schemeTaskIds = new HashSet<Object>(schemeTasks.size());
        for (DynamicObject schemeTask : schemeTasks) {
            schemeTaskIds.add(schemeTask.get("id"));
        }
        // When no schedule references the jobs, a tip is shown and no list opens.
        if (schemeTaskIds.isEmpty()) {
            this.getView().showTipNotification(ResManager.loadKDString("没有关联的调度计划。", "ScheduleSchemeListPlugin_0", "scmc-invp-form", new Object[0]));
            return;
        }
        ListShowParameter showParameter = new ListShowParameter();
        // A bos_treelist form shows sch_schedule bills, with its list filter preset to exactly the
        // found schedule ids.
        showParameter.setFormId("bos_treelist");
        showParameter.setBillFormId("sch_schedule");
        showParameter.setAppId("invp");
        showParameter.getListFilterParameter().setFilter(new QFilter("id", QCP.in, schemeTaskIds));
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        this.getView().showForm(showParameter);
    }
}
