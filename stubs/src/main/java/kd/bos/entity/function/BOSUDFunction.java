package kd.bos.entity.function;

import kd.bos.entity.formula.ExpressionContext;
import kd.bos.formula.excel.UDFunction;

/** Stand-in for the platform type of this name: a formula function kept in {@link FunctionManage}. */
public interface BOSUDFunction extends UDFunction {
    BOSUDFunction getInstance(ExpressionContext expContext);
}
