/*
 * Registers InvpInvLevelAuditValidator for the available inventory baseline operation. It also
 * adds the type field, so that field is loaded on the data entities the operation handles.
 */
package kd.scmc.invp.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.scmc.invp.validator.InvpInvLevelAuditValidator;

/**
 *  可用库存基准 - 操作插件
 *  
 *
 */
public class InvpInvLevelBaseOp extends AbstractOperationServicePlugIn {
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        e.getFieldKeys().add("type");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new InvpInvLevelAuditValidator());
    }
}
