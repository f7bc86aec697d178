/*
 * Edits calculation-rule settings. Each row of "calcruleentry" holds a formula built in the modal
 * "invp_calcruleform" popup from the level factors that belong to the selected plan type. Clicking
 * "calcrule" opens that popup with the row's formula JSON and a tree of enabled factors. The
 * popup's close callback writes the JSON and its readable description back into the current row.
 * When "createorg" or "plantype" changes away from a non-null value, a confirmation is shown. Its
 * callback then either applies the new value and resets the entry, or restores the old value.
 * Changing a row's level factor clears that row's rule.
 */
package kd.scmc.invp.formplugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.tree.TreeNode;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.ConfirmTypes;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.invp.common.consts.CommonConst;
import kd.scmc.invp.common.helper.DataModelHelper;
import kd.scmc.invp.common.helper.FormUtil;
import kd.scmc.invp.common.helper.InvpCalcRuleHelper;
import kd.scmc.invp.common.helper.PlanTypeHelper;

import org.apache.commons.collections4.MapUtils;

/**
 * 计算规则设置.编辑插件。
 * 
 */
public class InvpCalcRuleCfgEditPlugin extends AbstractFormPlugin implements BeforeF7SelectListener {

	/**
	 * 注册监听。
	 * 
	 * @param e
	 *            事件
	 */
	@Override
	public void registerListener(final EventObject e) {
		super.registerListener(e);
		// The click listener on "calcrule" is what lets click open the formula popup.
		this.addClickListeners("calcrule");

		// The F7 listener on "levelfactor" is needed for beforeF7Select to narrow the selectable
		// factors.
		FormUtil.addF7Listener(this, "levelfactor");
	}

	@Override
	public void beforeF7Select(final BeforeF7SelectEvent evt) {
		String fieldKey = evt.getProperty().getName();
		switch (fieldKey) {
		case "levelfactor":
			beforeF7WithLevelFactor(evt);
			break;
		default:
			break;
		}
	}

	// 选择水位因子关联字段之前执行的操作。
	private void beforeF7WithLevelFactor(final BeforeF7SelectEvent evt) {
		IDataModel model = getModel();
		String planType = (String) model.getValue("plantype");
		// Throwing here aborts the lookup and shows the message, so factors cannot be picked
		// before a plan type is set.
		if (null == planType) {
			throw new KDBizException(ResManager.loadKDString("请先选择计划类型。", "InvCalcRuleCfgEditPlugin_1",
					"scmc-invp-form", new Object[0]));
		}
		// Only enabled factors that match the selected plan type's filter are offered.
		QFilter filter = PlanTypeHelper.buildFilter(planType);
		filter.and("enable", "=", Boolean.TRUE);
		evt.addCustomQFilter(filter);
	}

	/**
	 * 处理相应属性变更。
	 * 
	 * @param e
	 *            事件
	 */
	@Override
	public void propertyChanged(final PropertyChangedArgs e) {
		String propertyName = e.getProperty().getName();
		ChangeData[] changeSet = e.getChangeSet();
		// Only the first change-set entry is used, so the row index applies to entry fields such
		// as "levelfactor".
		Object newValue = changeSet[0].getNewValue();
		Object oldValue = changeSet[0].getOldValue();
		int rowIdx = changeSet[0].getRowIndex();

		switch (propertyName) {
		case "createorg":
		case "plantype":
			clearCalcRuleEntry(propertyName, newValue, oldValue);
			break;
		case "calcrule":
			ruleChange(newValue, oldValue);
			break;
		case "levelfactor":
			levelFactorChange(rowIdx);
			break;
		default:
			break;
		}
	}

	private void levelFactorChange(int rowIdx) {
		// The rule, its JSON, its description and "levelfactors" are cleared together, because a
		// rule built from the previous factor no longer fits the row.
		DataModelHelper.clearEntryField(getModel(), rowIdx, "calcrule", "calcrulejson_tag", "calcdesc",
				"levelfactors");
		getView().updateView("calcruleentry", rowIdx);
	}

