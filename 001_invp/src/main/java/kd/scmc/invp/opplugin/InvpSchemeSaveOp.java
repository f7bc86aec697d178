/*
 * Save operation for a scheme. It asks the platform to load the demand-type, demand-parameter and
 * supply-parameter entry fields and the plan-to-bill generation fields, then registers
 * InvpSchemeSaveValidator so the validator runs during this save.
 */
package kd.scmc.invp.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.scmc.invp.validator.InvpSchemeSaveValidator;

public class InvpSchemeSaveOp extends AbstractOperationServicePlugIn {
	/**
	 * 添加需要使用的字段
	 * @param e
	 */
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		// 需求类型分录
		e.getFieldKeys().add("demprientry");
		// The column name and sign are sub-fields of the demand-type entry, so they are listed
		// right after their entry key.
		e.getFieldKeys().add("demcolname");
		e.getFieldKeys().add("demcolsign");
		// 需求参数分录
		e.getFieldKeys().add("demandparamentry");
		e.getFieldKeys().add("indemcal");
		// 供应参数分录
		e.getFieldKeys().add("supparamentry");
		e.getFieldKeys().add("insupcal");

		// 根据计划生成单据
		e.getFieldKeys().add("autoput");
		// 目标单据
		e.getFieldKeys().add("targetputbill");
		// 转换规则
		e.getFieldKeys().add("autoputbotp");
	}
	
	/**
	 * 添加校验服务
	 * 
	 * @param e
	 */
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		// A new validator instance is added for each operation, after the base class has handled
		// the event.
		e.addValidator(new InvpSchemeSaveValidator());
	}
}
