package kd.bos.algo;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;

/** Part of the stand-in: a row of an in-memory data set. */
class ListRow implements Row {
    final RowMeta meta;
    final Object[] values;

    ListRow(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    @Override
    public Object get(String field) {
        return values[meta.getFieldIndex(field)];
    }

    @Override
    public BigDecimal getBigDecimal(String field) {
        return (BigDecimal) DynamicObject.convert(get(field), BigDecimal.class);
    }

    @Override
    public Boolean getBoolean(String field) {
        return (Boolean) DynamicObject.convert(get(field), Boolean.class);
    }

    @Override
    public Long getLong(String field) {
        Object value = get(field);
        return (Long) DynamicObject.convert(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value, Long.class);
    }

    @Override
    public String getString(String field) {
        Object value = get(field);
        return value == null ? null : value.toString();
    }
}