	// 切换创建组织、计划类型，清除计算规则。
	private void clearCalcRuleEntry(final String propName, final Object newValue, final Object oldValue) {
		if (oldValue != null) {
			// The old and new primary keys and the property name travel as JSON in the confirm's
			// custom value, and confirmCB reads them back.
			Map<Object, Object> confirmInfo = new HashMap<>(16);
			confirmInfo.put(CommonConst.OLD_VALUE, getPkVal(oldValue));
			confirmInfo.put("propName", propName);
			if (newValue != null) {
				// When the new value is null, no NEW_VALUE key is stored, so confirming sets the
				// property to null.
				confirmInfo.put(CommonConst.NEW_VALUE, getPkVal(newValue));
			}

			String msg = ResManager.loadKDString("切换创建组织、计划类型将清除页面的计算规则信息，确认是否继续操作？",
					"InvCalcRuleCfgEditPlugin_0", "scmc-invp-form", new Object[0]);
			// The callback id is the property name, which is how confirmCallBack recognizes
			// "createorg" and "plantype".
			ConfirmCallBackListener callBackListener = new ConfirmCallBackListener(propName, this);
			getView().showConfirm(msg, null, MessageBoxOptions.OKCancel, ConfirmTypes.Default, callBackListener, null,
					SerializationUtils.toJsonString(confirmInfo));
		} else {
			// With no previous value there is nothing to lose, so no confirmation is asked.
			getModel().setValue(propName, newValue);
		}
	}

	private Object getPkVal(Object value) {
		// Base-data values are reduced to their primary key so they can be serialized; other
		// values, such as a plain plan-type string, pass through unchanged.
		if (value instanceof DynamicObject) {
			return ((DynamicObject) value).getPkValue();
		}
		return value;
	}

	private void ruleChange(final Object newValue, final Object oldValue) {
		// Whether the new rule is blank is passed as the condition for clearing
		// "calcrulejson_tag".
		DataModelHelper.clearField(StringUtils.isBlank(newValue), getModel(), "calcrulejson_tag");
	}

	@Override
	public void click(final EventObject evt) {
		super.click(evt);
		IDataModel model = getModel();
		Control control = (Control) evt.getSource();
		String fieldKey = control.getKey();
		switch (fieldKey) {
		case "calcrule":
			clickCalcRule(model, control);
			break;
		default:
			break;
		}
	}

	// 单击计算规则。
	private void clickCalcRule(final IDataModel model, final Control control) {
		// The row comes from the current row of "calcruleentry", and receiveFormula later writes
		// the result back to that same current row.
		int currentRowIndex = control.getModel().getEntryCurrentRowIndex("calcruleentry");
		String rulejson = (String) model.getValue("calcrulejson_tag", currentRowIndex);
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("invp_calcruleform");
		String treejson = buildTreeJson(model);
		showParameter.getCustomParams().put("formula", rulejson);
		showParameter.getCustomParams().put("treenodes", treejson);
		showParameter.getCustomParams().put("functiontypes", null);
		// The close callback id "calcrule" is what closedCallBack dispatches on.
		showParameter.setCloseCallBack(new CloseCallBack(this, "calcrule"));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}

	// 生成供表达式控件使用的树视图数据。
	private String buildTreeJson(final IDataModel model) {
		String planType = (String) model.getValue("plantype");
		DynamicObject levelfactor = (DynamicObject) model.getValue("levelfactor");
		// Building the tree needs both a plan type and a level factor, otherwise the popup is not
		// opened.
		if (null == planType || null == levelfactor) {
			throw new KDBizException(ResManager.loadKDString("请先选择计划类型、水位因子。", "InvCalcRuleCfgEditPlugin_2",
					"scmc-invp-form", new Object[0]));
		}
		// The filter takes the field that belongs to the plan type and requires it to be true, so
		// only factors flagged for that plan type appear.
		QFilter filter = new QFilter(PlanTypeHelper.getFieldName(planType), "=", Boolean.TRUE);
		filter.and("enable", "=", Boolean.TRUE);
		DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("invp_levelfactor",
				"number,name", filter.toArray());
		// Every factor node uses "root" as its parent id. InvpCalcRuleFormPlugin rejects formulas
		// that use "root" as a variable.
		TreeNode root = new TreeNode("", "root", "水位因子");
		root.setIsOpened(true);
		root.setCheckable(false);
		// Node ids come from InvpCalcRuleHelper.getFactorKey on each factor's primary key, and
		// node text is the factor name.
		List<TreeNode> list = Stream.of(dynamicObjects)
				.map(item -> new TreeNode("root", InvpCalcRuleHelper.getFactorKey(item.getPkValue()),
						item.getString("name")))
				.collect(Collectors.toList());
		root.addChildren(list);
		return SerializationUtils.toJsonString(root);
	}

