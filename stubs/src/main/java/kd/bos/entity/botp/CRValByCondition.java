package kd.bos.entity.botp;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class CRValByCondition {
    private CRCondition condition;
    private CRFormula formula;

    public CRCondition getCondition() {
        return condition;
    }

    public CRFormula getFormula() {
        return formula;
    }
}
