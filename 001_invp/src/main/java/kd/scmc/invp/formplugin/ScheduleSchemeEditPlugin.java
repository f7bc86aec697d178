/*
 * Edits a schedule scheme whose organisation and plan scheme are picked under set rules. The
 * organisation picker lists only organisations that are control units in the plan view, found by a
 * query on bos_org_structure each time the set is needed. The plan scheme picker needs an
 * organisation first and lists enabled schemes created by it. For the invp_scheme type, it also
 * requires status C. Changing the organisation clears the plan scheme. A new record drops a
 * default organisation that is outside the plan view set.
 */
package kd.scmc.invp.formplugin;

import java.util.EventObject;
import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.invp.common.Lang.InvpLang;
import kd.scmc.invp.common.consts.InvpPlanCalConst;

/**
 * 排程方案编辑界面
 */
public class ScheduleSchemeEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The keys must match the case labels in beforeF7Select.
        this.addBeforeF7Listener("org", "planscheme");
    }

    /**
     * 添加F7监听
     */
    private void addBeforeF7Listener(String... keys) {
        for (String key : keys) {
            BasedataEdit basedataEdit = this.getControl(key);
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        Object org = this.getModel().getValue("org");
        if (org != null) {
            Set<Long> planViewOrgIds = this.getOrgIdsByPlanView();
            // An empty set or a default organisation outside it both clear the field, so a new
            // record starts with a valid organisation or none.
            if (planViewOrgIds.isEmpty()||!planViewOrgIds.contains(((DynamicObject)org).getPkValue())) {
                this.getModel().setValue("org", null);
            }
        }
    }

    /**
     * F7选择前按组织、方案类型设置列表过滤条件
     *
     * @param evt F7选择事件
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent evt) {
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        ListShowParameter param = (ListShowParameter)evt.getFormShowParameter();
        ListFilterParameter listFilterParameter = param.getListFilterParameter();
        switch (key) {
            case "org":
                // Asks the list to include sub-organisations.
                param.setCustomParam("isIncludeAllSub", Boolean.TRUE);
                // 控制计划视图过滤组织
                QFilter idFilter = new QFilter("id", "in", this.getOrgIdsByPlanView());
                listFilterParameter.getQFilters().add(idFilter);
                break;
            case "planscheme":
                 Object org = this.getModel().getValue("org");
                if (org == null) {
                    // Without an organisation the plan scheme picker is cancelled with a tip
                    // naming the org field.
                    this.getView().showTipNotification(InvpLang.plsSelectedValue("invp_schedule_scheme", "org"));
                    evt.setCancel(true);
                    break;
                }
                // The scheme type decides whether the extra status condition is added.
                listFilterParameter.getQFilters().add(buildF7Filter((String) this.getModel().getValue("schemetype"), ((DynamicObject) org).getPkValue()));
                break;
            default:
                break;
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        super.propertyChanged(e);
        String changeKey = e.getProperty().getName();
        if("org".equals(changeKey)){
            // The plan scheme depends on the organisation, so any change, including clearing it,
            // empties the plan scheme.
            this.getModel().setValue("planscheme",null);
        }
    }

    /**
     * 获取计划视图下作为控制单元的组织
     */
    private Set<Long> getOrgIdsByPlanView(){
        // The set is built fresh on each call, once when a record is created and again each time
        // the organisation picker opens.
        Set<Long> idSet = new HashSet<>(16);
        QFilter viewfilter = new QFilter("view", "=", InvpPlanCalConst.PLAN_VIEW_ID);
        QFilter ctrlfilter = new QFilter("isctrlunit", "=", Boolean.TRUE);
        // try-with-resources closes the DataSet even if reading fails. Rows are limited to the
        // plan view and to control units.
        try (DataSet dataSet = QueryServiceHelper.queryDataSet("InvpPlanEditPlugin", "bos_org_structure", "org,isctrlunit", new QFilter[]{viewfilter,ctrlfilter}, null)) {
            while (dataSet.hasNext()){
                Row row = dataSet.next();
                long id = row.getLong("org");
                // The HashSet keeps each organisation once, even when it appears in several rows.
                idSet.add(id);
            }
        }
        return idSet;
    }


    /**
     * 根据方案类型生成F7过滤条件
     *
     * @param key 方案类型
     * @param orgId 创建组织
     * @return 过滤条件
     */
    private QFilter buildF7Filter(String key, Object orgId) {
        QFilter qFilter = new QFilter("createorg", "=", orgId).and(new QFilter("enable", "=", "1"));
        // For example, type invp_scheme with organisation 100 gives createorg = 100 AND enable =
        // '1' AND status = 'C'. Other types skip the status check.
        if ("invp_scheme".equals(key)) {
            qFilter.and(new QFilter("status", "=", "C"));
        }
        return qFilter;
    }
}
