package kd.bos.formula;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.exception.KDBizException;
import kd.bos.formula.excel.Expr;
import kd.bos.formula.excel.NamedExpr;
import kd.bos.formula.excel.UDFunction;
import kd.bos.servicehelper.TimeServiceHelper;

/**
 * Parser and evaluator behind {@link FormulaEngine}. The grammar, loosest binding first:
 * <pre>
 * or         := and (("or" | "||") and)*
 * and        := not (("and" | "&amp;&amp;") not)*
 * not        := ("not" | "!") not | comparison
 * comparison := additive (("=" | "==" | "!=" | "&lt;&gt;" | "&lt;" | "&lt;=" | "&gt;" | "&gt;=") additive)?
 * additive   := term (("+" | "-") term)*
 * term       := unary (("*" | "/") unary)*
 * unary      := ("-" | "+") unary | primary
 * primary    := number | 'text' | "text" | true | false | null
 *             | name "(" (or ("," or)*)? ")" | name | "(" or ")"
 * </pre>
 * Keywords are case-insensitive; a name starts with a letter or "_" and may hold letters,
 * digits, "_" and "." ({@code material.number}); a quote inside a text is doubled.
 * Arithmetic is BigDecimal, with null counted as 0; comparisons are numeric when a number meets a
 * number or numeric text, textual otherwise, and any ordering against null is false.
 */
final class FormulaParser {
    /** A number, text, true/false or null written in the formula. */
    record Literal(Object value) implements Expr {
    }

    /** "-" (negation) or "not". */
    record Unary(String op, Expr operand) implements Expr {
    }

    /** An operator, spelled {@code or and = <> < <= > >= + - * /} whatever the formula wrote. */
    record Binary(String op, Expr left, Expr right) implements Expr {
    }

    record Call(String name, List<Expr> args) implements Expr {
    }

    private enum Kind { NUMBER, TEXT, NAME, SYMBOL, END }

    private record Token(Kind kind, String text, int at) {
        boolean is(String s) {
            return (kind == Kind.SYMBOL || kind == Kind.NAME) && text.equalsIgnoreCase(s);
        }
    }

    private static final List<String> SYMBOLS = List.of("<=", ">=", "<>", "!=", "==", "&&", "||",
            "=", "<", ">", "+", "-", "*", "/", "!", "(", ")", ",");
    private static final Set<String> RESERVED = Set.of("and", "or", "not");

    private final String formula;
    private final List<Token> tokens;
    private int pos;

    private FormulaParser(String formula) {
        this.formula = formula;
        this.tokens = tokenize();
    }

    static Expr parse(String formula) {
        if (formula == null || formula.isBlank()) {
            throw new KDBizException("Formula is empty.");
        }
        FormulaParser parser = new FormulaParser(formula);
        Expr expr = parser.or();
        if (parser.peek().kind != Kind.END) {
            throw parser.unexpected();
        }
        return expr;
    }

    static Set<String> variables(Expr expr) {
        Set<String> names = new LinkedHashSet<>();
        collect(expr, names);
        return names;
    }

    private static void collect(Expr expr, Set<String> names) {
        if (expr instanceof NamedExpr n) {
            names.add(n.getName());
        } else if (expr instanceof Unary u) {
            collect(u.operand(), names);
        } else if (expr instanceof Binary b) {
            collect(b.left(), names);
            collect(b.right(), names);
        } else if (expr instanceof Call c) {
            c.args().forEach(arg -> collect(arg, names));
        }
    }

    static Object evaluate(String formula, Expr expr, Map<String,Object> params, Map<String,UDFunction> functions) {
        return new Evaluation(formula, params, functions).eval(expr);
    }

    // ---- tokens ----

    private List<Token> tokenize() {
        List<Token> list = new ArrayList<>();
        int i = 0;
        while (i < formula.length()) {
            char c = formula.charAt(i);
            int start = i;
            if (Character.isWhitespace(c)) {
                i++;
            } else if (Character.isDigit(c)) {
                while (i < formula.length() && Character.isDigit(formula.charAt(i))) i++;
                if (i + 1 < formula.length() && formula.charAt(i) == '.' && Character.isDigit(formula.charAt(i + 1))) {
                    i++;
                    while (i < formula.length() && Character.isDigit(formula.charAt(i))) i++;
                }
                list.add(new Token(Kind.NUMBER, formula.substring(start, i), start));
            } else if (Character.isLetter(c) || c == '_') {
                while (i < formula.length() && isNamePart(formula.charAt(i))) i++;
                list.add(new Token(Kind.NAME, formula.substring(start, i), start));
            } else if (c == '\'' || c == '"') {
                StringBuilder text = new StringBuilder();
                i++;
                while (true) {
                    if (i >= formula.length()) {
                        throw error(start, "text not closed by " + c);
                    }
                    char d = formula.charAt(i++);
                    if (d != c) {
                        text.append(d);
                    } else if (i < formula.length() && formula.charAt(i) == c) {
                        text.append(c);
                        i++;
                    } else {
                        break;
                    }
                }
                list.add(new Token(Kind.TEXT, text.toString(), start));
            } else {
                final int at = i;
                String symbol = SYMBOLS.stream().filter(s -> formula.startsWith(s, at)).findFirst()
                        .orElseThrow(() -> error(at, "unexpected character '" + c + "'"));
                i += symbol.length();
                list.add(new Token(Kind.SYMBOL, symbol, start));
            }
        }
        list.add(new Token(Kind.END, "end of formula", formula.length()));
        return list;
    }

