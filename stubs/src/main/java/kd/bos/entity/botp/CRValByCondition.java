package kd.bos.entity.botp;

/** Stand-in for the platform type of this name: a bean kept as JSON in the configuration it belongs to. */
public class CRValByCondition {
    private CRCondition condition;
    private CRFormula formula;

    public CRCondition getCondition() {
        return condition;
    }

    public CRFormula getFormula() {
        return formula;
    }

    public void setCondition(CRCondition condition) {
        this.condition = condition;
    }

    public void setFormula(CRFormula formula) {
        this.formula = formula;
    }
}
