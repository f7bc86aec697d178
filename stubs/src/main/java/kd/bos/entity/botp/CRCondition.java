package kd.bos.entity.botp;

import kd.bos.entity.filter.FilterCondition;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class CRCondition {
    private String exprTran;
    private String expression;
    private FilterCondition filterCondition;

    public String getExprTran() {
        return exprTran;
    }

    public String getExpression() {
        return expression;
    }

    public FilterCondition getFilterCondition() {
        return filterCondition;
    }
}
