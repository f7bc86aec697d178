/*
 * Runs the inventory plan calculation form. On new data it presets the org only when the user has
 * query permission on it and it is a control unit in the plan view. Org and plan scheme lookups
 * are narrowed to those plan-view orgs and to audited, enabled schemes created by the chosen org.
 * The "startcalculate" operation is first checked for a required org, scheme and date. Only when
 * it succeeds is the plan run and its log bill opened for viewing.
 */
package kd.scmc.invp.formplugin;

import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.bill.BillOperationStatus;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.HasPermOrgResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.scmc.invp.common.Lang.InvpLang;
import kd.scmc.invp.common.consts.InvpBaseConstants;
import kd.scmc.invp.common.consts.InvpPlanCalConst;
import kd.scmc.invp.common.helper.InvPlanHelper;

/**
 * 功  能：库存计划计算表单插件 <br>
 */
public class InvpPlanCalEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        long userId = RequestContext.get().getCurrUserId();

        HasPermOrgResult result = PermissionServiceHelper.getAllPermOrgs(userId, "15",
                BizAppServiceHelp.getAppIdByAppNumber("invp"), "invp_plancal", InvpBaseConstants.QUERY_PERM_ID);
        List<Long> orgIds = result.getHasPermOrgs();// 有权限的组织

        Set<Long> planViewOrgIds = InvpPlanCalEditPlugin.getOrgIdsByPlanView();
        long orgId = RequestContext.get().getOrgId();

        // A non-empty permission list lets setOrgByPermission decide. With an empty list, the
        // current org is used only when the user holds all-org permission and the org is in the
        // plan view. Otherwise org is left as the model created it.
        if (!orgIds.isEmpty()) {
            setOrgByPermission(orgId, orgIds, planViewOrgIds);
        } else if (result.hasAllOrgPerm() && planViewOrgIds.contains(orgId)) {
            getModel().setValue("org", RequestContext.get().getOrgId());
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 计划方案
        BasedataEdit planProgram = getView().getControl("planscheme");
        if (planProgram != null) {
            planProgram.addBeforeF7SelectListener(this);
        }
        // 组织
        BasedataEdit org = getView().getControl("org");
        if (org != null) {
            org.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);

        String key = e.getProperty().getName();

        if ("org".equals(key)) {
            // The scheme lookup is filtered by createorg equal to the org, so a scheme kept from
            // the previous org would not match. This also runs when afterCreateNewData sets org.
            getModel().setValue("planscheme", null);
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 操作参数
        FormOperate op = (FormOperate) args.getSource();
        String key = op.getOperateKey();

        // Cancelling here stops the operation, so afterDoOperation never sees a failed validation
        // as success.
        if ("startcalculate".equals(key)) {
            validateCalculate(args);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        FormOperate op = (FormOperate) args.getSource();
        String key = op.getOperateKey();

        // executePlan casts the field values without null checks. It relies on validateCalculate
        // having cancelled the operation when any of the three fields is empty.
        if ("startcalculate".equals(key) && args.getOperationResult().isSuccess()) {
            // 开始执行库存计划计算
            executePlan();
        }

    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        Control control = (Control) evt.getSource();
        String key = control.getKey();
        // 界面参数
        ListShowParameter param = (ListShowParameter) evt.getFormShowParameter();
        ListFilterParameter listFilterParameter = param.getListFilterParameter();

        // The allowed id set is queried again each time the lookup opens, so it follows changes to
        // the org structure.
        if ("org".equals(key)) {
            param.setCustomParam("isIncludeAllSub", Boolean.TRUE);

            QFilter idFilter = new QFilter("id", "in", getOrgIdsByPlanView());
            listFilterParameter.getQFilters().add(idFilter);
        } else if ("planscheme".equals(key)) {
            Object org = getModel().getValue("org");
            // A scheme cannot be chosen before an org, because the filter below needs the org's
            // primary key. The lookup is cancelled with a tip instead.
            if (org == null) {
                getView().showTipNotification(InvpLang.plsSelectedValue("invp_plancal", "org"));
                evt.setCancel(true);
            } else {
                // 只显示创建组织为所选组织、已审核且可用的计划方案
                QFilter planFilter = new QFilter("createorg", "=", ((DynamicObject) org).getPkValue());
                planFilter.and(new QFilter("status", "=", InvpBaseConstants.AUDIT));
                planFilter.and(new QFilter("enable", "=", InvpBaseConstants.ON));
                listFilterParameter.getQFilters().add(planFilter);
            }
        }
    }

    private void validateCalculate(BeforeDoOperationEventArgs args) {
        // 取得模型
        IDataModel model = getModel();
        // 校验组织、计划方案和计划日期必录
        Object org = model.getValue("org");
        Object planScheme = model.getValue("planscheme");
        Object planDate = model.getValue("plandate");
        if (org == null || planScheme == null || planDate == null) {
            // Only the first missing field is reported, checked in the order org, scheme, date.
            // For example, with org set but scheme and date empty, the tip names "planscheme".
            String propertyKey = org == null ? "org" : (planScheme == null ? "planscheme" : "plandate");
            getView().showTipNotification(InvpLang.plsSelectedValue("invp_plancal", propertyKey));
            args.setCancel(true);
        }

    }

    /**
     * Collects the orgs that belong to the plan view with the control-unit flag set. The set drops
     * an org that appears in more than one structure row. Try-with-resources closes the DataSet
     * even if reading a row throws.
     */
    private static Set<Long> getOrgIdsByPlanView() {
        Set<Long> idSet = new HashSet<>(16);
        QFilter viewfilter = new QFilter("view", "=", InvpPlanCalConst.PLAN_VIEW_ID);
        viewfilter.and(new QFilter("isctrlunit", "=", Boolean.TRUE));
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("InvpPlanEditPlugin", "bos_org_structure", "org",
                viewfilter.toArray(), null)) {
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                long id = row.getLong("org");
                idSet.add(id);
            }
        }
        return idSet;
    }

    private void setOrgByPermission(long orgId, List<Long> orgIds, Set<Long> planViewOrgIds) {
        // Both tests must pass, otherwise org is cleared so the user has to pick one. For example,
        // if the current org 100 is in orgIds but not in planViewOrgIds, org becomes null.
        if (orgIds.contains(orgId) && planViewOrgIds.contains(orgId)) {
            getModel().setValue("org", RequestContext.get().getOrgId());
        } else {
            getModel().setValue("org", null);
        }
    }

    private void executePlan() {
        IDataModel model = getModel();
        DynamicObject org = (DynamicObject) model.getValue("org");
        DynamicObject invpScheme = (DynamicObject) model.getValue("planscheme");
        Date planDate = (Date) model.getValue("plandate");

        // These three keys are what InvPlanHelper.doInvPlan reads. It returns the id of the plan
        // log that is opened next.
        Map<String, Object> param = new HashMap<>(4);
        param.put("planOrg", org.getPkValue());
        param.put("planDate", planDate);
        param.put("schemeId", invpScheme.getPkValue());

        // 执行计划，返回计划日志
        Object logId = InvPlanHelper.doInvPlan(param);

        // 打开日志信息单据
        showLogForm(logId);
    }

    /**
     * Opens the log bill for logId in view status on a new main tab, so the result can be read but
     * not edited from here.
     */
    private void showLogForm(Object logId) {
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("invp_invplan_log");
        showParameter.setBillStatus(BillOperationStatus.VIEW);
        showParameter.setPkId(logId);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        showParameter.setHasRight(true);
        getView().showForm(showParameter);
    }

}
