package kd.bos.entity.formula;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class ExpressionContext {

}
