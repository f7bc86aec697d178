package kd.bos.formula.excel;

/** Stand-in for the platform type of this name: only the members this module calls. */
public interface Expr {

}
