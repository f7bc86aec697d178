package kd.bos.entity.plugin;

import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;

/** Stand-in for the platform type of this name: only the members this module calls. */
public abstract class AbstractOperationServicePlugIn {
    public void afterExecuteOperationTransaction(AfterOperationArgs e) {
    }

    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
    }

    public void onAddValidators(AddValidatorsEventArgs e) {
    }

    public void onPreparePropertys(PreparePropertysEventArgs e) {
    }
}
