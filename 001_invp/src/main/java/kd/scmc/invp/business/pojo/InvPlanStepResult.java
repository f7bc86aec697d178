/*
 * Mutable record of one planning step's outcome. It starts as successful, with empty processData
 * and the finish result constant, until setters change it. toString prints success, processData,
 * stepResult and detailMsg but leaves out stepTimeSpan.
 */
package kd.scmc.invp.business.pojo;

import kd.scmc.invp.common.consts.InvPlanLogConstants;

public class InvPlanStepResult {
    /**
     * Boxed Boolean: after setSuccess(null), isSuccess returns null, and using it in a condition
     * throws when Java unboxes it.
     */
    private Boolean success = true;         //是否成功
    private String processData = "";        //当前处理数据
    private String stepResult = InvPlanLogConstants.STEP_RESULT_FINISH;        //步骤处理结果
    /**
     * stepTimeSpan and detailMsg start as null, unlike processData, which starts as an empty
     * string.
     */
    private String stepTimeSpan;            //步骤耗时
    private String detailMsg;               //过程信息

    public Boolean isSuccess() {
        return success;
    }

    public void setSuccess(Boolean success) {
        this.success = success;
    }

    public String getProcessData() {
        return processData;
    }

    public void setProcessData(String processData) {
        this.processData = processData;
    }

    public String getStepResult() {
        return stepResult;
    }

    public void setStepResult(String stepResult) {
        this.stepResult = stepResult;
    }

    public String getDetailMsg() {
        return detailMsg;
    }

    public void setDetailMsg(String detailMsg) {
        this.detailMsg = detailMsg;
    }

    public String getStepTimeSpan() {
        return stepTimeSpan;
    }

    public void setStepTimeSpan(String stepTimeSpan) {
        this.stepTimeSpan = stepTimeSpan;
    }

    @Override
    public String toString() {
        return "StepResult{" +
                "success=" + success +
                ", processData='" + processData + '\'' +
                ", stepResult='" + stepResult + '\'' +
                ", detailMsg='" + detailMsg + '\'' +
                '}';
    }
}
