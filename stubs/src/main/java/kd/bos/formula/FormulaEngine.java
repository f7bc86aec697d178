package kd.bos.formula;

import java.util.Map;
import kd.bos.formula.excel.Expr;
import kd.bos.formula.excel.UDFunction;

/** Stand-in for the platform type of this name: only the members this module calls. */
public class FormulaEngine {
    public static Object execExcelFormula(String formula, Map<String,Object> params, UDFunction... functions) {
        throw new UnsupportedOperationException("FormulaEngine.execExcelFormula");
    }

    public static String[] extractVariables(String formula) {
        throw new UnsupportedOperationException("FormulaEngine.extractVariables");
    }

    public static Expr parseFormula(String formula) {
        throw new UnsupportedOperationException("FormulaEngine.parseFormula");
    }
}
