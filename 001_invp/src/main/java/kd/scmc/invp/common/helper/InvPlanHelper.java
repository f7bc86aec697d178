/*
 * Static helpers for the inventory planning module: they start a plan run, turn exceptions and
 * bill-operation results into readable text, run a bill operation in its own transaction, and
 * build row lookup maps and keys. doBillOperation reports failures through getBillOperateErrorMsg,
 * which uses getOperateErrorMsg to group messages by bill id. When the operation throws, it falls
 * back to getExceptionMessage instead. The only shared state is the logger; getFieldIndexMap and
 * getMatchKey serve callers that read algo rows.
 */
package kd.scmc.invp.common.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.StringUtils;
import kd.scmc.invp.business.step.InvPlanStepExecutor;

public class InvPlanHelper {

    /**
     * Only getExceptionMessage uses this logger, and it logs every throwable it formats.
     */
    private static Log logger = LogFactory.getLog("kd.scmc.invp.common.helper.InvPlanHelper");

    /**
     * 生成计划
     * @param params
     * @return
     */
    public static Long doInvPlan(Map<String, Object> params) {
        // The three values come from fixed keys, "planOrg", "planDate" and "schemeId". A missing
        // key passes null to the executor, and a value of the wrong type fails the cast with
        // ClassCastException. The executor's result is returned unchanged.
        Long belongOrg = (Long) params.get("planOrg");
        Date belongDate = (Date) params.get("planDate");
        Long schemeId = (Long) params.get("schemeId");
        InvPlanStepExecutor executor = new InvPlanStepExecutor(schemeId, belongOrg, belongDate);
        return executor.execute();
    }

