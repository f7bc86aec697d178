/*
 * Edit form plugin for a query schema bill that narrows two F7 lists by header values. Query rules
 * are filtered to those sharing the schema's leveldimension, and level factors to records whose
 * plan-type-specific boolean field is true. Either picker is cancelled with a tip when the value
 * it depends on is empty, and changing plantype clears levelfactor.
 */
package kd.scmc.invp.formplugin;

import java.util.EventObject;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.scmc.invp.common.helper.DataModelHelper;
import kd.scmc.invp.common.helper.FormUtil;
import kd.scmc.invp.common.helper.PlanTypeHelper;

public class InvpQuerySchemaEditPlugin extends AbstractBillPlugIn 
	implements BeforeF7SelectListener{
	
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners("plantype");
		
		// Registers this plugin's beforeF7Select for both fields.
		FormUtil.addF7Listener(this, "levelfactor","queryrule");
	}
	
	
	@Override
	public void beforeF7Select(BeforeF7SelectEvent evt) {
		String fieldKey = evt.getProperty().getName();
		ListShowParameter showParameter = (ListShowParameter)evt.getFormShowParameter();
		switch(fieldKey) {
		case "levelfactor":
			beforeF7WithLevelFactor(evt,showParameter);
			return;
		case "queryrule":
			beforeF7WithQueryRule(evt);
			return;
		}
	}
	
	private void beforeF7WithQueryRule(BeforeF7SelectEvent evt) {
		IDataModel model = getModel();
		
		DynamicObject levelDimension = (DynamicObject)model.getValue("leveldimension");
		
		if(null == levelDimension) {
			getView().showTipNotification(ResManager.loadKDString("请先选择库存水位维度。",
					"InvpQuerySchemaEditPlugin_0","scmc-invp-form",new Object[0]));
			
			evt.setCancel(true);
			return;
		}
		
		// For example, if the schema's level dimension has primary key 5, the list shows only
		// rules whose leveldimension equals 5.
		QFilter qFilter = new QFilter("leveldimension","=",levelDimension.getPkValue());
		evt.addCustomQFilter(qFilter);
	}
	
	private void beforeF7WithLevelFactor(BeforeF7SelectEvent evt,ListShowParameter showParameter) {
		IDataModel model = getModel();
		
		String planType = (String)model.getValue("plantype");
		
		if(null == planType) {
			getView().showTipNotification(ResManager.loadKDString("请先录入”计划类型。",
					"InvpQuerySchemaEditPlugin_1","scmc-invp-form",new Object[0]));
			
			evt.setCancel(true);
			return;
		}
		// PlanTypeHelper maps the plan type to a field name, and the list keeps only records where
		// that field is true.
		String fieldName = PlanTypeHelper.getFieldName(planType);
		QFilter qFilter = new QFilter(fieldName,"=",Boolean.TRUE);
		evt.addCustomQFilter(qFilter);
	}
	
	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String propertyName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        int rowIdx = changeSet[0].getRowIndex();
        Object newValue = changeSet[0].getNewValue();
        Object oldValue = changeSet[0].getOldValue();

        switch (propertyName) {
        case "plantype":
        	planTypeChange();
        	break;
        }
        // The whole view is refreshed after any property change, not only plantype.
        getView().updateView();
	}
	
	private void planTypeChange() {
		// levelfactor was chosen under the old plan type's filter, so it is cleared and redrawn.
		DataModelHelper.clearField(getModel(),"levelfactor");
		getView().updateView("levelfactor");
	}
	
	
	
}
