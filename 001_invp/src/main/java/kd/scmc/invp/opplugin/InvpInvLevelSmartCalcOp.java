package kd.scmc.invp.opplugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.scmc.invp.common.helper.InvpSmartCalcHelper;

/**
 * 库存水位信息 - 智能计算操作插件: the server side of the level's {@code smartcalc} operation, whose
 * form plug-in only refreshes the rows afterwards.
 */
public class InvpInvLevelSmartCalcOp extends AbstractOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // Runs inside the operation's transaction, once per selected level.
        for (DynamicObject dataEntity : e.getDataEntities()) {
            // The helper needs every entry field, so the level is loaded in full.
            InvpSmartCalcHelper.calc(BusinessDataServiceHelper.loadSingle(dataEntity.getPkValue(), "invp_invlevel"));
        }
    }
}
