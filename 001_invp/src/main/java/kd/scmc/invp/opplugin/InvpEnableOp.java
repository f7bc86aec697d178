/*
 * Adds InvpEnableValidator to the enable operation's validator list, after whatever the base class
 * registers.
 */
package kd.scmc.invp.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.scmc.invp.validator.InvpEnableValidator;

public class InvpEnableOp extends AbstractOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.getValidators().add(new InvpEnableValidator());
    }

}
