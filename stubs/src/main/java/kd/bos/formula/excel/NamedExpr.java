package kd.bos.formula.excel;

/**
 * Stand-in for the platform type of this name: a reference to a variable by name. A formula that
 * is nothing but one variable parses to a NamedExpr.
 */
public class NamedExpr implements Expr {
    private final String name;

    public NamedExpr(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
