/*
 * A recursive-descent parser that uses pos as its read cursor and param as the index of the next ?
 * parameter. or calls and, and and calls condition, so and binds tighter than or; a parenthesis
 * starts again at or. Each joined filter copies its left side before attaching the right side,
 * because QFilter.and and QFilter.or change the filter they are called on. A syntax error raises
 * KDBizException with the cursor position in its message.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.exception.KDBizException;

/**
 * Part of the stand-in: reads a filter written as text ({@code a = 1 and (b in ('x','y') or c is null)},
 * {@code ?} standing for the next parameter) into a {@link QFilter}.
 */
class FilterParser {
    private final String text;
    private final Object[] params;
    private int pos;
    private int param;

    FilterParser(String text, Object[] params) {
        this.text = text;
        this.params = params == null ? new Object[0] : params;
    }

    QFilter parse() {
        QFilter filter = or();
        skipSpace();
        if (pos < text.length()) {
            throw error("unexpected text");
        }
        return filter;
    }

    private QFilter or() {
        QFilter filter = and();
        while (keyword("or")) {
            filter = filter.copy().or(and());
        }
        return filter;
    }

    private QFilter and() {
        QFilter filter = condition();
        while (keyword("and")) {
            filter = filter.copy().and(condition());
        }
        return filter;
    }

    private QFilter condition() {
        skipSpace();
        if (peek('(')) {
            pos++;
            QFilter inner = or();
            expect(')');
            return inner;
        }
        String property = word();
        skipSpace();
        if (keyword("is")) {
            boolean not = keyword("not");
            if (!keyword("null")) {
                throw error("null expected");
            }
            return new QFilter(property, not ? "is not null" : "is null", null);
        }
        boolean not = keyword("not");
        if (keyword("in")) {
            return new QFilter(property, not ? "not in" : "in", list());
        }
        if (keyword("like")) {
            return new QFilter(property, not ? "not like" : "like", value());
        }
        String cp = operator();
        skipSpace();
        if (Character.isLetter(current()) && !startsWithLiteralWord()) {
            return new QFilter(property, cp, word(), true);
        }
        return new QFilter(property, cp, value());
    }

    private List<Object> list() {
        expect('(');
        List<Object> values = new ArrayList<>();
        skipSpace();
        while (!peek(')')) {
            values.add(value());
            skipSpace();
            if (peek(',')) {
                pos++;
            }
            skipSpace();
        }
        pos++;
        return values;
    }

    private Object value() {
        skipSpace();
        char c = current();
        if (c == '?') {
            pos++;
            return params[param++];
        }
        if (c == '\'') {
            StringBuilder value = new StringBuilder();
            pos++;
            while (true) {
                if (pos >= text.length()) {
                    throw error("unclosed text");
                }
                if (text.charAt(pos) == '\'') {
                    if (pos + 1 < text.length() && text.charAt(pos + 1) == '\'') {
                        value.append('\'');
                        pos += 2;
                        continue;
                    }
                    pos++;
                    return value.toString();
                }
                value.append(text.charAt(pos++));
            }
        }
        String word = word();
        if ("null".equalsIgnoreCase(word)) {
            return null;
        }
        if ("true".equalsIgnoreCase(word) || "false".equalsIgnoreCase(word)) {
            return Boolean.valueOf(word);
        }
        try {
            return new BigDecimal(word);
        } catch (NumberFormatException e) {
            throw error("value expected");
        }
    }

    private boolean startsWithLiteralWord() {
        int end = pos;
        while (end < text.length() && Character.isLetter(text.charAt(end))) {
            end++;
        }
        String word = text.substring(pos, end).toLowerCase();
        return word.equals("null") || word.equals("true") || word.equals("false");
    }

    private String operator() {
        skipSpace();
        for (String op : new String[] {"<>", "!=", ">=", "<=", "==", "=", ">", "<"}) {
            if (text.startsWith(op, pos)) {
                pos += op.length();
                return op;
            }
        }
        throw error("compare operator expected");
    }

    private String word() {
        skipSpace();
        int start = pos;
        while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || "_.$-".indexOf(text.charAt(pos)) >= 0)) {
            pos++;
        }
        if (start == pos) {
            throw error("name expected");
        }
        return text.substring(start, pos);
    }

    private boolean keyword(String word) {
        skipSpace();
        int end = pos + word.length();
        if (text.regionMatches(true, pos, word, 0, word.length())
                && (end >= text.length() || !Character.isLetterOrDigit(text.charAt(end)))) {
            pos = end;
            return true;
        }
        return false;
    }

    private void expect(char c) {
        skipSpace();
        if (!peek(c)) {
            throw error("'" + c + "' expected");
        }
        pos++;
    }

    private boolean peek(char c) {
        return pos < text.length() && text.charAt(pos) == c;
    }

    private char current() {
        return pos < text.length() ? text.charAt(pos) : '\0';
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private KDBizException error(String what) {
        return new KDBizException("Filter \"" + text + "\": " + what + " at " + pos);
    }
}
