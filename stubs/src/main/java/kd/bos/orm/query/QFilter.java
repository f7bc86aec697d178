/*
 * Keeps conditions as a tree: each filter holds its own comparison, a list of nested filters and a
 * parallel list of and/or flags. test folds the nested filters strictly left to right over the
 * filter's own result, so a.and(b).or(c) is evaluated as (a and b) or c, with no precedence. and
 * and or change and return the filter they are called on, while copy duplicates the whole tree.
 * Before a comparison, plain turns references into their key and flags into "1"/"0". Two values
 * then compare as numbers when both read as numbers, as dates when either one is a Date, and as
 * text otherwise.
 */
package kd.bos.orm.query;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.exception.KDBizException;

/**
 * Stand-in for the platform type of this name: a condition {@code property cp value} on a field
 * path, joined left to right with further conditions by {@code and}/{@code or}. It is evaluated
 * against the values a row gives for the paths; {@link #toString()} writes it as text that
 * {@link #of(String, Object...)} reads back. A property that is a number is that number (as in
 * {@code 1 != 1}); with {@code isExpressValue} a value that is text is a number or a path.
 */
public class QFilter implements Serializable {
    private static final Pattern NUMBER = Pattern.compile("-?\\d+(\\.\\d+)?");

    private final String property;
    private final String cp;
    private final Object value;
    private final boolean isExpressValue;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestIsAnd = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this(property, cp, value, false);
    }

    public QFilter(String property, String cp, Object value, boolean isExpressValue) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
        this.isExpressValue = isExpressValue;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(true);
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestIsAnd.add(false);
        return this;
    }

    public QFilter copy() {
        QFilter copy = new QFilter(property, cp, value, isExpressValue);
        for (int i = 0; i < nests.size(); i++) {
            copy.nests.add(nests.get(i).copy());
            copy.nestIsAnd.add(nestIsAnd.get(i));
        }
        return copy;
    }

    public static QFilter of(String expression, Object... params) {
        return new FilterParser(expression, params).parse();
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    /** Every field path the filter reads. */
    public List<String> getProperties() {
        List<String> paths = new ArrayList<>();
        if (!NUMBER.matcher(property).matches()) {
            paths.add(property);
        }
        if (isExpressValue && value instanceof String && !NUMBER.matcher((String) value).matches()) {
            paths.add((String) value);
        }
        nests.forEach(nest -> paths.addAll(nest.getProperties()));
        return paths;
    }

    /** Whether a row, which gives the value of each field path, meets the filter. */
    public boolean test(Function<String, Object> row) {
        boolean result = testSelf(row);
        for (int i = 0; i < nests.size(); i++) {
            result = nestIsAnd.get(i) ? result && nests.get(i).test(row) : result || nests.get(i).test(row);
        }
        return result;
    }

    private boolean testSelf(Function<String, Object> row) {
        Object left = NUMBER.matcher(property).matches() ? new BigDecimal(property) : row.apply(property);
        Object right = value;
        if (isExpressValue && value instanceof String) {
            right = NUMBER.matcher((String) value).matches() ? new BigDecimal((String) value) : row.apply((String) value);
        }
        switch (cp) {
            case "=":
            case "==":
                return compare(left, right) == 0;
            case "!=":
            case "<>":
                return compare(left, right) != 0;
            case ">":
                return left != null && right != null && compare(left, right) > 0;
            case ">=":
                return left != null && right != null && compare(left, right) >= 0;
            case "<":
                return left != null && right != null && compare(left, right) < 0;
            case "<=":
                return left != null && right != null && compare(left, right) <= 0;
            case "in":
                return contains(right, left);
            case "not in":
                return !contains(right, left);
            case "like":
                return like(left, right);
            case "not like":
                return !like(left, right);
            case "is null":
                return left == null || "".equals(left);
            case "is not null":
                return left != null && !"".equals(left);
            default:
                throw new KDBizException("Unknown compare operator " + cp);
        }
    }

    private static boolean contains(Object values, Object item) {
        for (Object candidate : asList(values)) {
            if (compare(item, candidate) == 0) {
                return true;
            }
        }
        return false;
    }

    static List<Object> asList(Object values) {
        List<Object> list = new ArrayList<>();
        if (values instanceof Collection) {
            list.addAll((Collection<?>) values);
        } else if (values != null && values.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(values); i++) {
                list.add(Array.get(values, i));
            }
        } else {
            list.add(values);
        }
        return list;
    }

    private static boolean like(Object left, Object pattern) {
        if (left == null || pattern == null) {
            return false;
        }
        StringBuilder regex = new StringBuilder();
        for (char c : pattern.toString().toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(plain(left).toString()).matches();
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof LocaleString || value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value;
    }

    /** Compares two values as the database would: numbers as numbers, flags as "1"/"0", dates as dates; null first. */
    public static int compare(Object a, Object b) {
        a = plain(a);
        b = plain(b);
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof Date || b instanceof Date) {
            return Long.compare(time(a), time(b));
        }
        return a.toString().compareTo(b.toString());
    }

    private static BigDecimal number(Object value) {
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString());
        }
        return value instanceof String && NUMBER.matcher(((String) value).trim()).matches() ? new BigDecimal(((String) value).trim()) : null;
    }

    private static long time(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        String text = value.toString();
        try {
            return new SimpleDateFormat(text.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(text).getTime();
        } catch (java.text.ParseException e) {
            throw new KDBizException("Not a date: " + text);
        }
    }

    @Override
    public String toString() {
        String text = property + " " + cp + (cp.startsWith("is") ? "" : " " + literal(value));
        for (int i = 0; i < nests.size(); i++) {
            text = "(" + text + ") " + (nestIsAnd.get(i) ? "and" : "or") + " (" + nests.get(i) + ")";
        }
        return text;
    }

    private String literal(Object value) {
        if (cp.endsWith("in")) {
            List<String> items = new ArrayList<>();
            asList(value).forEach(item -> items.add(scalar(item, false)));
            return "(" + String.join(",", items) + ")";
        }
        return scalar(value, isExpressValue);
    }

    private static String scalar(Object value, boolean express) {
        Object plain = plain(value);
        if (plain == null || plain instanceof Number || express) {
            return String.valueOf(plain);
        }
        if (plain instanceof Date) {
            plain = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) plain);
        }
        return "'" + plain.toString().replace("'", "''") + "'";
    }
}
