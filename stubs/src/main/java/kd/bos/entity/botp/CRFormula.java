package kd.bos.entity.botp;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class CRFormula {
    private String exprDesc;
    private String expression;

    public String getExprDesc() {
        return exprDesc;
    }

    public String getExpression() {
        return expression;
    }
}
