/*
 * Maintains the factor rows of a level factor record. Ticking one of four plan-type checkboxes
 * adds one row per related entity for that plan type, and unticking deletes every row of that plan
 * type. The relfield button opens a field picker for the current row's related entity. The close
 * callback writes the choice into relfield and relfieldkey, and clearing relfield later empties
 * relfieldkey as well.
 */
package kd.scmc.invp.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.IPageCache;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.scmc.invp.common.Lang.InvpLang;
import kd.scmc.invp.common.consts.InvpLevelFactorConst;
import kd.scmc.invp.common.helper.DataModelHelper;
import kd.scmc.invp.common.helper.FormShowHelper;
import kd.scmc.invp.common.helper.PlanTypeHelper;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 水位因子编辑页面插件
 *
 */
public class InvpLevelFactorEditPlugin extends AbstractBasePlugIn {

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Only relfield gets a click listener, so click and closedCallBack handle just that key.
		addClickListeners("relfield");
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		Control control = (Control) evt.getSource();
		String fieldKey = control.getKey();
		switch (fieldKey) {
			case "relfield":
				clickRelField();
				break;
			default:break;
		}
	}

	private void clickRelField() {
		// Opens the field picker for the entity chosen on the current row. A row with no related
		// entity gets a tip instead.
		int rowIdx = getModel().getEntryCurrentRowIndex("entryentity");
		DynamicObject relentity = (DynamicObject) getModel().getValue("relentity", rowIdx);
		if (relentity == null) {
			getView().showTipNotification(InvpLang.plsSelectedValue("invp_levelfactor", "relentity"));
			return;
		}
		// The action id "relfield" passed here is matched in closedCallBack when the picker
		// closes.
		FormShowHelper.showColTreeFormWithEntry(this, relentity.getString("number"), rowIdx, false, "relfield", null);
	}

	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		String actionId = evt.getActionId();
		String returnData = (String) evt.getReturnData();
		IDataModel dataModel = this.getModel();
		IPageCache pageCache = this.getPageCache();
		// A picker closed without a selection returns null data and leaves the row unchanged.
		if (actionId == null || returnData == null) {
			return;
		}
		switch (actionId) {
			case "relfield":
				// Writes the returned field into the current row's display and key fields through
				// the page cache.
				FormShowHelper.closeCallSetEntryField(dataModel, pageCache, returnData, "relfield", "relfieldkey");
				break;
			default: break;
		}
	}
	
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propertyName = e.getProperty().getName();
		ChangeData[] changeSet = e.getChangeSet();
		int rowIdx = changeSet[0].getRowIndex();
		Object newValue = changeSet[0].getNewValue();
		switch (propertyName) {
			case "relfield":relFieldChange(newValue, rowIdx);break;
			case "isreorderpoint":
			case "ismaxandmin":
			case "isbalanceinv":
			case "isfixedperiod":
				mainPlanTypeChange(propertyName, newValue);
				break;
			default: break;
		}
	}

	private void mainPlanTypeChange(String propertyName, Object newValue) {
		// Each checkbox maps to one plan type through PlanTypeHelper.
		String planType = PlanTypeHelper.findPlanType(propertyName);
		if ((boolean)newValue) {
			// Rows are created in one batch, one per RELENTITY_ARRAY element, and the returned
			// indexes pair each new row with its entity by position.
			int[] rowIdxs = getModel().batchCreateNewEntryRow("entryentity", InvpLevelFactorConst.RELENTITY_ARRAY.length);
			for (int i = 0; i < InvpLevelFactorConst.RELENTITY_ARRAY.length; i++) {
				String entity = InvpLevelFactorConst.RELENTITY_ARRAY[i];
				int rowIdx = rowIdxs[i];
				getModel().setValue("plantype", planType, rowIdx);
				getModel().setValue("relentity", entity, rowIdx);
			}
		} else {
			List<Integer> rowIdxList = new ArrayList<>(2);
			DynamicObjectCollection rows = getModel().getEntryEntity("entryentity");
			for (int i = 0; i < rows.size(); i++) {
				DynamicObject row = rows.get(i);
				// Matching rows are collected by index first and then deleted in one call, so the
				// deletions do not shift the indexes still being scanned.
				if (planType.equals(row.getString("plantype"))) {
					rowIdxList.add(i);
				}
			}
			if (!rowIdxList.isEmpty()) {
				getModel().deleteEntryRows("entryentity", ArrayUtils.toPrimitive(rowIdxList.toArray(new Integer[0])));
			}
		}
	}

	private void relFieldChange(Object newValue, int rowIdx) {
		if (ObjectUtils.isEmpty(newValue)) {
			// With relfield empty, the stored key would point at a field no longer shown, so it is
			// cleared too.
			DataModelHelper.clearEntryField(getModel(), rowIdx, new String[]{"relfieldkey"});
		}
	}
}
