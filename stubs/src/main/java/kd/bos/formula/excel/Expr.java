package kd.bos.formula.excel;

/**
 * Stand-in for the platform type of this name: a parsed formula, as returned by
 * {@code FormulaEngine.parseFormula}.
 */
public interface Expr {

}
