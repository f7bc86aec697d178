/*
 * Registers InvpLevelFactorSaveValidator as the only validator this plugin adds to the level
 * factor save.
 */
package kd.scmc.invp.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.scmc.invp.validator.InvpLevelFactorSaveValidator;

/**
 *缓存参数设计-保存操作插件
 *
 */

public class InvpLevelFactorSaveOp extends AbstractOperationServicePlugIn{
	
	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		e.addValidator(new InvpLevelFactorSaveValidator());
	 }

}
