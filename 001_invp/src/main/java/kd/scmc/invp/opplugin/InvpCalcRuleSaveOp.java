/*
 * Before the save transaction runs, rebuilds the levelfactors collection of every calcruleentry
 * row from the row's stored formula. The JSON in calcrulejson_tag is deserialized into a
 * CRFormula. Its expression's variables are extracted, and each variable is mapped to a factor id
 * through InvpCalcRuleHelper.
 */
package kd.scmc.invp.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.botp.CRFormula;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.formula.FormulaEngine;
import kd.scmc.invp.common.helper.InvpCalcRuleHelper;

public class InvpCalcRuleSaveOp extends AbstractOperationServicePlugIn {
	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		super.beginOperationTransaction(e);
		for (DynamicObject dataEntity : e.getDataEntities()) {
			parseLevelFactors(dataEntity);
		}

	}

	private void parseLevelFactors(DynamicObject dataEntity) {
		DynamicObjectCollection rows = dataEntity.getDynamicObjectCollection("calcruleentry");
		for (DynamicObject row : rows) {
			String json = row.getString("calcrulejson_tag");
			// Rows with a blank formula keep their existing levelfactors unchanged.
			if (StringUtils.isBlank(json)) {
				continue;
			}
			DynamicObjectCollection factors = row.getDynamicObjectCollection("levelfactors");
			// 参数解析
			CRFormula formulaObj = SerializationUtils.fromJsonString(json, CRFormula.class);
			String[] vars = FormulaEngine.extractVariables(formulaObj.getExpression());
			// A fresh collection replaces the old one, so factors no longer referenced by the
			// expression are dropped.
			DynamicObjectCollection newFactors = new DynamicObjectCollection();
			for (String var : vars) {
				// 解析多个变量
				Long factorId = InvpCalcRuleHelper.getFactorId(var);
				// The new items take the existing collection's type, so they fit the levelfactors
				// property they are set into.
				DynamicObject factor = new DynamicObject(factors.getDynamicObjectType());
				factor.set("fbasedataId", factorId);
				newFactors.add(factor);
			}
			// 将解析到的要素放入到levelfactors
			row.set("levelfactors", newFactors);
		}

	}

}
