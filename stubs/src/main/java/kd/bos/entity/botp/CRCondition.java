package kd.bos.entity.botp;

import kd.bos.entity.filter.FilterCondition;

/** Stand-in for the platform type of this name: a bean kept as JSON in the configuration it belongs to. */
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

    public void setExprTran(String exprTran) {
        this.exprTran = exprTran;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public void setFilterCondition(FilterCondition filterCondition) {
        this.filterCondition = filterCondition;
    }
}
