package kd.bos.entity.botp.runtime;

import java.util.List;
import kd.bos.entity.datamodel.ListSelectedRow;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class PushArgs {
    /**
     * The buildConvReport, hasRight and showReport flags are only stored: this stub has no getters
     * for them, unlike the platform class, which has them.
     */
    private boolean buildConvReport;
    private boolean hasRight;
    private String ruleId;
    private List<ListSelectedRow> selectedRows;
    private boolean showReport;
    private String sourceEntityNumber;
    private String targetEntityNumber;

    public PushArgs() {
    }

    public String getRuleId() {
        return ruleId;
    }

    public List<ListSelectedRow> getSelectedRows() {
        return selectedRows;
    }

    public String getSourceEntityNumber() {
        return sourceEntityNumber;
    }

    public String getTargetEntityNumber() {
        return targetEntityNumber;
    }

    public void setBuildConvReport(boolean buildConvReport) {
        this.buildConvReport = buildConvReport;
    }

    public void setHasRight(boolean hasRight) {
        this.hasRight = hasRight;
    }

    public void setRuleId(String ruleId) {
        this.ruleId = ruleId;
    }

    public void setSelectedRows(List<ListSelectedRow> selectedRows) {
        this.selectedRows = selectedRows;
    }

    public void setShowReport(boolean showReport) {
        this.showReport = showReport;
    }

    public void setSourceEntityNumber(String sourceEntityNumber) {
        this.sourceEntityNumber = sourceEntityNumber;
    }

    public void setTargetEntityNumber(String targetEntityNumber) {
        this.targetEntityNumber = targetEntityNumber;
    }
}
