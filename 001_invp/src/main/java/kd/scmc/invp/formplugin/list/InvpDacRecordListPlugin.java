/*
 * List plugin for invp_dac_record records. On filter init it preselects the bizorg organization
 * filter from the current plan view via PlanViewOrgHelper. A click on the schema_name hyperlink
 * opens that record's scheme as an invp_dailyavgcomsumption bill, read-only, on a new main tab.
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

public class InvpDacRecordListPlugin extends AbstractListPlugin {

	@Override
	public void filterContainerInit(FilterContainerInitArgs args) {
		super.filterContainerInit(args);
		List<FilterColumn> commonColumns = args.getFilterContainerInitEvent().getCommonFilterColumns();
		//设置默认组织为当前计划域
		PlanViewOrgHelper.setDefaultOrgItem("invp_dac_record", commonColumns, "bizorg");
	}

	 /**
     * 列表界面监听超链接点击事件
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        super.billListHyperLinkClick(args);
        String fieldName = args.getFieldName();
        if ("schema_name".equals(fieldName)) {
            // Cancelling stops the platform's default hyperlink action so that only the form
            // opened below appears.
            args.setCancel(true);
            BillList billList = (BillList)args.getHyperLinkClickEvent().getSource();
            Object focusRowPkId = billList.getFocusRowPkId();
            // Only the schema field of the focused row is read, looked up by the row's primary
            // key; its value becomes the primary key of the form that opens.
            DynamicObject scheme =
                    QueryServiceHelper.queryOne("invp_dac_record", "schema", new QFilter("id", "=", focusRowPkId).toArray());
            //跳转至计划方案界面
            BillShowParameter showParameter = new BillShowParameter();
            showParameter.setFormId("invp_dailyavgcomsumption");
            showParameter.setPkId(scheme.get("schema"));
            showParameter.setAppId("invp");
            showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // VIEW status opens the scheme read-only, so the click cannot lead to edits.
            showParameter.setStatus(OperationStatus.VIEW);
            this.getView().showForm(showParameter);
        }
    }
}
