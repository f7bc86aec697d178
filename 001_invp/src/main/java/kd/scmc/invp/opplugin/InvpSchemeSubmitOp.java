/*
 * Submit operation for the same scheme. It loads the same entry and bill-generation fields as the
 * save operation, plus the output-options entry, and registers the same InvpSchemeSaveValidator,
 * so submitting repeats the save-time checks.
 */
package kd.scmc.invp.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.scmc.invp.validator.InvpSchemeSaveValidator;

public class InvpSchemeSubmitOp extends AbstractOperationServicePlugIn {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {

		// Entry keys come first and their sub-fields follow, in the same order as in the save
		// operation.
		e.getFieldKeys().add("demprientry");

		e.getFieldKeys().add("demcolname");
		e.getFieldKeys().add("demcolsign");

		e.getFieldKeys().add("demandparamentry");
		e.getFieldKeys().add("indemcal");

		e.getFieldKeys().add("supparamentry");
		e.getFieldKeys().add("insupcal");

		// 输出选项
		e.getFieldKeys().add("outputparamentry");

		// 根据计划生成单据
		e.getFieldKeys().add("autoput");
		// 目标单据
		e.getFieldKeys().add("targetputbill");
		// 转换规则
		e.getFieldKeys().add("autoputbotp");
	}

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		// The save validator is reused here, so any change to it affects submit as well.
		e.addValidator(new InvpSchemeSaveValidator());
	}
}
