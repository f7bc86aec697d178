/*
 * Dialog plugin for editing a filter condition on a business entity passed in by number. After
 * data binding it loads that entity's filter columns into the filter grid, then restores any
 * previous condition passed in as JSON. Pressing OK serializes the grid's condition back to JSON
 * and returns it to the parent together with the row and number the dialog was opened with, so the
 * parent can store it against that row.
 */
package kd.scmc.invp.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityTypeUtil;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.FilterGrid;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * 筛选条件设置
 * */
public class ConditionSetupEditPlugin extends AbstractBillPlugIn {
	protected static final String FILTERGRIDAP = "filtergridap";
	private static final String BTNOK = "btnok";
	
	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		FormShowParameter parameter = this.getView().getFormShowParameter();
		Map<String, Object> parameterParams = parameter.getCustomParams();
		String filter = (String)parameterParams.get("filter");//已有的筛选条件，作为默认值
		String number = (String)parameterParams.get("number");//业务实体number
		// Without an entity number the grid is left unconfigured and no previous filter is loaded.
		if(StringUtils.isNotEmpty(number)){
			FilterGrid filterGrid = this.getView().getControl(FILTERGRIDAP);
			// Columns must be set and the grid cleared to an empty condition before the previous
			// filter is applied; in the other order the empty condition would replace the restored
			// one.
			setFilterByDestBillType(number, filterGrid);
			if(StringUtils.isNotEmpty(filter)) {
				FilterCondition filterCondition = SerializationUtils.fromJsonString(filter,FilterCondition.class);
				filterGrid.SetValue(filterCondition);
				filterGrid.getFilterGridState();
			}
			
			this.getView().updateView(FILTERGRIDAP);
		}
	}
	
	@Override
	public void registerListener(EventObject e) {
		this.addClickListeners(BTNOK);
	}
	
	@Override
	public void click(EventObject evt) {
		Control btn = (Control)evt.getSource();
		Map<String, Object> params = new HashMap<>(16);
		String key = btn.getKey();
		if (BTNOK.equals(key)) {
			FilterGrid filterGrid = this.getView().getControl(FILTERGRIDAP);
			FilterGrid.FilterGridState filterGridState = filterGrid.getFilterGridState();
           String filter = SerializationUtils.toJsonString(filterGridState.getFilterCondition());
           FormShowParameter parameter = this.getView().getFormShowParameter();
           Map<String, Object> parameterParams = parameter.getCustomParams();
           // The opener must pass row as an Integer; a missing row makes this unboxing throw a
           // NullPointerException.
           int row = (int) parameterParams.get("row");
           String number = (String)parameterParams.get("number");
			params.put("filter", filter);
			params.put("row", row);//返回当前行信息给主界面
			params.put("number", number);
			this.getView().returnDataToParent(params);
			this.getView().close();
		}
	}
	

	private void setFilterByDestBillType(String number, FilterGrid filterGrid) {
		if(number == null || filterGrid == null) {
			return ;
		}
		//业务单据
		MainEntityType mainEntityType = MetadataServiceHelper.getDataEntityType(number);
		//过滤字段信息
		List<Map<String, Object>> cols = EntityTypeUtil.getInstance().getFilterColumns(mainEntityType);
		// The grid is bound to the entity by its metadata name, the same type the column list was
		// built from.
		filterGrid.setEntityNumber(mainEntityType.getName());
		filterGrid.setFilterColumns(cols);
		filterGrid.SetValue(new FilterCondition());
					
	}
}
