/*
 * Serves one list to two apps by splitting rows on the type field, and limits export to a single
 * selected row. Opened under the mrp app, only type A rows show. Under any other app, rows of type
 * A are hidden. The exportlist and exportlist_expt operations are cancelled unless isSingleSelect
 * approves the current selection.
 */
package kd.scmc.invp.formplugin.list;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

public class InvpInvLevelListPlugin  extends AbstractListPlugin {
	
	@Override
	public void setFilter(SetFilterEvent e) {
		//安全库存
        String appId = this.getView().getFormShowParameter().getAppId();
        // equalsIgnoreCase returns false for a null app id, so a list opened without one takes the
        // non-mrp branch and hides type A rows.
        boolean mrp = "mrp".equalsIgnoreCase(appId);
		if(!mrp) {
			//库存等级
			QFilter filter = new QFilter("type","!=","A");
			e.addCustomQFilter(filter);	
		}else {
			//安全库存等级
			QFilter filter = new QFilter("type","=","A");
			e.addCustomQFilter(filter);	
		}
	}
	
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate operate = (FormOperate) args.getSource();
		String operateKey = operate.getOperateKey();
        this.getView().getFormShowParameter().getAppId();
		// Other operations pass through untouched; only these two export keys are checked.
		if(("exportlist".equals(operateKey) || "exportlist_expt".equals(operateKey) )) {
			if (!isSingleSelect()) {
                args.setCancel(true);
            }
		}
	}
	/**
	 * Returns true only when exactly one row is selected. Zero rows shows the select-a-row tip,
	 * and two or more shows the no-multiple-export tip; both return false, which cancels the
	 * export.
	 */
	public boolean isSingleSelect() {
        // 校验是否选中单条数据
        ListSelectedRowCollection rows = this.getSelectedRows();
        if (rows.size() == 0) {
            this.getView().showTipNotification(ResManager.loadKDString("请先选中一行数据进行引出。", "InventoryLevelListPlugin_0",
                    "mpscmm-msplan-formplugin", new Object[0]));
            return false;
        } else if (rows.size() > 1) {
            this.getView().showTipNotification(
                    ResManager.loadKDString("库存计划不支持多个数据同时引出。", "InventoryLevelListPlugin_1", "mpscmm-msplan-formplugin", new Object[0]));
            return false;
        }
        return true;
    }
}
