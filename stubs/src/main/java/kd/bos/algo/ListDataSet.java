package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kd.bos.formula.FormulaEngine;
import kd.bos.orm.query.QFilter;

/**
 * Part of the stand-in: the platform's data set held in memory. Each operation returns a new data
 * set over the rows not yet read; expressions in {@code addField}, {@code filter} and
 * {@code select} are a column name or a formula over the columns.
 */
public class ListDataSet implements DataSet {
    private final RowMeta meta;
    private final List<Object[]> rows;
    private int next;

    public ListDataSet(String[] aliases, List<Object[]> rows) {
        this(new ListRowMeta(aliases), rows);
    }

    private ListDataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    private List<Object[]> remaining() {
        List<Object[]> remaining = new ArrayList<>(rows.subList(next, rows.size()));
        next = rows.size();
        return remaining;
    }

    private Object eval(String expression, Object[] values) {
        String name = expression.trim();
        for (int i = 0; i < meta.getFields().length; i++) {
            if (meta.getFields()[i].getAlias().equalsIgnoreCase(name)) {
                return values[i];
            }
        }
        return FormulaEngine.execExcelFormula(name, RowUtil.toMap(new ListRow(meta, values)));
    }

    @Override
    public DataSet addField(String expression, String alias) {
        return addFields(new String[] {expression}, new String[] {alias});
    }

    @Override
    public DataSet addFields(String[] expressions, String[] aliases) {
        List<String> names = new ArrayList<>(Arrays.asList(ListRowMeta.aliases(meta)));
        names.addAll(Arrays.asList(aliases));
        List<Object[]> result = new ArrayList<>();
        for (Object[] values : remaining()) {
            Object[] extended = Arrays.copyOf(values, names.size());
            for (int i = 0; i < expressions.length; i++) {
                extended[values.length + i] = eval(expressions[i], values);
            }
            result.add(extended);
        }
        return new ListDataSet(names.toArray(new String[0]), result);
    }

    @Override
    public void close() {
        next = rows.size();
    }

    @Override
    public DataSet copy() {
        return new ListDataSet(meta, new ArrayList<>(rows.subList(next, rows.size())));
    }

    @Override
    public DataSet filter(String expression) {
        List<Object[]> result = new ArrayList<>();
        for (Object[] values : remaining()) {
            if (Boolean.TRUE.equals(eval(expression, values))) {
                result.add(values);
            }
        }
        return new ListDataSet(meta, result);
    }

    @Override
    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public DataSet map(MapFunction mapFunction) {
        List<Object[]> result = new ArrayList<>();
        for (Object[] values : remaining()) {
            result.add(mapFunction.map(new ListRow(meta, values)));
        }
        return new ListDataSet(mapFunction.getResultRowMeta(), result);
    }

    @Override
    public DataSet orderBy(String[] fields) {
        List<Object[]> result = remaining();
        result.sort(comparator(meta, fields));
        return new ListDataSet(meta, result);
    }

    /** Orders rows by columns written {@code name [asc|desc]}, nulls first. */
    static Comparator<Object[]> comparator(RowMeta meta, String[] fields) {
        Comparator<Object[]> comparator = (a, b) -> 0;
        for (String field : fields) {
            String[] parts = field.trim().split("\\s+");
            int index = meta.getFieldIndex(parts[0]);
            Comparator<Object[]> byField = (a, b) -> QFilter.compare(a[index], b[index]);
            comparator = comparator.thenComparing(parts.length > 1 && "desc".equalsIgnoreCase(parts[1]) ? byField.reversed() : byField);
        }
        return comparator;
    }

    @Override
    public DataSet select(String[] fields) {
        String[] names = new String[fields.length];
        String[] expressions = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            String[] parts = fields[i].trim().split("(?i)\\s+as\\s+");
            expressions[i] = parts[0];
            names[i] = parts.length > 1 ? parts[1].trim() : parts[0].trim();
        }
        List<Object[]> result = new ArrayList<>();
        for (Object[] values : remaining()) {
            Object[] selected = new Object[fields.length];
            for (int i = 0; i < fields.length; i++) {
                selected[i] = eval(expressions[i], values);
            }
            result.add(selected);
        }
        return new ListDataSet(names, result);
    }

    @Override
    public DataSet union(DataSet dataSet) {
        List<Object[]> result = remaining();
        for (Row row : dataSet) {
            result.add(RowUtil.toArray(row));
        }
        return new ListDataSet(meta, result);
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    @Override
    public boolean hasNext() {
        return next < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return new ListRow(meta, rows.get(next++));
    }
}
