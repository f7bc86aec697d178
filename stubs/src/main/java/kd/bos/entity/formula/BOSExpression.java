package kd.bos.entity.formula;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.formula.FormulaEngine;

/** Stand-in for the platform type of this name: a parsed expression and the variables it reads. */
public class BOSExpression {
    private Set<String> vars;

    public BOSExpression(String expression) {
        this.vars = new LinkedHashSet<>(Arrays.asList(FormulaEngine.extractVariables(expression)));
    }

    public Set<String> getVars() {
        return vars;
    }
}
