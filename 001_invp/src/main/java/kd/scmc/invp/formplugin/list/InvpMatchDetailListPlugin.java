/*
 * List plugin for invp_match_detail records. On filter init the planorg organization filter
 * defaults to the current plan view through PlanViewOrgHelper. Clicking the planscheme_number
 * hyperlink opens the row's plan scheme as an invp_scheme bill in view mode on a new main tab,
 * replacing the default link action.
 */
package kd.scmc.invp.formplugin.list;

import java.util.List;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.filter.FilterColumn;
import kd.bos.form.ShowType;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.list.BillList;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.scmc.invp.common.helper.PlanViewOrgHelper;

public class InvpMatchDetailListPlugin extends AbstractListPlugin{
	
	@Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
       	// 获取公共过滤项
        List<FilterColumn> commonColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
        // 设置默认组织为当前计划域
        PlanViewOrgHelper.setDefaultOrgItem("invp_match_detail", commonColumns, "planorg");
    }
	
	/**
     * 列表界面监听超链接点击事件
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        if ("planscheme_number".equals(fieldName)) {
            // Cancelling the event suppresses the platform's own hyperlink handling, leaving only
            // the form opened below.
            args.setCancel(true);
            BillList billList = (BillList)args.getHyperLinkClickEvent().getSource();
            Object focusRowPkId = billList.getFocusRowPkId();

            // Only the planscheme field is queried for the focused row's primary key; that value
            // is the primary key of the scheme to open.
            DynamicObject scheme =
                    QueryServiceHelper.queryOne("invp_match_detail", "planscheme", new QFilter("id", "=", focusRowPkId).toArray());
            //跳转至计划方案界面
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("invp_scheme");
            showParameter.setPkId(scheme.get("planscheme"));
            showParameter.setAppId("invp");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // Opening in VIEW status shows the plan scheme read-only, so it cannot be edited from
            // this list.
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().showForm(showParameter);
        }
    }
}
