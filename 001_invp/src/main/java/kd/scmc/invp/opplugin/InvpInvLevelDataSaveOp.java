/*
 * Ensures createorg and ctrlstrategy are loaded on the entities being saved, and registers
 * InvpInvLevelDataSaveValidator, so those fields are present when the save is validated.
 */
package kd.scmc.invp.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.scmc.invp.validator.InvpInvLevelDataSaveValidator;

/**
 *	可用库存基准数据 - 保存操作插件
 *  
 *
 */
public class InvpInvLevelDataSaveOp extends AbstractOperationServicePlugIn  {
	
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		e.getFieldKeys().add("createorg");
		e.getFieldKeys().add("ctrlstrategy");
	}
	
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new InvpInvLevelDataSaveValidator());
    }
}
