package kd.scmc.invp.opplugin;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.scmc.invp.validator.InvpQueryRuleSaveValidator;

/**
 * 查询方案设计单据 - 保存操作插件
 *
 */
public class InvpQueryRuleSaveOp extends AbstractOperationServicePlugIn {

    /**
     * Save only registers this validator and does no other handling.
     */
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        e.addValidator(new InvpQueryRuleSaveValidator());
    }
}
