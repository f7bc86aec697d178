/*
 * Checks the formula in "fexpression" before the popup's OK button is allowed to proceed. The
 * formula is parsed, and if validate returns false or parsing throws, an error notification
 * appears and the click is cancelled. A blank formula is accepted as it is.
 */
package kd.scmc.invp.formplugin;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.BeforeClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.formula.FormulaEngine;
import kd.bos.formula.excel.Expr;
import kd.bos.formula.excel.NamedExpr;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.ObjectUtils;

public class InvpCalcRuleFormPlugin extends AbstractFormPlugin {
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		this.addClickListeners("btnok");
	}

	@Override
	public void beforeClick(BeforeClickEvent evt) {
		super.beforeClick(evt);
		Control ctlSource = (Control) evt.getSource();
		String key = ctlSource.getKey();
		if ("btnok".equalsIgnoreCase(key))
			try {
				// Any exception from parsing is treated the same as a formula that validate
				// rejected.
				if (!validate()){
					this.getView().showErrorNotification(ResManager.loadKDString("表达式解析失败，请检查表达式内容是否正确。", "InvpCalcRuleFormPlugin_0", "scmc-invp-form", new Object[0]));
					evt.setCancel(true);
				}
			} catch (Exception e) {
				this.getView().showErrorNotification(ResManager.loadKDString("表达式解析失败，请检查表达式内容是否正确。", "InvpCalcRuleFormPlugin_0", "scmc-invp-form", new Object[0]));
				evt.setCancel(true);
			}
	}

	// 验证计算规则是否正确。
	private boolean validate() {
		IDataModel model = this.getModel();
		String formula = (String) model.getValue("fexpression");
		// A blank expression is accepted, and the caller then clears the stored rule.
		if (StringUtils.isBlank(formula))
			return true;
		Expr expr = FormulaEngine.parseFormula(formula);
		String[] vars = FormulaEngine.extractVariables(formula);
		// A formula is rejected when it has variables and either uses "root", the tree's root node
		// id, or parses as a NamedExpr.
		if (ObjectUtils.isNotEmpty(vars) && (ArrayUtils.contains(vars, "root") || expr instanceof NamedExpr))
			return false;
		return true;
	}
}
