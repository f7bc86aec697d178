package kd.bos.entity.formula;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class CalcExprParser {
    public static Object getExpressionValue(ExpressionParameter expressionParameter) {
        // Always throws in this stub, while the platform's parser evaluates the expression and
        // returns its value.
        throw new UnsupportedOperationException("CalcExprParser.getExpressionValue");
    }
}