    private static boolean isNamePart(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '.';
    }

    // ---- grammar ----

    private Expr or() {
        Expr expr = and();
        while (accept("or") || accept("||")) {
            expr = new Binary("or", expr, and());
        }
        return expr;
    }

    private Expr and() {
        Expr expr = not();
        while (accept("and") || accept("&&")) {
            expr = new Binary("and", expr, not());
        }
        return expr;
    }

    private Expr not() {
        if (accept("not") || accept("!")) {
            return new Unary("not", not());
        }
        return comparison();
    }

    private Expr comparison() {
        Expr left = additive();
        Token t = peek();
        if (t.kind == Kind.SYMBOL && List.of("=", "==", "!=", "<>", "<", "<=", ">", ">=").contains(t.text)) {
            pos++;
            String op = switch (t.text) {
                case "==" -> "=";
                case "!=" -> "<>";
                default -> t.text;
            };
            return new Binary(op, left, additive());
        }
        return left;
    }

    private Expr additive() {
        Expr expr = term();
        while (peek().is("+") || peek().is("-")) {
            String op = tokens.get(pos++).text;
            expr = new Binary(op, expr, term());
        }
        return expr;
    }

    private Expr term() {
        Expr expr = unary();
        while (peek().is("*") || peek().is("/")) {
            String op = tokens.get(pos++).text;
            expr = new Binary(op, expr, unary());
        }
        return expr;
    }

    private Expr unary() {
        if (accept("-")) {
            return new Unary("-", unary());
        }
        if (accept("+")) {
            return unary();
        }
        return primary();
    }

    private Expr primary() {
        Token t = peek();
        switch (t.kind) {
            case NUMBER:
                pos++;
                return new Literal(new BigDecimal(t.text));
            case TEXT:
                pos++;
                return new Literal(t.text);
            case NAME:
                if (tokens.get(pos + 1).is("(")) {
                    pos += 2;
                    List<Expr> args = new ArrayList<>();
                    if (!accept(")")) {
                        do {
                            args.add(or());
                        } while (accept(","));
                        expect(")");
                    }
                    return new Call(t.text, args);
                }
                String word = t.text.toLowerCase(Locale.ROOT);
                if (RESERVED.contains(word)) {
                    throw unexpected();
                }
                pos++;
                switch (word) {
                    case "true":
                        return new Literal(Boolean.TRUE);
                    case "false":
                        return new Literal(Boolean.FALSE);
                    case "null":
                        return new Literal(null);
                    default:
                        return new NamedExpr(t.text);
                }
            default:
                if (accept("(")) {
                    Expr inner = or();
                    expect(")");
                    return inner;
                }
                throw unexpected();
        }
    }

    private Token peek() {
        return tokens.get(pos);
    }

