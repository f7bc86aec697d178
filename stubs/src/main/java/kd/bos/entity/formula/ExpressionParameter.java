package kd.bos.entity.formula;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.function.FunctionManage;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ExpressionParameter {
    private DynamicObject activeRow;
    private FunctionManage fcunLib;
    private String expression;
    private RowDataModel rowDataModel;
    private BOSExpression bOSExpression;

    public ExpressionParameter(String expression, RowDataModel rowDataModel) {
        this.expression = expression;
        this.rowDataModel = rowDataModel;
    }

    public BOSExpression getBOSExpression() {
        if (bOSExpression == null) {
            bOSExpression = new BOSExpression(expression);
        }
        return bOSExpression;
    }

    public void setActiveRow(DynamicObject activeRow) {
        this.activeRow = activeRow;
    }

    public void setFcunLib(FunctionManage functionManage) {
        this.fcunLib = functionManage;
    }
}
