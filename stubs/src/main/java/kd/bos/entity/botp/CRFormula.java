package kd.bos.entity.botp;

/** Stand-in for the platform type of this name: a bean kept as JSON in the configuration it belongs to. */
public class CRFormula {
    private String exprDesc;
    private String expression;

    public String getExprDesc() {
        return exprDesc;
    }

    public String getExpression() {
        return expression;
    }

    public void setExprDesc(String exprDesc) {
        this.exprDesc = exprDesc;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }
}
