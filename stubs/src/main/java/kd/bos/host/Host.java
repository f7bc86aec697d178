package kd.bos.host;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.runtime.FormView;
import kd.bos.form.runtime.ListView;
import kd.bos.list.ListShowParameter;
import kd.bos.schedule.Scheduler;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * The host: what the platform and its user do from outside the module. It logs a user in to an
 * org, opens forms and lists (then acted on through the returned view), and runs operations.
 */
public final class Host {
    private Host() {
    }

    public static void setUser(long userId) {
        RequestContext.get().setCurrUserId(userId);
    }

    public static void setOrg(long orgId) {
        RequestContext.get().setOrgId(orgId);
    }

    /** Opens a form on new data. */
    public static FormView openForm(String formId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setStatus(OperationStatus.ADDNEW);
        return show(parameter);
    }

    /** Opens a form on a stored record. */
    public static FormView openForm(String formId, Object pkId) {
        BillShowParameter parameter = new BillShowParameter();
        parameter.setFormId(formId);
        parameter.setPkId(pkId);
        parameter.setStatus(OperationStatus.EDIT);
        return show(parameter);
    }

    /** Opens a form as a show parameter says. */
    public static FormView show(FormShowParameter parameter) {
        return FormView.open(parameter, null);
    }

    /** Opens the list of an entity, in an app. */
    public static ListView openList(String formId, String appId) {
        ListShowParameter parameter = new ListShowParameter();
        parameter.setFormId(formId);
        parameter.setBillFormId(formId);
        parameter.setAppId(appId);
        return (ListView) show(parameter);
    }

    /** Runs a stored scheduler job now. */
    public static void runJob(Object jobId) {
        Scheduler.runJob(jobId);
    }

    /** Runs an operation of an entity on stored records. */
    public static OperationResult runOperation(String operationKey, String entity, Object... pkIds) {
        return OperationServiceHelper.executeOperate(operationKey, entity, pkIds, OperateOption.create());
    }
}