    private boolean accept(String s) {
        if (peek().is(s)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String s) {
        if (!accept(s)) {
            throw error(peek().at, "expected '" + s + "' but found " + describe(peek()));
        }
    }

    private KDBizException unexpected() {
        return error(peek().at, "unexpected " + describe(peek()));
    }

    private static String describe(Token t) {
        return switch (t.kind) {
            case END -> t.text;
            case TEXT -> "text '" + t.text + "'";
            default -> "'" + t.text + "'";
        };
    }

    private KDBizException error(int at, String message) {
        return new KDBizException("Formula syntax error at position " + (at + 1) + " in \"" + formula + "\": " + message + ".");
    }

    // ---- evaluation ----

    private record Evaluation(String formula, Map<String,Object> params, Map<String,UDFunction> functions) {

        Object eval(Expr expr) {
            if (expr instanceof Literal l) {
                return l.value();
            }
            if (expr instanceof NamedExpr n) {
                if (!params.containsKey(n.getName())) {
                    throw fail("variable '" + n.getName() + "' has no value");
                }
                return params.get(n.getName());
            }
            if (expr instanceof Unary u) {
                Object value = eval(u.operand());
                return "-".equals(u.op()) ? number(value).negate() : !bool(value);
            }
            if (expr instanceof Binary b) {
                return binary(b);
            }
            return call((Call) expr);
        }

        private Object binary(Binary b) {
            switch (b.op()) {
                case "or":
                    return bool(eval(b.left())) || bool(eval(b.right()));
                case "and":
                    return bool(eval(b.left())) && bool(eval(b.right()));
                case "+":
                    return number(eval(b.left())).add(number(eval(b.right())));
                case "-":
                    return number(eval(b.left())).subtract(number(eval(b.right())));
                case "*":
                    return number(eval(b.left())).multiply(number(eval(b.right())));
                case "/":
                    return divide(number(eval(b.left())), number(eval(b.right())));
                default:
                    return compare(b.op(), eval(b.left()), eval(b.right()));
            }
        }

        private BigDecimal divide(BigDecimal a, BigDecimal b) {
            if (b.signum() == 0) {
                throw fail("division by zero");
            }
            int scale = Math.max(10, Math.max(a.scale(), b.scale()));
            BigDecimal q = a.divide(b, scale, RoundingMode.HALF_UP).stripTrailingZeros();
            return q.scale() < 0 ? q.setScale(0) : q;
        }

        private Object call(Call c) {
            List<Expr> args = c.args();
            switch (c.name().toUpperCase(Locale.ROOT)) {
                case "IF":
                    arity(c, 2, 3);
                    if (bool(eval(args.get(0)))) {
                        return eval(args.get(1));
                    }
                    return args.size() == 3 ? eval(args.get(2)) : Boolean.FALSE;
                case "AND":
                    arity(c, 1, Integer.MAX_VALUE);
                    return args.stream().allMatch(arg -> bool(eval(arg)));
                case "OR":
                    arity(c, 1, Integer.MAX_VALUE);
                    return args.stream().anyMatch(arg -> bool(eval(arg)));
                case "NOT":
                    arity(c, 1, 1);
                    return !bool(eval(args.get(0)));
                case "TODAY":
                    arity(c, 0, 0);
                    return TimeServiceHelper.today();
                case "ABS":
                    arity(c, 1, 1);
                    return number(eval(args.get(0))).abs();
                case "ROUND": {
                    arity(c, 1, 2);
                    int digits = args.size() == 2 ? number(eval(args.get(1))).intValue() : 0;
                    BigDecimal r = number(eval(args.get(0))).setScale(digits, RoundingMode.HALF_UP);
                    return r.scale() < 0 ? r.setScale(0) : r;
                }
                case "MAX":
                case "MIN": {
                    arity(c, 1, Integer.MAX_VALUE);
                    boolean max = c.name().equalsIgnoreCase("MAX");
                    BigDecimal best = null;
                    for (Expr arg : args) {
                        BigDecimal v = number(eval(arg));
                        if (best == null || (max ? v.compareTo(best) > 0 : v.compareTo(best) < 0)) {
                            best = v;
                        }
                    }
                    return best;
                }
                default:
                    UDFunction function = functions.get(c.name().toLowerCase(Locale.ROOT));
                    if (function == null) {
                        throw fail("unknown function '" + c.name() + "'");
                    }
                    return function.call(args.stream().map(this::eval).toArray());
            }
        }

        private void arity(Call c, int min, int max) {
            int n = c.args().size();
            if (n < min || n > max) {
                String expected = min == max ? String.valueOf(min) : max == Integer.MAX_VALUE ? "at least " + min : min + " to " + max;
                throw fail("function " + c.name() + " takes " + expected + " argument(s), not " + n);
            }
        }

        private boolean bool(Object value) {
            if (value == null) {
                return false;
            }
            if (value instanceof Boolean b) {
                return b;
            }
            throw fail("expected true or false but got '" + value + "'");
        }

        /** Arithmetic operand: null counts as 0, numeric text is read as a number. */
        private BigDecimal number(Object value) {
            if (value == null) {
                return BigDecimal.ZERO;
            }
            BigDecimal n = numeric(value);
            if (n == null) {
                throw fail("'" + value + "' is not a number");
            }
            return n;
        }

        private KDBizException fail(String message) {
            return new KDBizException("Formula \"" + formula + "\" cannot be evaluated: " + message + ".");
        }
    }

    /** The value as a BigDecimal, or null when it is neither a number nor numeric text. */
    private static BigDecimal numeric(Object value) {
        if (value instanceof BigDecimal d) {
            return d;
        }
        if (value instanceof Number || value instanceof String) {
            try {
                return new BigDecimal(value.toString().trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    private static Boolean compare(String op, Object a, Object b) {
        if (a == null || b == null) {
            return switch (op) {
                case "=" -> a == b;
                case "<>" -> a != b;
                default -> false;
            };
        }
        int c = order(a, b);
        return switch (op) {
            case "=" -> c == 0;
            case "<>" -> c != 0;
            case "<" -> c < 0;
            case "<=" -> c <= 0;
            case ">" -> c > 0;
            default -> c >= 0;
        };
    }

    @SuppressWarnings("unchecked")
    private static int order(Object a, Object b) {
        if (a instanceof Number || b instanceof Number) {
            BigDecimal x = numeric(a);
            BigDecimal y = numeric(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (a instanceof Comparable && (a.getClass().isInstance(b) || b.getClass().isInstance(a))) {
            return ((Comparable<Object>) a).compareTo(b);
        }
        return String.valueOf(a).compareTo(String.valueOf(b));
    }
}