    /**
     * Logs the throwable at error level first. A KDBizException returns only its message. Any
     * other throwable is described by its direct cause if it has one, otherwise by itself,
     * followed by up to 10 stack frames. The "..." line is added as soon as the 10th frame is
     * written, so a trace of exactly 10 frames also ends with it.
     */
    public static String getExceptionMessage(Throwable e) {
        logger.error(e.getMessage(), e);
        StringBuilder builder = new StringBuilder();
        if (e instanceof KDBizException) {
            return e.getMessage();
        } else {
            // Only the first cause is used; deeper causes and the outer exception's own frames are
            // not shown in this branch.
            if (e.getCause() != null) {
                builder.append(e.getCause()).append("\n");
                int i = 0;
                for (StackTraceElement stackTraceElement : e.getCause().getStackTrace()) {
                    builder.append(stackTraceElement).append("\n");
                    i ++;
                    if (i >= 10) {
                        builder.append("...").append("\n");
                        break;
                    }
                }
            } else {
                builder.append(e).append("\n");
                int i = 0;
                for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                    builder.append(stackTraceElement).append("\n");
                    i ++;
                    if (i >= 10) {
                        builder.append("...").append("\n");
                        break;
                    }
                }
            }
        }
        return builder.toString();
    }

    /**
     * The resource project is always "scmc-invp-form", so callers pass only the text, its resource
     * id and format arguments.
     */
    public static String loadKDString(String description, String resourceId, Object... args) {
        return ResManager.loadKDString(description, resourceId, "scmc-invp-form", args);
    }

    /**
     * The result's overall message goes first when it is non-empty. Each bill with errors then
     * follows, with a localized bill-number line when a number is known for that key, then its
     * grouped messages. Bills appear in HashMap order, not in operation order.
     */
    public static String getBillOperateErrorMsg(OperationResult operateResult) {
        StringBuilder errorMsgBuilder = new StringBuilder();
        if (!StringUtils.isEmpty(operateResult.getMessage())) {
            errorMsgBuilder.append(operateResult.getMessage()).append("\n");
        }
        List<IOperateInfo> allErrorOrValidateInfo = operateResult.getAllErrorOrValidateInfo();
        //获取错误信息
        Map<String, String> errorMap = InvPlanHelper.getOperateErrorMsg(allErrorOrValidateInfo);
        Map<Object, String> billNos = operateResult.getBillNos();
        for (Map.Entry<String, String> error : errorMap.entrySet()) {
            if (!StringUtils.isEmpty(billNos.get(error.getKey()))) {
                errorMsgBuilder.append(ResManager.loadKDString("单据编码：", "InvPlanSavePlanOrder_0", "scmc-invp-form")).append(billNos.get(error.getKey())).append("\n");
            }
            errorMsgBuilder.append(error.getValue());
        }
        return errorMsgBuilder.toString();
    }

    /**
     * Groups messages by the string form of each info's primary key, ending every message with a
     * newline. For example, two infos for pk 101 with messages "A" and "B" give {"101": "A\nB\n"}.
     * A null or empty list returns an empty map.
     */
    public static Map<String, String> getOperateErrorMsg(List<IOperateInfo> allErrorOrValidateInfo) {
        Map<String, String> errorMap = new HashMap<>();
        if (allErrorOrValidateInfo == null || allErrorOrValidateInfo.isEmpty()) {
            return errorMap;
        }
        for (IOperateInfo operateInfo : allErrorOrValidateInfo) {
            Object billId = operateInfo.getPkValue();
            errorMap.putIfAbsent(billId.toString(), "");
            errorMap.put(billId.toString(), errorMap.get(billId.toString()) + operateInfo.getMessage() + "\n");
        }
        return errorMap;
    }

    /**
     * Runs the operation in a new transaction with the "WF" option set to "false". The caller owns
     * errorMsgBuilder and receives any failure text appended to it. A result that is not
     * successful is committed, and its successful ids are still returned. A thrown exception marks
     * the transaction for rollback and returns an empty set.
     */
    public static Set<Object>  doBillOperation(String operate, String entityNum, Object[] ids, String message,
                                         StringBuilder errorMsgBuilder) {
        Set<Object> successIds = new HashSet<>();
        //新增一个事务
        try (TXHandle txHandle = TX.requiresNew();) {
            try {
                OperateOption operateOption = OperateOption.create();
                //后续的单据操作是否走工作流 true为走 false为不走
                operateOption.setVariableValue("WF", "false");
                OperationResult operateResult = OperationServiceHelper
                        .executeOperate(operate, entityNum, ids, operateOption);
                if (!operateResult.isSuccess()) {
                    errorMsgBuilder.append(message).append("\n");
                    errorMsgBuilder.append(getBillOperateErrorMsg(operateResult));
                }
                // This runs even when isSuccess is false, because some bills in the batch may have
                // succeeded.
                successIds.addAll(operateResult.getSuccessPkIds());
            } catch (Exception e) {
                errorMsgBuilder.append(message).append("\n");
                errorMsgBuilder.append(getExceptionMessage(e));
                // addAll is the last step in the try, so after an exception successIds is still
                // empty and matches the rolled-back work.
                txHandle.markRollback();
            }
        }
        return  successIds;
    }

    /**
     * Maps each field alias to its column index, so callers can read row values by position
     * instead of by name.
     */
    public static Map<String, Integer> getFieldIndexMap(RowMeta rowMeta) {
        Map<String, Integer> fieldIndexMap = new HashMap<>(16);
        for (Field field : rowMeta.getFields()) {
            String alias = field.getAlias();
            fieldIndexMap.put(alias, rowMeta.getFieldIndex(alias));
        }
        return fieldIndexMap;
    }

    /**
     * Concatenates the values of matchFields in order, each followed by "$". DynamicObject values
     * are replaced by their "id", and null becomes the text "null". For example, org holding an
     * object with id 10 and material null give "10$null$".
     */
    public static String getMatchKey(Row row, List<String> matchFields) {
        StringBuilder matchValueBuilder = new StringBuilder();
        for (String matchField : matchFields) {
            Object fieldValue = row.get(matchField);
            if (row.get(matchField) instanceof DynamicObject) {
                fieldValue = ((DynamicObject) row.get(matchField)).get("id");
            }
            if (fieldValue == null) {
                fieldValue = "null";
            }
            matchValueBuilder.append(fieldValue).append("$");
        }
        return matchValueBuilder.toString();
    }
}
