package kd.bos.entity.formula;

import java.util.Set;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class BOSExpression {
    private Set<String> vars;

    public Set<String> getVars() {
        return vars;
    }
}
