/*
 * Drives the edit form of a query rule bill. Clicks on the source, match and order field boxes
 * open field-picker or filter forms, and closedCallBack routes each returned value back by action
 * id into a header field or an entry row. Changing the source entity or the level dimension after
 * it already had a value asks for confirmation; the old and new primary keys travel as JSON in the
 * confirm's custom value, and confirmCallBack either applies the new value and rebuilds the
 * entries or restores the old one. Other property changes clear dependent key and match fields so
 * that no stale key outlives its displayed name.
 */
package kd.scmc.invp.formplugin;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.invp.common.Lang.InvpLang;
import kd.scmc.invp.common.consts.CommonConst;
import kd.scmc.invp.common.consts.InvpQueryRuleConst;
import kd.scmc.invp.common.helper.DataModelHelper;
import kd.scmc.invp.common.helper.FormShowHelper;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class InvpQueryRuleEditPlugin extends AbstractBillPlugIn {
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		// Each key registered here has a matching case in click. The same strings return as action
		// ids in closedCallBack.
		this.addClickListeners("srcfield","srcfiltercondition",
				"ldmatchfield","srcmatchfield",
				"orderfield");
	}
	
	@Override
	public void click(EventObject evt) {
		super.click(evt);
		IDataModel model = getModel();
		Control control = ((Control) evt.getSource());
		String fieldKey = control.getKey();
		
		switch(fieldKey) {
		case "srcfield":
			clickSrcField(model);
			break;
		case "srcfiltercondition":
			clickSrcFilterForm(model);
			break;
		case "ldmatchfield":
			clickLevelDimensionMatchField(model);
			break;
		case "srcmatchfield":
			clickSrcMatchField(model);
			break;
		case "orderfield":
			clickOrderField(model);
			break;
		}
		
	}
	
	private void clickSrcField(IDataModel model) {
		DynamicObject entityObj = model.getDataEntity().getDynamicObject("srcentity");
		// Without a source entity there is no entity number to build the column tree from, so the
		// click only shows a tip and opens nothing.
		if(entityObj == null) {
			getView().showTipNotification(ResManager.loadKDString("请先输入来源实体。","InvpQueryRuleEditPlugin_1",
					"scmc-invp-form",new Object[0]));
			return;
		}
		
		String entityNumber = entityObj.getString("number");
		FormShowHelper.showColTreeForm(this, entityNumber, false, "srcfield");

	}
	
	private void clickOrderField(IDataModel model) {
		
		// The current orderentry row index is handed to the picker so that the returned field can
		// be written to that row when the form closes.
		int rowIndex = model.getEntryCurrentRowIndex("orderentry");
		DynamicObject entity = model.getDataEntity().getDynamicObject("srcentity");
		if(entity == null) {
			getView().showTipNotification(ResManager.loadKDString("请先输入来源实体。","InvpQueryRuleEditPlugin_1",
					"scmc-invp-form",new Object[0]));
			return;
		}
		
		String entityNumber = entity.getString("number");		
		FormShowHelper.showColTreeFormWithEntry(this, entityNumber,rowIndex,Boolean.FALSE,"orderfield",null);

	}
	
	private void clickLevelDimensionMatchField(IDataModel model) {
		int rowIdx = model.getEntryCurrentRowIndex("matchentry");
		// The current matchentry row's matchtype decides the tree's contents: either every
		// dimension entry or only those linked to the match group's data object.
		DynamicObject row = model.getEntryRowEntity("matchentry", rowIdx);
		String matchType = row.getString("matchtype");
		
		DynamicObject levelDimension = (DynamicObject)model.getValue("leveldimension");
		if(null == levelDimension) {
			getView().showTipNotification(ResManager.loadKDString("请先选择库存水位维度。","InvpQueryRuleEditPlugin_4",
					"scmc-invp-form",new Object[0]));
			return;
		}
		
		// 校验通过后，加载水位维度的数据
		
		QFilter filter = new QFilter("id", "=", levelDimension.getPkValue());
		String selectProperties = "dimensionname,"+"associationobject";
		// Loads the selected dimension's entry rows from cache, with only the dimension name and
		// the associated object.
		DynamicObject dimension = BusinessDataServiceHelper.loadSingleFromCache("msplan_plan_dimension", selectProperties,
				filter.toArray());
		
		// The root cannot be checked, so only the dimension children are pickable. Each child
		// passes "root" as its first argument, which matches this node's second argument.
		TreeNode root = new TreeNode("","root","水位维度");
		root.setIsOpened(true);
		root.setCheckable(false);
		
		DynamicObjectCollection collection = dimension.getDynamicObjectCollection("entryentity");
		List<DynamicObject> filterCollection = new ArrayList<>(collection.size());
		// Group case: this keeps only the dimension entries whose associationobject number equals
		// the match group's dataobj number. For example, if dataobj is A and the entries are
		// linked to A, B and A, two nodes remain.
		if(InvpQueryRuleConst.MATCH_TYPE_GROUP.equals(matchType)) { // 基础资料组合逻辑
			DynamicObject matchGroup = row.getDynamicObject("matchgroup");
			if(null == matchGroup) {
				getView().showTipNotification(ResManager.loadKDString("请先选择匹配分组。","InvpQueryRuleEditPlugin_2",
						"scmc-invp-form",new Object[0]));
				return;
			}
			DynamicObject dataobj = matchGroup.getDynamicObject("dataobj");
			BasedataProp basedataProp = new BasedataProp();
			basedataProp.setBaseEntityId(dataobj.getString("number"));
			
			String filterEntityType = dataobj.getString("number");
			for(DynamicObject dimensionEntry : collection) {
				if(filterEntityType.equals(dimensionEntry
						.getDynamicObject("associationobject")
						.getString("number"))) {
					filterCollection.add(dimensionEntry);
				}
			}
				
		}else {
			// Any other match type lists every dimension entry. The collection is shared rather
			// than copied, but it is only read below.
			filterCollection = collection;
		}
		
		List<TreeNode> list = new ArrayList<>(filterCollection.size());
		for(DynamicObject item : filterCollection) {
			// Each child's id is the associated object's number. setLdMatchField later compares
			// the returned data against these same numbers to find the display name.
			list.add(new TreeNode("root",
					item.getDynamicObject("associationobject")
					.getString("number"),
					item.getString("dimensionname")));
		}	
		root.addChildren(list);
		
		FormShowHelper.showCustomColTreeFormWithEntry(this, 
				SerializationUtils.toJsonString(root), 
				rowIdx, // matchentry row index
				false,
				"ldmatchfield");
	};
	
	
	private void clickSrcMatchField(IDataModel model) {
		int rowIdx = model.getEntryCurrentRowIndex("matchentry");
		DynamicObject entity = model.getDataEntity().getDynamicObject("srcentity");
		if(entity == null) {
			getView().showTipNotification(ResManager.loadKDString("请先输入来源实体。","InvpQueryRuleEditPlugin_1",
					"scmc-invp-form",new Object[0]));
			return;
		}
		
		String entityNumber = entity.getString("number");
		
		DynamicObject row = model.getEntryRowEntity("matchentry", rowIdx);
		String matchType = row.getString("matchtype");
		// Direct type: the picker gets a BasedataProp whose base entity id is the ldmatchfieldkey
		// chosen earlier, so the level dimension field must already be picked.
		if(InvpQueryRuleConst.MATCH_TYPE_DIR.equals(matchType)) {
			// 实现：库存水位来源实体的基础资料选字段
			String levelDimension = (String)model.getValue("ldmatchfieldkey");
			if (StringUtils.isBlank(levelDimension)) {
				getView().showTipNotification(InvpLang.plsSelectedValue("invp_queryrule", "ldmatchfield"));
				return;
			}
			BasedataProp basedataProp = new BasedataProp();
			basedataProp.setBaseEntityId(levelDimension);
			
			FormShowHelper.showColTreeFormWithEntry(this, entityNumber,rowIdx,Boolean.FALSE,"srcmatchfield",basedataProp);
			
		}else if(InvpQueryRuleConst.MATCH_TYPE_GROUP.equals(matchType)) {
			// 实现：匹配分组字段选字段
			DynamicObject matchGroup = row.getDynamicObject("matchgroup");
			if(null == matchGroup) {
				getView().showTipNotification(ResManager.loadKDString("请先选择匹配分组。","InvpQueryRuleEditPlugin_2",
						"scmc-invp-form",new Object[0]));
				return;
			}
			// Group type: the base entity id comes from the match group's groupobj number. With
			// any other or blank match type, the click opens nothing.
			DynamicObject groupobj = matchGroup.getDynamicObject("groupobj");
			BasedataProp basedataProp = new BasedataProp();
			basedataProp.setBaseEntityId(groupobj.getString("number"));
			
			FormShowHelper.showColTreeFormWithEntry(this, entityNumber,rowIdx,Boolean.FALSE,"srcmatchfield",basedataProp);
		}
		
	}
	
	@Override
	public void closedCallBack(ClosedCallBackEvent evt) {
		super.closedCallBack(evt);

		String actionId = evt.getActionId();
		String returnData = (String)evt.getReturnData();
		// A picker closed without returning a string leaves every field unchanged.
		if(actionId == null || returnData == null) {
			return;
		}
		
		IDataModel dataModel = getModel();
		IPageCache pageCache = getPageCache();
		switch(actionId) {
		// Both the leveldimension and the ldmatchfield action ids resolve through setLdMatchField.
		case "leveldimension":
			setLdMatchField(dataModel,pageCache,returnData,"ldmatchfield","ldmatchfieldkey");
			return;
		case "srcfield":
			// Header fields go through closeCallSetField and entry fields through
			// closeCallSetEntryField. Each call is given a display field and its companion key
			// field.
			FormShowHelper.closeCallSetField(dataModel,pageCache, returnData, "srcfield", "srcfieldkey");
			return;
		case "srcfiltercondition":
			FormShowHelper.closeCallSetFilter(dataModel, pageCache, 
					returnData,
					"srcfiltercondition", "srcfilterjson_tag", "srcfilterformula_tag");
			return;
		case "ldmatchfield":
			setLdMatchField(dataModel,pageCache,returnData,"ldmatchfield","ldmatchfieldkey");
			return;
		case "srcmatchfield":
			FormShowHelper.closeCallSetEntryField(dataModel,pageCache, returnData, "srcmatchfield", "srcmatchfieldkey");
			return;
		case "orderfield":

			FormShowHelper.closeCallSetEntryField(dataModel,pageCache, returnData, "orderfield", "orderfieldkey");
			return;
		}
	}
	
	/**
	 * 设置库存水位字段回调
	 * @param returnData 对象字段key
	 */
	private void setLdMatchField(IDataModel model,IPageCache pageCache,
			String returnData,String ldmatchfield,String ldmatchfieldkey) {
		// 对关联对象编码进行翻译，进而对页面指定参数进行取值
		
		DynamicObject levelDimension = (DynamicObject)model.getValue("leveldimension");
		// Requires leveldimension to be set. clickLevelDimensionMatchField checks this before it
		// opens the tree.
		QFilter filter = new QFilter("id", "=", levelDimension.getPkValue());
		String selectProperties = "dimensionname,"+"associationobject";
		DynamicObject dimension = BusinessDataServiceHelper.loadSingleFromCache("msplan_plan_dimension", selectProperties,
				filter.toArray());
		DynamicObjectCollection collection = dimension.getDynamicObjectCollection("entryentity");
		
		// This is a linear scan where the first entry whose associated object number equals
		// returnData wins; no match leaves the row untouched. For example, if returnData equals
		// the second entry's number, that entry's dimensionname goes to ldmatchfield and its
		// number to ldmatchfieldkey.
		for(DynamicObject dimensionEntry : collection) {
			String number = dimensionEntry.getDynamicObject("associationobject").getString("number");
			String name = dimensionEntry.getString("dimensionname");
			if(returnData.equals(number)) {
				// The target row comes from the page cache key rowIndex, not from the current grid
				// row. A missing or non-numeric value makes parseInt throw.
				String currentRowIndex = pageCache.get("rowIndex");
				int rowIndex = Integer.parseInt(currentRowIndex);
				
				model.setValue(ldmatchfield, name,rowIndex);
				model.setValue(ldmatchfieldkey, number,rowIndex);
				
				break;
			}
		}
		
	}
	
	
	private void clickSrcFilterForm(IDataModel model) {
		
		DynamicObject srcBill = (DynamicObject)model.getValue("srcentity");
		if(srcBill == null) {
			getView().showTipNotification(ResManager.loadKDString("请先输入来源实体。","InvpQueryRuleEditPlugin_1",
					"scmc-invp-form",new Object[0]));
			return;
		}
		String entityNumber = srcBill.getString("number");
						
		// The same srcfilterjson_tag and srcfiltercondition keys are passed to closeCallSetFilter
		// when the filter form returns.
		FormShowHelper.showFilterForm(this, model,entityNumber,
				"srcfilterjson_tag",
				"srcfiltercondition"
				);
	}

	
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		// Only the first change entry is read. The row index matters only to the entry-field
		// handlers.
		String propertyName = e.getProperty().getName();
        ChangeData[] changeSet = e.getChangeSet();
        int rowIdx = changeSet[0].getRowIndex();
        Object newValue = changeSet[0].getNewValue();
        Object oldValue = changeSet[0].getOldValue();

        switch (propertyName) {
        case "srcentity":
        	srcEntityChange(newValue,oldValue);
        	return;
        case "srcfield":
        	srcFieldChange(newValue,oldValue);
        	return;
        case "srcfiltercondition":
        	srcConditionChange(newValue);
        	return;
        case "matchtype":
        	matchTypeChange(newValue, rowIdx);
        	return;
        case "matchgroup":
        	matchGroupChange(newValue,rowIdx);
        	return;
        case "leveldimension":
        	levelDimensionChange(newValue,oldValue);
        	return;
        case "ldmatchfield":
        	levelDimensionFieldChange(newValue,rowIdx);
        	return;
        case "srcmatchfield":
        	srcMatchFieldChange(newValue, rowIdx);
        	return;
        case "orderfield":
        	tgtOrderFieldChange(newValue,rowIdx);
        	return;
        }
        
	}
	
	

	private void srcFieldChange(Object newValue,Object oldValue) {
		// Emptying the displayed field also clears its key. A non-empty value is left alone,
		// because closedCallBack sets both fields together.
		if(ObjectUtils.isEmpty(newValue)) {
			DataModelHelper.clearField(getModel(),"srcfieldkey");
		}
	}
	
	private void srcMatchFieldChange(Object newValue, int rowIdx) {
		if(ObjectUtils.isEmpty(newValue)) {
			DataModelHelper.clearEntryField(getModel(), rowIdx, "srcmatchfieldkey");
		}

	}
	
	private void tgtOrderFieldChange(Object newValue,int rowIdx) {
		if(ObjectUtils.isEmpty(newValue)) {
			DataModelHelper.clearEntryField(getModel(), rowIdx, "orderfieldkey");
		}
	}
	
	/**
	 * srcmatchfield is cleared in every case, because in the direct match type its picker is built
	 * from ldmatchfieldkey.
	 */
	private void levelDimensionFieldChange(Object newValue,int rowIdx) {
		if(ObjectUtils.isEmpty(newValue)) {
			DataModelHelper.clearEntryField(getModel(), rowIdx, "ldmatchfieldkey");
		}
		
		// 无论level dimension field 是否是empty，都清除src match field
		DataModelHelper.clearEntryField(getModel(), rowIdx, "srcmatchfield","srcmatchfieldkey");
		
		getView().updateView("matchentry", rowIdx);
	}
	
	private void matchGroupChange(Object newValue,int rowIdx) {
		String matchType = (String) getModel().getValue("matchtype", rowIdx);
		// The direct match type does not use a group, so a newly set group is cleared again; the
		// first argument is true only when a value was set. Otherwise, match fields picked under
		// the previous group are cleared.
		if(InvpQueryRuleConst.MATCH_TYPE_DIR.equals(matchType)) {
			DataModelHelper.clearEntryField(null != newValue, getModel(), rowIdx, "matchgroup");
		}else {
			DataModelHelper.clearEntryField(getModel(), rowIdx, 
					"ldmatchfield","ldmatchfieldkey",
					"srcmatchfield","srcmatchfieldkey"
					);
		}
		
		getView().updateView("matchentry", rowIdx);
	}
	
	private void srcConditionChange(Object newValue) {
		// The filter JSON and formula tags are cleared only when the condition text is emptied.
		DataModelHelper.clearField(ObjectUtils.isEmpty(newValue), getModel(), "srcfiltercondition",
				"srcfilterjson_tag","srcfilterformula_tag");
	}
	/**
	 * Any match type change invalidates the group and both match fields on that row.
	 */
	private void matchTypeChange(Object newValue,int rowIdx) {
		// 清除匹配分组和匹配字段，更新匹配分录视图
		DataModelHelper.clearEntryField(getModel(), rowIdx, 
				"matchgroup",
				"ldmatchfield","ldmatchfieldkey",
				"srcmatchfield","srcmatchfieldkey");
		
		
		getView().updateView("matchentry", rowIdx);
	}
	
	private void srcEntityChange(Object newValue,Object oldValue) {
		// 切换来源实体，确认后清除来源字段，来源条件，匹配设置，排序设置
		
		if(oldValue != null) {
			
			DynamicObject oldValDym = (DynamicObject) oldValue;
			DynamicObject newValDym = (DynamicObject) newValue;
			
			// Primary keys are stored rather than objects so the map survives JSON in the
			// confirm's custom value. NEW_VALUE is absent when the field was cleared, so a
			// confirmed clear sets null.
			Map<Object, Object> confirmInfo = new HashMap<>(16);
			confirmInfo.put(CommonConst.OLD_VALUE, oldValDym.getPkValue());
			if(newValDym != null) {
				confirmInfo.put(CommonConst.NEW_VALUE, newValDym.getPkValue());
			}
			
			String msg = ResManager.loadKDString("切换来源实体将清除页面的匹配规则，"
					+ "取数优先级，确认是否继续操作？",
					"InvpQueryRuleEditPlugin_3",
					"scmc-invp-form",new Object[0]);
			
			// The callback id srcentity routes the user's answer to srcEntityConfirmCB.
			ConfirmCallBackListener callBackListener = new ConfirmCallBackListener("srcentity", this);
			
			getView().showConfirm(msg, null, 
					MessageBoxOptions.OKCancel, 
					ConfirmTypes.Default, 
					callBackListener, 
					null, 
					SerializationUtils.toJsonString(confirmInfo));
		}else {
			getModel().setValue("srcentity", newValue);
		}
	}
	
	private void levelDimensionChange(Object newValue,Object oldValue) {
		
		// Mirrors srcEntityChange, but it uses its own message and the callback id leveldimension.
		if(oldValue != null) {
			// 字段值有修改，需要做二次确认
			DynamicObject oldValDym = (DynamicObject) oldValue;
			DynamicObject newValDym = (DynamicObject) newValue;
			
			Map<Object, Object> confirmInfo = new HashMap<>(16);
			confirmInfo.put(CommonConst.OLD_VALUE, oldValDym.getPkValue());
			if(newValDym != null) {
				confirmInfo.put(CommonConst.NEW_VALUE, newValDym.getPkValue());
			}
			
			String msg = ResManager.loadKDString("切换库存水位维度将清除页面的匹配规则，确认是否继续操作？",
					"InvpQueryRuleEditPlugin_5",
					"scmc-invp-form",new Object[0]);
			
			ConfirmCallBackListener callBackListener = new ConfirmCallBackListener("leveldimension", this);
			
			getView().showConfirm(msg, null, 
					MessageBoxOptions.OKCancel, 
					ConfirmTypes.Default, 
					callBackListener, 
					null, 
					SerializationUtils.toJsonString(confirmInfo));
			
		}else {
			// leveldimension字段原本无值, 直接设置新值
			getModel().setValue("leveldimension", newValue);
		}
		
	}
	
	@Override
	public void confirmCallBack(MessageBoxClosedEvent closedEvent) {
		super.confirmCallBack(closedEvent);

		String callBackId = closedEvent.getCallBackId();
		MessageBoxResult result = closedEvent.getResult();
		String customValue = closedEvent.getCustomVaule();
		
		switch(callBackId) {
		case "srcentity":
			srcEntityConfirmCB(result, customValue);
			return;
		case "leveldimension":
			levelDimensionConfirmCB(result, customValue);
			return;
		}
		
		
		
	}
	
	private void levelDimensionConfirmCB(MessageBoxResult result, String customValue) {
		
		// A blank custom value carries no keys to apply or restore, so nothing happens.
		if(StringUtils.isBlank(customValue)) {
			return;
		}
		Map<Object, Object> confirmInfo = (Map<Object, Object>)SerializationUtils.fromJsonString(customValue, Map.class);
		
		// Only Yes applies the new key; any other result writes back the old one.
		if(MessageBoxResult.Yes.equals(result)) {
			// 确认后设置新值，清空并重建匹配分录
			
			Object newValue = confirmInfo.get(CommonConst.NEW_VALUE);
			
			// beginInit and endInit wrap the writes so that setting leveldimension does not raise
			// propertyChanged and reopen the confirmation.
			getModel().beginInit();
			
			getModel().setValue("leveldimension", newValue);
			// Match rows refer to the old dimension's fields, so they are deleted and one blank
			// row is created in their place.
			getModel().deleteEntryData("matchentry");getModel().createNewEntryRow("matchentry");
			
			getModel().endInit();
			
			getView().updateView();
			
		}else {
			// 取消时用旧值复写
			
			Object oldValue = confirmInfo.get(CommonConst.OLD_VALUE);
			getModel().beginInit();
			getModel().setValue("leveldimension", oldValue);
			getModel().endInit();
			
			// Only the leveldimension field changed, so only it is refreshed.
			getView().updateView("leveldimension");
		}
	}
	private void srcEntityConfirmCB(MessageBoxResult result,String customValue) {
		if(StringUtils.isBlank(customValue)) {
			return;
		}
		@SuppressWarnings("rawtypes")
		Map<Object, Object> confirmInfo = 
				(Map<Object, Object>)SerializationUtils.fromJsonString(customValue, Map.class);
		// A confirmed switch clears the source field, its key, the condition and both filter tags.
		// It also replaces the match and order entries with one blank row each, since they all
		// named fields of the old entity.
		if(MessageBoxResult.Yes.equals(result)) {
			// 确认后设置新值，清除来源字段，来源条件，重建匹配分录，排序分录
			
			Object newValue = confirmInfo.get(CommonConst.NEW_VALUE);
			
			getModel().beginInit();
			
			getModel().setValue("srcentity", newValue);
			DataModelHelper.clearField(getModel(), "srcfield","srcfieldkey","srcfiltercondition",
					"srcfilterjson_tag","srcfilterformula_tag");
			getModel().deleteEntryData("matchentry");getModel().createNewEntryRow("matchentry");
			getModel().deleteEntryData("orderentry");getModel().createNewEntryRow("orderentry");

			getModel().endInit();
			
			getView().updateView();
			
		}else {
			// 取消时用旧值复写
			
			Object oldValue = confirmInfo.get(CommonConst.OLD_VALUE);
			getModel().beginInit();
			getModel().setValue("srcentity", oldValue);
			getModel().endInit();
			
			getView().updateView("srcentity");
		}
	}

}
