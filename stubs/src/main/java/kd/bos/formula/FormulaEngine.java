package kd.bos.formula;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.entity.function.FunctionManage;
import kd.bos.formula.excel.Expr;
import kd.bos.formula.excel.UDFunction;

/**
 * Stand-in for the platform type of this name: parses and evaluates Excel-style formulas (the
 * grammar is described on {@link FormulaParser}). It also serves the DataSet filter and field
 * expressions, evaluated against one row's values by column name.
 */
public class FormulaEngine {
    /** Parsed formulas by text; the same few formulas are evaluated once per row. */
    private static final Map<String,Expr> PARSED = new ConcurrentHashMap<>();

    /**
     * Evaluates the formula with the variable values in params (a variable missing from params is
     * an error). Functions are looked up case-insensitively among the built-ins, then the
     * functions passed here, then those registered in {@link FunctionManage}.
     */
    public static Object execExcelFormula(String formula, Map<String,Object> params, UDFunction... functions) {
        if (PARSED.size() > 1000) {
            PARSED.clear();
        }
        Expr expr = PARSED.computeIfAbsent(formula == null ? "" : formula, FormulaParser::parse);
        Map<String,UDFunction> byName = new HashMap<>();
        FunctionManage.get().getFuncMap().forEach((name, function) -> byName.put(name.toLowerCase(Locale.ROOT), function));
        if (functions != null) {
            for (UDFunction function : functions) {
                byName.put(function.getName().toLowerCase(Locale.ROOT), function);
            }
        }
        return FormulaParser.evaluate(formula, expr, params == null ? Map.of() : params, byName);
    }

    /** The distinct variable names in order of first appearance; function names are not variables. */
    public static String[] extractVariables(String formula) {
        return FormulaParser.variables(parseFormula(formula)).toArray(new String[0]);
    }

    /** Parses the formula, throwing on a syntax error; a lone variable gives a NamedExpr. */
    public static Expr parseFormula(String formula) {
        return FormulaParser.parse(formula);
    }
}