	/**
	 * <p>
	 * 处理弹出界面回传事件，调整单据当前值。
	 * 
	 * @param evt
	 *            事件
	 */
	@Override
	public void closedCallBack(final ClosedCallBackEvent evt) {
		super.closedCallBack(evt);
		String actionId = evt.getActionId();
		String returnData = (String) evt.getReturnData();
		// A popup closed without returned data leaves the row unchanged.
		if (actionId == null || returnData == null) {
			return;
		}
		switch (actionId) {
		case "calcrule":
			receiveFormula(returnData, "calcrulejson_tag", "calcrule");
			break;
		default:
			break;
		}
	}

	/**
	 * <p>
	 * 处理切换创建组织、计划类型的确认框回调。
	 * </p>
	 * 
	 * @param closedEvent
	 *            确认框关闭事件
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public void confirmCallBack(final MessageBoxClosedEvent closedEvent) {
		super.confirmCallBack(closedEvent);
		String callBackId = closedEvent.getCallBackId();
		MessageBoxResult result = closedEvent.getResult();
		String customValue = closedEvent.getCustomVaule();
		switch (callBackId) {
		case "createorg":
		case "plantype":
			confirmCB(result, customValue);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void confirmCB(final MessageBoxResult result, final String customValue) {
		// A confirm without custom data carries no values to apply or restore, so it is ignored.
		if (StringUtils.isBlank(customValue)) {
			return;
		}
		Map<Object, Object> confirmInfo = SerializationUtils.fromJsonString(customValue, Map.class);
		String propName = MapUtils.getString(confirmInfo, "propName");
		if (MessageBoxResult.Yes.equals(result)) {
			Object newValue = confirmInfo.get(CommonConst.NEW_VALUE);
			// The value is set between beginInit and endInit, so the write is applied as
			// initialization rather than as a new user edit.
			getModel().beginInit();
			getModel().setValue(propName, newValue);
			// The rule entry is emptied and one blank row is created, so the form never ends up
			// with zero rule rows.
			getModel().deleteEntryData("calcruleentry");
			getModel().createNewEntryRow("calcruleentry");
			getModel().endInit();
			getView().updateView();
		} else {
			Object oldValue = confirmInfo.get(CommonConst.OLD_VALUE);
			getModel().beginInit();
			// Any other result restores the saved old key, and only that field is refreshed.
			getModel().setValue(propName, oldValue);
			getModel().endInit();
			getView().updateView(propName);
		}
	}

	// 计算规则表达式回传事件接收。
	private void receiveFormula(final String formulaJson, final String formulaFldKey, final String descFldKey) {
		int rowIdx = getModel().getEntryCurrentRowIndex("calcruleentry");
		if (StringUtils.isNotBlank(formulaJson)) {
			// A non-blank formula is parsed as CRFormula to obtain its description. A blank one
			// clears both the JSON and the description fields.
			CRFormula formula = SerializationUtils.fromJsonString(formulaJson, CRFormula.class);
			getModel().setValue(formulaFldKey, formulaJson, rowIdx);
			getModel().setValue(descFldKey, formula.getExprDesc(), rowIdx);
		} else {
			getModel().setValue(formulaFldKey, "", rowIdx);
			getModel().setValue(descFldKey, "", rowIdx);
		}
	}

}
